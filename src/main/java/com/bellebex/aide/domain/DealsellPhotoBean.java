/*
 * Pairs an image path with a flag, FLAG_NEW (1) or FLAG_NORMAL (2); the constructor takes the flag
 * first and checks neither value.
 */
package com.bellebex.aide.domain;

public class DealsellPhotoBean {
    public static final int FLAG_NEW = 1;
    public static final int FLAG_NORMAL = 2;
    private String mPath;
    private int mFlag;

    public DealsellPhotoBean(int flag, String path) {
        this.mFlag = flag;
        this.mPath = path;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        this.mPath = path;
    }

    public int getFlag() {
        return mFlag;
    }

    public void setFlag(int flag) {
        this.mFlag = flag;
    }
}
