/*
 * Wraps a string b and a nested page under c: the current page, the page count and rows of
 * collected games with id, name, picture and time. Each row also has a boolean collect flag, the
 * only field in the file with a setter, so a list can flip a row between states in place without a
 * new page.
 */
package com.bellebex.aide.domain;

import java.util.List;

public class CollectGameResult {

    private String b;
    private CBean c;

    public String getB() {
        return b;
    }

    public CBean getC() {
        return c;
    }

    public static class CBean {

        /**
         * nowpage is an int while totalpage is a string, so comparing the two needs a parse first.
         */
        private int nowpage;
        /**
         * Empty when the server has no page count; callers test for "" before Integer.valueOf.
         */
        private String totalpage;
        private List<ListsBean> lists;

        public int getNowpage() {
            return nowpage;
        }

        public String getTotalpage() {
            return totalpage;
        }

        public List<ListsBean> getLists() {
            return lists;
        }

        public static class ListsBean {

            private String collect_id;
            private String gamename;
            private String pic;
            private String time;
            /**
             * Not in the reply: the list's own collect/cancel state, toggled after each request.
             */
            private boolean collect;

            public String getCollect_id() {
                return collect_id;
            }

            public String getGamename() {
                return gamename;
            }

            public String getPic() {
                return pic;
            }

            public String getTime() {
                return time;
            }

            public boolean isCollect() {
                return collect;
            }

            public void setCollect(boolean collect) {
                this.collect = collect;
            }
        }
    }
}
