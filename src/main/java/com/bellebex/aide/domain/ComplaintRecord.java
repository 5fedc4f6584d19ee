/*
 * One page of complaint records under c: the page number, the page count and rows naming a game, a
 * server and a role, along with disabletime and admincontent strings, all read-only.
 */
package com.bellebex.aide.domain;

import java.util.List;

public class ComplaintRecord {

    private CBean c;

    public CBean getC() {
        return c;
    }

    public static class CBean {

        /**
         * Both page fields are ints and read 0 when never set, which a caller cannot tell apart
         * from a real zero.
         */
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

        public static class ListsBean {

            private String gamename;
            private String server;
            private String role;
            private String disabletime;
            private String admincontent;

            public String getGamename() {
                return gamename;
            }

            public String getServer() {
                return server;
            }

            public String getRole() {
                return role;
            }

            public String getDisabletime() {
                return disabletime;
            }

            public String getAdmincontent() {
                return admincontent;
            }
        }
    }
}
