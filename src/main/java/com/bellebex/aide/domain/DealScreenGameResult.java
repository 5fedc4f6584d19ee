/*
 * A list under c of games, each with only a name and a picture pic1, both strings, and no id.
 */
package com.bellebex.aide.domain;

import java.util.List;

public class DealScreenGameResult {

    private List<CBean> c;

    public List<CBean> getC() {
        return c;
    }

    public static class CBean {

        private String gamename;
        private String pic1;

        public String getGamename() {
            return gamename;
        }

        public String getPic1() {
            return pic1;
        }
    }
}
