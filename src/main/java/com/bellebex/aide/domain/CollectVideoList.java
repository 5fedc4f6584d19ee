/*
 * One page of collected videos under c: the current page, the total pages and rows that each give
 * a collect id, a flag, a picture and a url, all as strings. The flag is a String here, unlike the
 * boolean collect in CollectGameResult, so any test of it works on text.
 */
package com.bellebex.aide.domain;

import java.util.List;

public class CollectVideoList {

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

            private String collect_id;
            private String collectFlag;
            private String pic;
            private String url;

            public String getCollect_id() {
                return collect_id;
            }

            public String getCollectFlag() {
                return collectFlag;
            }

            public String getPic() {
                return pic;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}
