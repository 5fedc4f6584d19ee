/*
 * Holds a list reply: c wraps a CBean whose lists field carries ListsBean entries with id, name,
 * excerpt, end_time, remain_num and status. Every entry field is a String, including remain_num
 * and status, so callers compare or parse them as text; unwritten fields stay null.
 */
package com.bellebex.aide.domain;

import java.util.List;

public class GameDetialGiftBag {

    private CBean c;

    public CBean getC() {
        return c;
    }

    public static class CBean {

        private List<ListsBean> lists;

        public List<ListsBean> getLists() {
            return lists;
        }

        public static class ListsBean {

            private String id;
            private String name;
            private String excerpt;
            private String end_time;
            private String remain_num;
            private String status;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getExcerpt() {
                return excerpt;
            }

            public String getEnd_time() {
                return end_time;
            }

            public String getRemain_num() {
                return remain_num;
            }

            public String getStatus() {
                return status;
            }
        }
    }
}
