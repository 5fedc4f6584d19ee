/*
 * Holds a detail reply: Strings a and b and a CBean c with identity, text and display fields,
 * String counters and flags, a list of PicBean pictures with sizes, and a list of GoodListsBean
 * users. Apart from three setters on CBean, every field keeps what was written into it from
 * outside.
 */
package com.bellebex.aide.domain;

import java.util.List;

public class PostDetailResult {

    private String a;
    private String b;
    private CBean c;

    public String getA() {
        return a;
    }

    public String getB() {
        return b;
    }

    public CBean getC() {
        return c;
    }

    public static class CBean {

        private String id;
        private String uid;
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
        /**
         * Here pic is a List, unlike PostListResult.ListsBean.pic, which reduces the list to its
         * first entry; this bean keeps every picture.
         */
        private List<PicBean> pic;
        /**
         * good, newgood, is_good, is_collect, lock, top, look and total are Strings, so callers
         * compare them as text or parse them; a missing key leaves null, not 0.
         */
        private String good;
        private String newgood;
        private String is_good;
        private String is_collect;
        private String lock;
        private String top;
        private String look;
        private String total;
        private List<GoodListsBean> good_lists;

        public String getId() {
            return id;
        }

        public String getUid() {
            return uid;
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

        public List<PicBean> getPic() {
            return pic;
        }

        public String getGood() {
            return good;
        }

        public String getNewgood() {
            return newgood;
        }

        public String getIs_good() {
            return is_good;
        }

        public String getIs_collect() {
            return is_collect;
        }

        /**
         * is_collect, lock and top are the only fields with setters, letting a caller change them
         * in place on an object it already holds; nothing here checks the new value.
         */
        public void setIs_collect(String is_collect) {
            this.is_collect = is_collect;
        }

        public String getLock() {
            return lock;
        }

        public void setLock(String lock) {
            this.lock = lock;
        }

        public String getTop() {
            return top;
        }

        public void setTop(String top) {
            this.top = top;
        }

        public String getLook() {
            return look;
        }

        public String getTotal() {
            return total;
        }

        public List<GoodListsBean> getGood_lists() {
            return good_lists;
        }

        /**
         * PicBean's width and height are ints and read 0 when not written, so any ratio built from
         * them needs a zero check on the divisor.
         */
        public static class PicBean {

            private String url;
            private int width;
            private int height;

            public String getUrl() {
                return url;
            }

            public int getWidth() {
                return width;
            }

            public int getHeight() {
                return height;
            }
        }

        /**
         * GoodListsBean entries carry user_id, username and avatar as Strings; the good_lists list
         * stays null, not empty, when nothing wrote it.
         */
        public static class GoodListsBean {

            private String user_id;
            private String username;
            private String avatar;

            public String getUser_id() {
                return user_id;
            }

            public String getUsername() {
                return username;
            }

            public String getAvatar() {
                return avatar;
            }
        }
    }
}
