/*
 * Wraps one object with an int version, a text and a download_url. Because version is an int,
 * callers can compare it numerically, and it reads 0 when absent.
 */
package com.bellebex.aide.domain;

public class UpdateResult {

    private CBean c;

    public CBean getC() {
        return c;
    }

    public static class CBean {

        private int version;
        private String text;
        private String download_url;

        public int getVersion() {
            return version;
        }

        public String getText() {
            return text;
        }

        public String getDownload_url() {
            return download_url;
        }
    }
}
