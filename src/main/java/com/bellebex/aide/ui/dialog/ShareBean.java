package com.bellebex.aide.ui.dialog;

/**
 * Pairs a drawable resource id with a display name; the id must be a valid resource for
 * setImageResource.
 */
class ShareBean {
    private int ShareIcon;
    private String ShareName;

    public ShareBean(int shareIcon, String shareName) {
        ShareIcon = shareIcon;
        ShareName = shareName;
    }

    public int getShareIcon() {
        return ShareIcon;
    }

    public void setShareIcon(int shareIcon) {
        ShareIcon = shareIcon;
    }

    public String getShareName() {
        return ShareName;
    }

    public void setShareName(String shareName) {
        ShareName = shareName;
    }
}
