/*
 * Holds one page of a list reply directly at the top level, without the c wrapper most beans in
 * this package use: now_page and total_page as ints, and lists of ListsBean entries, each with id,
 * title, info, picture and URL Strings.
 */
package com.bellebex.aide.domain;

import java.util.List;

public class LiveResult {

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

        private String id;
        private String live_title;
        private String live_info;
        private String live_pic;
        private String live_url;

        public String getId() {
            return id;
        }

        public String getLive_title() {
            return live_title;
        }

        public String getLive_info() {
            return live_info;
        }

        public String getLive_pic() {
            return live_pic;
        }

        public String getLive_url() {
            return live_url;
        }
    }
}
