/*
 * Holds a reply whose c wraps a CBean of fourteen fields: a nested UinfoBean with nicename, avatar
 * and login2, and thirteen Strings. Nothing here assigns any field, so each getter returns null
 * until the object is filled from outside.
 */
package com.bellebex.aide.domain;

public class MyResult {

    private CBean c;

    public CBean getC() {
        return c;
    }

    public static class CBean {

        private UinfoBean uinfo;
        /**
         * Values such as collect, fans and getgood are Strings, not ints, so a caller parses them
         * before arithmetic and must handle null when the reply lacks them.
         */
        private String pic;
        private String collect;
        private String fans;
        private String getgood;
        private String iscollect;
        private String grouptitle;
        private String color;
        private String rz;
        private String usertype;
        /**
         * The same four *_post names appear in LoginResult.CBean; the two types are separate, so a
         * change to one does not reach the other.
         */
        private String delete_post;
        private String sticky_post;
        private String lock_post;
        private String edit_post;

        public UinfoBean getUinfo() {
            return uinfo;
        }

        public String getPic() {
            return pic;
        }

        public String getCollect() {
            return collect;
        }

        public String getFans() {
            return fans;
        }

        public String getGetgood() {
            return getgood;
        }

        public String getIscollect() {
            return iscollect;
        }

        public String getGrouptitle() {
            return grouptitle;
        }

        public String getColor() {
            return color;
        }

        public String getRz() {
            return rz;
        }

        public String getUsertype() {
            return usertype;
        }

        public String getDelete_post() {
            return delete_post;
        }

        public String getSticky_post() {
            return sticky_post;
        }

        public String getLock_post() {
            return lock_post;
        }

        public String getEdit_post() {
            return edit_post;
        }

        public static class UinfoBean {

            private String nicename;
            private String avatar;
            private String login2;

            public String getNicename() {
                return nicename;
            }

            public String getAvatar() {
                return avatar;
            }

            public String getLogin2() {
                return login2;
            }
        }
    }
}
