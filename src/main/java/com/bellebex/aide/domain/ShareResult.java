/*
 * Wraps a single nested object, not a list, whose title, description, pic and url are read-only
 * Strings. If that object is never filled, getC returns null.
 */
package com.bellebex.aide.domain;

public class ShareResult {

    private CBean c;

    public CBean getC() {
        return c;
    }

    public static class CBean {

        private String title;
        private String description;
        private String pic;
        private String url;

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getPic() {
            return pic;
        }

        public String getUrl() {
            return url;
        }
    }
}
