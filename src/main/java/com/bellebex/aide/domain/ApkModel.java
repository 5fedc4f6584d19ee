/*
 * Serializable holder of an entry's id, name, packagename, url and iconUrl, with priority
 * defaulting to 50.
 */
package com.bellebex.aide.domain;

import java.io.Serializable;

public class ApkModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public int priority = 50;
    public String packagename;
    public String url;
    public String name;
    public String id;
    public String iconUrl;
}
