/*
 * One page of a paged list. now_page and total_page are ints at the top level, and server holds
 * the entries, each with gid, gamename, pic, servername and start_time as read-only Strings.
 */
package com.bellebex.aide.domain;

import java.util.List;

public class ServerResult {

    private int now_page;
    private int total_page;
    private List<ServerBean> server;

    public int getNow_page() {
        return now_page;
    }

    public int getTotal_page() {
        return total_page;
    }

    public List<ServerBean> getServer() {
        return server;
    }

    public static class ServerBean {

        private String gid;
        private String gamename;
        private String pic;
        private String servername;
        /**
         * start_time stays a String, so any ordering or formatting by time is left to the caller.
         */
        private String start_time;

        public String getGid() {
            return gid;
        }

        public String getGamename() {
            return gamename;
        }

        public String getPic() {
            return pic;
        }

        public String getServername() {
            return servername;
        }

        public String getStart_time() {
            return start_time;
        }
    }
}
