/*
 * One page of orders under c: the page number and page count as ints, and rows giving id, game,
 * picture, title, server, price, a datetime string and status text.
 */
package com.bellebex.aide.domain;

import java.util.List;

public class DealOrderResult {

    private CBean c;

    public CBean getC() {
        return c;
    }

    public static class CBean {

        private int now_page;
        private int total_page;
        private List<ListsBean> lists;

        public int getNow_page() {
            return now_page;
        }

        public int getTotal_page() {
            return total_page;
        }

        public List<ListsBean> getLists() {
            return lists;
        }

        /**
         * Rows repeat every DealListDataResult row field and add datetime and str_status; neither
         * type extends the other, so each needs its own binding code.
         */
        public static class ListsBean {

            private String id;
            private String gamename;
            private String pic1;
            private String title;
            private String server;
            private String prices;
            /**
             * datetime is a string as received, so any formatting or ordering by time works on
             * that text.
             */
            private String datetime;
            private String str_status;

            public String getId() {
                return id;
            }

            public String getGamename() {
                return gamename;
            }

            public String getServer() {
                return server;
            }

            public String getPic1() {
                return pic1;
            }

            public String getTitle() {
                return title;
            }

            public String getPrices() {
                return prices;
            }

            public String getDatetime() {
                return datetime;
            }

            public String getStr_status() {
                return str_status;
            }
        }
    }
}
