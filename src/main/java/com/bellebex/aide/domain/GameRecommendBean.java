/*
 * Two String fields, gamename and pic1, read through getters; nothing in the class assigns them,
 * so both stay null until filled from outside.
 */
package com.bellebex.aide.domain;

public class GameRecommendBean {

    private String gamename;
    private String pic1;

    public String getGamename() {
        return gamename;
    }

    public String getPic1() {
        return pic1;
    }
}
