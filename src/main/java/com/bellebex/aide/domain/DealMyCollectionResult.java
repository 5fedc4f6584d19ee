/*
 * One page of collected listings under c, with the current page and page count as ints. Each row
 * carries both the listing id and a collect_id, plus game, server, picture, price, collect and
 * recording fields. It also holds status both as a raw status and as a text str_status.
 */
package com.bellebex.aide.domain;

import java.util.List;

public class DealMyCollectionResult {

    private CBean c;

    public CBean getC() {
        return c;
    }

    public static class CBean {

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

            /**
             * id and collect_id are separate values, so code acting on the listing and code acting
             * on the collection entry must each read the right one.
             */
            private String id;
            private String collect_id;
            private String gamename;
            private String server;
            private String pic1;
            private String prices;
            private String collect;
            private String recording;
            private String status;
            private String str_status;

            public String getId() {
                return id;
            }

            public String getCollect_id() {
                return collect_id;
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

            public String getPrices() {
                return prices;
            }

            public String getCollect() {
                return collect;
            }

            public String getRecording() {
                return recording;
            }

            public String getStatus() {
                return status;
            }

            public String getStr_status() {
                return str_status;
            }
        }
    }
}
