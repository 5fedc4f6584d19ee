/*
 * A list of entries, each holding gamename, image, date and user_amount as Strings behind getters
 * only. Nothing here parses date or user_amount, so callers get them exactly as sent.
 */
package com.bellebex.aide.domain;

import java.util.List;

public class RebateBean {

    private List<CBean> c;

    public List<CBean> getC() {
        return c;
    }

    public static class CBean {

        private String gamename;
        private String image;
        private String date;
        private String user_amount;

        public String getGamename() {
            return gamename;
        }

        public String getImage() {
            return image;
        }

        public String getDate() {
            return date;
        }

        public String getUser_amount() {
            return user_amount;
        }
    }
}
