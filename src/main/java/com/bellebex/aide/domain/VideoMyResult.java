/*
 * One page of entries in a wrapper with int nowpage and totalpage. Each entry has id, pic, url,
 * status, statusmsg and is_good as Strings. None of these classes is Serializable.
 */
package com.bellebex.aide.domain;

import java.util.List;

public class VideoMyResult {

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

            private String id;
            private String pic;
            private String url;
            /**
             * status and statusmsg are stored as given; nothing here maps one to the other or
             * checks that they agree.
             */
            private String status;
            private String statusmsg;
            private String is_good;

            public String getId() {
                return id;
            }

            public String getPic() {
                return pic;
            }

            public String getUrl() {
                return url;
            }

            public String getStatus() {
                return status;
            }

            public String getStatusmsg() {
                return statusmsg;
            }

            public String getIs_good() {
                return is_good;
            }

            /**
             * is_good is the only entry field with a setter, so it alone can be updated in place
             * after parsing.
             */
            public void setIs_good(String is_good) {
                this.is_good = is_good;
            }
        }
    }
}
