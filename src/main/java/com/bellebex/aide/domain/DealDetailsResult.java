/*
 * The detail of one trade listing under c: game id, title, price, two time strings, a list of
 * pictures, a collect field, idcard, qq and tel strings, server, profession, role name and
 * description, plus a cnxh list of related listings. Every single value, prices included, is a
 * string, and the class has no setters, so a screen can only show or parse what it received.
 */
package com.bellebex.aide.domain;

import java.util.List;

public class DealDetailsResult {

    private CBean c;

    public CBean getC() {
        return c;
    }

    public static class CBean {

        private String gid;
        private String title;
        /**
         * prices is text, not a number, so sorting or summing listings needs a parse that fails on
         * empty or non-numeric text.
         */
        private String prices;
        private String time;
        private String uptime;
        private List<String> pic;
        private String collect;
        private String idcard;
        private String qq;
        private String tel;
        private String server;
        private String profession;
        private String rolename;
        private String describe;
        /**
         * Each cnxh entry is a smaller listing with id, picture, title, server and price, enough
         * for a list row; cnxh itself is null until set.
         */
        private List<CnxhBean> cnxh;

        public String getGid() {
            return gid;
        }

        public String getTitle() {
            return title;
        }

        public String getPrices() {
            return prices;
        }

        public String getTime() {
            return time;
        }

        public String getUptime() {
            return uptime;
        }

        public List<String> getPic() {
            return pic;
        }

        public String getCollect() {
            return collect;
        }

        public String getIdcard() {
            return idcard;
        }

        public String getQq() {
            return qq;
        }

        public String getTel() {
            return tel;
        }

        public String getServer() {
            return server;
        }

        public String getProfession() {
            return profession;
        }

        public String getRolename() {
            return rolename;
        }

        public String getDescribe() {
            return describe;
        }

        public List<CnxhBean> getCnxh() {
            return cnxh;
        }

        public static class CnxhBean {

            private String id;
            private String pic;
            private String title;
            private String server;
            private String prices;

            public String getId() {
                return id;
            }

            public String getPic() {
                return pic;
            }

            public String getTitle() {
                return title;
            }

            public String getServer() {
                return server;
            }

            public String getPrices() {
                return prices;
            }
        }
    }
}
