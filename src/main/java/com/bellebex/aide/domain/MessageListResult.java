/*
 * Holds one page of a list reply: nowpage and allpage as ints, and c as a list of CBean entries,
 * each with text fields, display fields and an ExtrasBean. Field names double as the reply's keys,
 * as the @SerializedName on ExtrasBean.thisX shows, so renaming a field without that annotation
 * stops it being filled. Only status has a setter; every other field keeps what was written into
 * it.
 */
package com.bellebex.aide.domain;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MessageListResult {

    private int nowpage;
    private int allpage;
    /**
     * Unlike the other paged beans in this package, the entries sit directly in c as a List rather
     * than under a wrapper, and the page counters are named nowpage and allpage.
     */
    private List<CBean> c;

    public int getNowpage() {
        return nowpage;
    }

    public int getAllpage() {
        return allpage;
    }

    public List<CBean> getC() {
        return c;
    }

    public static class CBean {

        private String id;
        private String status;
        private String title;
        private String title2;
        private String content;
        private String content2;
        private String full_name;
        private String avatar;
        private String grouptitle;
        private String color;
        private String addtime;
        private String adduser;
        private String lou;
        private String pic;
        private ExtrasBean extras;

        public String getId() {
            return id;
        }

        public String getStatus() {
            return status;
        }

        /**
         * Lets a caller overwrite status on an entry it already holds; the value can be any
         * String, since nothing here checks it.
         */
        public void setStatus(String status) {
            this.status = status;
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

        public String getContent2() {
            return content2;
        }

        public String getFull_name() {
            return full_name;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getGrouptitle() {
            return grouptitle;
        }

        public String getColor() {
            return color;
        }

        public String getAddtime() {
            return addtime;
        }

        public String getAdduser() {
            return adduser;
        }

        public String getLou() {
            return lou;
        }

        public String getPic() {
            return pic;
        }

        public ExtrasBean getExtras() {
            return extras;
        }

        /**
         * Every field of ExtrasBean is a String, including id and post_id, so callers must parse
         * them before any numeric use.
         */
        public static class ExtrasBean {

            private String type;
            private String id;
            private String post_id;
            /**
             * "this" is a Java keyword, so the field takes another name and the annotation maps it back.
             */
            @SerializedName("this")
            private String thisX;

            public String getType() {
                return type;
            }

            public String getId() {
                return id;
            }

            public String getPost_id() {
                return post_id;
            }

            public String getThisX() {
                return thisX;
            }
        }
    }
}
