package com.bellebex.aide.domain;

/**
 * One user with the names username and username2 and a picture pic, all read-only strings, plus a
 * checked flag that callers set and read.
 */
public class FriendResult {

    private String username;
    private String username2;
    private String pic;
    /**
     * Not in the reply: ticked in FriendListDialog.
     */
    private boolean checked;

    public String getUsername() {
        return username;
    }

    public String getUsername2() {
        return username2;
    }

    public String getPic() {
        return pic;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
