/*
 * Holds a detail reply: an outer object whose only field, c, holds a CBean of String fields and
 * three lists of nested beans (photo, resources and gonglue). Nothing here assigns any field
 * except setIsOpen, so each getter returns what was written into the object from outside, or null
 * where nothing was.
 */
package com.bellebex.aide.domain;

import java.io.Serializable;
import java.util.List;

public class GameDetail {

    private CBean c;

    public CBean getC() {
        return c;
    }

    /**
     * Lists stay null rather than empty when nothing wrote them, so a caller iterating photo,
     * resources or gonglue needs a null check first.
     */
    public static class CBean {

        private String id;
        private String gamename;
        private String pic1;
        private String apkname;
        private String typeword;
        private String excerpt;
        private String box_content;
        private String card;
        private List<PhotoBean> photo;
        private List<ResourcesBean> resources;
        private List<GonglueBean> gonglue;

        public String getId() {
            return id;
        }

        public String getGamename() {
            return gamename;
        }

        public String getPic1() {
            return pic1;
        }

        public String getApkname() {
            return apkname;
        }

        public String getTypeword() {
            return typeword;
        }

        public String getExcerpt() {
            return excerpt;
        }

        public String getBox_content() {
            return box_content;
        }

        public String getCard() {
            return card;
        }

        public List<PhotoBean> getPhoto() {
            return photo;
        }

        public List<ResourcesBean> getResources() {
            return resources;
        }

        public List<GonglueBean> getGonglue() {
            return gonglue;
        }

        public static class PhotoBean {

            private String url;

            public String getUrl() {
                return url;
            }
        }

        public static class ResourcesBean {

            private String pic;
            private String url;

            public String getPic() {
                return pic;
            }

            public String getUrl() {
                return url;
            }
        }

        /**
         * This is the only Serializable bean in this file, and its four fields are all Strings, so
         * Java serialization needs no other type to be Serializable. With no serialVersionUID
         * declared, the JVM derives one from the class shape, so adding or removing a field makes
         * copies serialized earlier fail to read back.
         */
        public static class GonglueBean implements Serializable {

            private String post_title;
            private String post_keywords;
            private String openurl;
            private String isOpen;

            public String getPost_title() {
                return post_title;
            }

            public String getPost_keywords() {
                return post_keywords;
            }

            public String getOpenurl() {
                return openurl;
            }

            public String getIsOpen() {
                return isOpen;
            }

            /**
             * This is the only setter in this file; it lets a caller overwrite isOpen on an item
             * it already holds, while the other three fields keep their filled values.
             */
            public void setIsOpen(String isOpen) {
                this.isOpen = isOpen;
            }
        }
    }
}
