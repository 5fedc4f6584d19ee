/*
 * A list of comments under c, each with its author's avatar and name, its text, a creation time
 * and a nested list of replies holding just a name and text. Nothing here is Serializable or
 * settable, unlike CommentsResult.ListsBean, so these rows can only be shown as received.
 */
package com.bellebex.aide.domain;

import java.util.List;

public class CommentTwoListResult {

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
            private String avatar;
            private String full_name;
            private String content;
            private String createtime;
            /**
             * The nesting goes one level only: reply entries carry no id, time or replies of their
             * own.
             */
            private List<ListscommentsBean> listscomments;

            public String getId() {
                return id;
            }

            public String getAvatar() {
                return avatar;
            }

            public String getFull_name() {
                return full_name;
            }

            public String getContent() {
                return content;
            }

            public String getCreatetime() {
                return createtime;
            }

            public List<ListscommentsBean> getListscomments() {
                return listscomments;
            }

            public static class ListscommentsBean {

                private String full_name;
                private String content;

                public String getFull_name() {
                    return full_name;
                }

                public String getContent() {
                    return content;
                }
            }
        }
    }
}
