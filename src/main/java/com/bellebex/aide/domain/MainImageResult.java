/*
 * A flat bean of seven Strings: type, slide_name, slide_pic, slide_url, gid, tid and resources. It
 * has no wrapper and no nested types, and since nothing here assigns the fields, each getter
 * returns null until the object is filled from outside.
 */
package com.bellebex.aide.domain;

public class MainImageResult {

    private String type;
    private String slide_name;
    private String slide_pic;
    private String slide_url;
    private String gid;
    private String tid;
    private String resources;

    public String getType() {
        return type;
    }

    public String getSlide_name() {
        return slide_name;
    }

    public String getSlide_pic() {
        return slide_pic;
    }

    public String getSlide_url() {
        return slide_url;
    }

    public String getGid() {
        return gid;
    }

    public String getTid() {
        return tid;
    }

    public String getResources() {
        return resources;
    }
}
