/*
 * A page of entries with now_page and total_page as top-level ints rather than inside a wrapper.
 * Each entry has id, pic, down and iscollect as read-only Strings.
 */
package com.bellebex.aide.domain;

import java.util.List;

public class WallpaperResult {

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
        private String pic;
        private String down;
        private String iscollect;

        public String getId() {
            return id;
        }

        public String getPic() {
            return pic;
        }

        public String getDown() {
            return down;
        }

        public String getIscollect() {
            return iscollect;
        }
    }
}
