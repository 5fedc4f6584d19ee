package com.bellebex.aide.domain;

import java.util.List;

public class MessageNewsResult {

    /**
     * This is null, not empty, when the reply has no lists key.
     */
    private List<ListsBean> lists;

    public List<ListsBean> getLists() {
        return lists;
    }

    public static class ListsBean {

        private String post_title;

        public String getPost_title() {
            return post_title;
        }
    }
}
