/*
 * A list of entries, each an id and a tag, both Strings and read-only.
 */
package com.bellebex.aide.domain;

import java.util.List;

public class VideoTagResult {

    private List<CBean> c;

    public List<CBean> getC() {
        return c;
    }

    public static class CBean {

        private String id;
        private String tag;

        public String getId() {
            return id;
        }

        public String getTag() {
            return tag;
        }
    }
}
