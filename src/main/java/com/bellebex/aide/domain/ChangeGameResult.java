/*
 * A game entry with an id, a name and a picture field pic1, all strings, read through getters
 * only.
 */
package com.bellebex.aide.domain;

public class ChangeGameResult {

    private String id;
    private String gamename;
    private String pic1;

    public String getId() {
        return id;
    }

    public String getGamename() {
        return gamename;
    }

    public String getPic1() {
        return pic1;
    }
}
