/*
 * One page of events: the current page, the page count and rows holding a title, a date, a picture
 * and an openurl, all strings. Like BoxMessgaeResult it has no c wrapper; the page fields sit at
 * the top level.
 */
package com.bellebex.aide.domain;

import java.util.List;

public class EventBean {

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

        private String post_title;
        private String post_date;
        private String pic1;
        private String openurl;

        public String getPost_title() {
            return post_title;
        }

        public String getPost_date() {
            return post_date;
        }

        public String getPic1() {
            return pic1;
        }

        public String getOpenurl() {
            return openurl;
        }
    }
}
