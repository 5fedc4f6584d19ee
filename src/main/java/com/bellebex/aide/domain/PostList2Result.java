/*
 * Holds one page of a list reply: String b and a CBean c with an int nowpage, a String totalpage
 * and ListsBean entries. Each entry is Serializable, so it can be written with Java serialization
 * as one object. Each entry also implements MultiItemEntity from the com.chad adapter library, so
 * a multi-type list can pick a layout per entry from itemType. Only itemType, good and is_good
 * have setters; every other field keeps the value written into it.
 */
package com.bellebex.aide.domain;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.List;

public class PostList2Result {

    private String b;
    private CBean c;

    public String getB() {
        return b;
    }

    public CBean getC() {
        return c;
    }

    public static class CBean {

        /**
         * nowpage is an int while totalpage is a String, so the two cannot be compared until
         * totalpage is parsed; for example, "5" gives 5.
         */
        private int nowpage;
        /**
         * Empty when the server has no page count; callers test for "" before Integer.valueOf.
         */
        private String totalpage;
        private List<ListsBean> lists;

        public int getNowpage() {
            return nowpage;
        }

        public String getTotalpage() {
            return totalpage;
        }

        public List<ListsBean> getLists() {
            return lists;
        }

        /**
         * No serialVersionUID is declared, so the JVM derives one from the class shape; adding or
         * removing a field makes copies serialized before the change fail to read back.
         */
        public static class ListsBean implements Serializable, MultiItemEntity {

            /**
             * Not in the reply: set by the lists before they bind the item.
             */
            private int itemType;
            private String id;
            private String uid;
            private String comments_id;
            private String full_name;
            private String user_nicename;
            private String avatar;
            private String adminpic;
            private String grouptitle;
            private String color;
            private String title;
            private String title2;
            private String content;
            private String createtime;
            private String topicid;
            private String top;
            private String lou;
            /**
             * pic keeps every picture of the entry as a list, unlike PostListResult, which keeps
             * only the first.
             */
            private List<PicBean> pic;
            private String good;
            private String newgood;
            private String is_good;
            private String look;
            private String share;
            private String total;

            /**
             * The adapter library calls getItemType to choose each entry's layout; an entry whose
             * itemType was never set returns 0.
             */
            @Override
            public int getItemType() {
                return itemType;
            }

            public void setItemType(int itemType) {
                this.itemType = itemType;
            }

            public String getId() {
                return id;
            }

            public String getUid() {
                return uid;
            }

            public String getComments_id() {
                return comments_id;
            }

            public String getFull_name() {
                return full_name;
            }

            public String getUser_nicename() {
                return user_nicename;
            }

            public String getAvatar() {
                return avatar;
            }

            public String getAdminpic() {
                return adminpic;
            }

            public String getGrouptitle() {
                return grouptitle;
            }

            public String getColor() {
                return color;
            }

            public String getTitle() {
                return title;
            }

            public String getTitle2() {
                return title2;
            }

            public String getContent() {
                return content;
            }

            public String getCreatetime() {
                return createtime;
            }

            public String getTopicid() {
                return topicid;
            }

            public String getTop() {
                return top;
            }

            public String getLou() {
                return lou;
            }

            public List<PicBean> getPic() {
                return pic;
            }

            public String getGood() {
                return good;
            }

            /**
             * setGood and setIs_good update these two fields in place on an entry a list already
             * holds; both take Strings, so raising good from "12" means parsing, adding one and
             * storing "13".
             */
            public void setGood(String good) {
                this.good = good;
            }

            public String getNewgood() {
                return newgood;
            }

            public String getIs_good() {
                return is_good;
            }

            public void setIs_good(String is_good) {
                this.is_good = is_good;
            }

            public String getLook() {
                return look;
            }

            public String getShare() {
                return share;
            }

            public String getTotal() {
                return total;
            }

            /**
             * PicBean must be Serializable because ListsBean is and holds a List of it; a
             * non-transient field reaching a non-serializable object makes Java serialization
             * throw NotSerializableException.
             */
            public static class PicBean implements Serializable {

                private String url;

                public String getUrl() {
                    return url;
                }
            }
        }
    }
}
