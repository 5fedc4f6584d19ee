/*
 * Holds a reply of Strings a and b and a CBean c carrying id, nicename, avatar and the four *_post
 * fields, all Strings that stay null until written from outside.
 */
package com.bellebex.aide.domain;

public class LoginResult {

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
        private String nicename;
        private String avatar;
        /**
         * The four *_post fields are Strings rather than booleans, so callers test them by
         * comparing text; MyResult.CBean declares the same four names as a separate type, so a
         * change here does not reach it.
         */
        private String delete_post;
        private String sticky_post;
        private String lock_post;
        private String edit_post;

        public String getId() {
            return id;
        }

        public String getNicename() {
            return nicename;
        }

        public String getAvatar() {
            return avatar;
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
    }
}
