/*
 * One page of entries. A single wrapper carries nowpage, totalpage and the list, and each entry
 * may carry its own list of nested items holding just full_name and content. Entries and nested
 * items are Serializable, but the wrapper and the outer class are not, so only an entry can be
 * serialized by itself. Most values, counts and flags included, are Strings, so callers parse them
 * before doing any arithmetic or comparison.
 */
package com.bellebex.aide.domain;

import java.io.Serializable;
import java.util.List;

public class VideoCommentResult {

    private CBean c;

    public CBean getC() {
        return c;
    }

    public static class CBean {

        /**
         * nowpage and totalpage are ints, so paging checks can compare them directly; both read 0
         * if never filled.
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

        public static class ListsBean implements Serializable {

            private String id;
            private String uid;
            private String full_name;
            private String user_nicename;
            private String avatar;
            private String content;
            private String createtime;
            private String score2;
            /**
             * good and is_good have setters, so a caller can change them on a held entry in place
             * without reloading the page.
             */
            private String good;
            private String is_good;
            private String total;
            /**
             * Null when never filled, so callers need a null check before iterating.
             */
            private List<ListscommentsBean> listscomments;

            public String getId() {
                return id;
            }

            public String getUid() {
                return uid;
            }

            public String getFull_name() {
                return full_name;
            }

            public String getUser_nicename() {
                return user_nicename;
            }

            public String getAvatar() {
                return avatar;
            }

            public String getContent() {
                return content;
            }

            public String getCreatetime() {
                return createtime;
            }

            public String getScore2() {
                return score2;
            }

            public String getGood() {
                return good;
            }

            public void setGood(String good) {
                this.good = good;
            }

            public String getIs_good() {
                return is_good;
            }

            public void setIs_good(String is_good) {
                this.is_good = is_good;
            }

            public String getTotal() {
                return total;
            }

            public List<ListscommentsBean> getListscomments() {
                return listscomments;
            }

            /**
             * Must be Serializable as well, because serializing a parent entry also serializes
             * this list and every item in it.
             */
            public static class ListscommentsBean implements Serializable {

                private String full_name;
                private String content;

                public String getFull_name() {
                    return full_name;
                }

                public String getContent() {
                    return content;
                }
            }
        }
    }
}
