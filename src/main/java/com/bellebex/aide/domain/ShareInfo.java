/*
 * A mutable carrier that is filled through setters before it is handed on. Every field starts null
 * and keeps the last value set.
 */
package com.bellebex.aide.domain;

/**
 * What ShareDialog hands to ShareUtil: the page, text, image and (for videos) the video file to
 * share.
 */
public class ShareInfo {

    /**
     * Every field is a plain String with no checks, so null or empty values pass straight through
     * to whoever reads them.
     */
    private String title;
    private String describe;
    private String imgUrl;
    private String url;
    private String videourl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVideourl() {
        return videourl;
    }

    public void setVideourl(String videourl) {
        this.videourl = videourl;
    }
}
