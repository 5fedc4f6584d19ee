/*
 * One page of entries in a wrapper holding int nowpage and totalpage and the list. Each entry
 * carries a url and description, poster fields (user_id, username, user_nicename, avatar, admin),
 * a gameid with a nested ginfo object, and counts and flags such as good, newgood, is_good,
 * is_collect, share and total. All of these are Strings. Only good, newgood, is_good, is_collect
 * and total have setters, so those are the values a caller can update on an entry it holds.
 */
package com.bellebex.aide.domain;

import java.util.List;

public class VideoResult {

    private CBean c;

    public CBean getC() {
        return c;
    }

    public static class CBean {

        /**
         * Both read 0 if never filled, so a caller cannot tell a missing value from a real zero.
         */
        private int nowpage;
        private int totalpage;
        private List<ListsBean> lists;

        public int getNowpage() {
            return nowpage;
        }

        public int getTotalpage() {
            return totalpage;
        }

        public List<ListsBean> getLists() {
            return lists;
        }

        public static class ListsBean {

            private String id;
            private String url;
            private String time;
            private String description;
            private String user_id;
            private String username;
            private String user_nicename;
            private String avatar;
            private String admin;
            private String gameid;
            /**
             * Null when the reply leaves it out, so check getGinfo() before reading any of its
             * fields.
             */
            private GinfoBean ginfo;
            /**
             * Counts are Strings, so an update in place means parse, change and write back; for
             * example, setGood on "12" after one more like gives "13".
             */
            private String good;
            private String newgood;
            private String is_good;
            private String is_collect;
            /**
             * Unlike the other counts, share has no setter, so it stays as parsed.
             */
            private String share;
            private String total;

            public String getId() {
                return id;
            }

            public String getUrl() {
                return url;
            }

            public String getTime() {
                return time;
            }

            public String getDescription() {
                return description;
            }

            public String getUser_id() {
                return user_id;
            }

            public String getUsername() {
                return username;
            }

            public String getUser_nicename() {
                return user_nicename;
            }

            public String getAvatar() {
                return avatar;
            }

            public String getAdmin() {
                return admin;
            }

            public String getGameid() {
                return gameid;
            }

            public GinfoBean getGinfo() {
                return ginfo;
            }

            public String getGood() {
                return good;
            }

            public void setGood(String good) {
                this.good = good;
            }

            public String getNewgood() {
                return newgood;
            }

            public void setNewgood(String newgood) {
                this.newgood = newgood;
            }

            public String getIs_good() {
                return is_good;
            }

            public void setIs_good(String is_good) {
                this.is_good = is_good;
            }

            public String getIs_collect() {
                return is_collect;
            }

            public void setIs_collect(String is_collect) {
                this.is_collect = is_collect;
            }

            public String getShare() {
                return share;
            }

            public String getTotal() {
                return total;
            }

            public void setTotal(String total) {
                this.total = total;
            }

            /**
             * Nested details for an entry: gamename, pic1, box_content and the list fuli, all
             * read-only.
             */
            public static class GinfoBean {

                private String gamename;
                private String pic1;
                private String box_content;
                /**
                 * Null rather than empty when never filled, so callers check for null before
                 * iterating.
                 */
                private List<String> fuli;

                public String getGamename() {
                    return gamename;
                }

                public String getPic1() {
                    return pic1;
                }

                public String getBox_content() {
                    return box_content;
                }

                public List<String> getFuli() {
                    return fuli;
                }
            }
        }
    }
}
