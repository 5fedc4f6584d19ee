/*
 * Holds a single record rather than a page: c wraps a CBean with role, disabletime, admintime and
 * admincontent, all Strings that stay null until written from outside.
 */
package com.bellebex.aide.domain;

public class LookBanResult {

    private CBean c;

    public CBean getC() {
        return c;
    }

    public static class CBean {

        private String role;
        private String disabletime;
        private String admintime;
        private String admincontent;

        public String getRole() {
            return role;
        }

        public String getDisabletime() {
            return disabletime;
        }

        public String getAdmintime() {
            return admintime;
        }

        public String getAdmincontent() {
            return admincontent;
        }
    }
}
