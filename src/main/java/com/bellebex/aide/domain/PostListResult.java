/*
 * Holds one page of a list reply: c wraps a CBean with int nowpage and totalpage and Serializable
 * ListsBean entries. The @JsonAdapter on pic sends that one field through FirstPic, which reduces
 * an array to its first element or to null when the array is empty, so each entry holds at most
 * one PicBean. Only good and is_good have setters.
 */
package com.bellebex.aide.domain;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.annotations.JsonAdapter;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class PostListResult {

    private CBean c;

    public CBean getC() {
        return c;
    }

    public static class CBean {

        private int nowpage;
        /**
         * Unlike PostList2Result, totalpage is an int here, so it needs no parsing and reads 0
         * when unwritten.
         */
        private int totalpage;
        private List<ListsBean> lists;

        public int getNowpage() {
            return nowpage;
        }

        public int getTotalpage() {
            return totalpage;
        }

        public List<ListsBean> getLists() {
            return lists;
        }

        public static class ListsBean implements Serializable {

            private String id;
            private String uid;
            private String comments_id;
            private String full_name;
            private String user_nicename;
            private String avatar;
            private String title;
            private String content;
            private String createtime;
            private String topicid;
            /**
             * Gson applies the annotated adapter to this field only; other fields, and PicBean
             * values elsewhere, use Gson's default reflective mapping.
             */
            @JsonAdapter(FirstPic.class)
            private PicBean pic;
            private String good;
            private String is_good;
            private String share;
            private String total;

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

            public String getTitle() {
                return title;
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

            public PicBean getPic() {
                return pic;
            }

            public String getGood() {
                return good;
            }

            public void setGood(String good) {
                this.good = good;
            }

            public String getIs_good() {
                return is_good;
            }

            public void setIs_good(String is_good) {
                this.is_good = is_good;
            }

            public String getShare() {
                return share;
            }

            public String getTotal() {
                return total;
            }

            /** The post lists give a post's pictures as a list; this bean shows the first. */
            static class FirstPic implements JsonDeserializer<PicBean> {
                @Override
                public PicBean deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
                    // An array is cut down to its first element:
                    // [{"url":"a.jpg","width":640,"height":480},{"url":"b.jpg"}] yields a PicBean
                    // with url a.jpg, width 640 and height 480. A value that is already an object
                    // skips this branch and is read as is.
                    if (json.isJsonArray()) {
                        // An empty array has no first element, so the field becomes null instead
                        // of get(0) failing.
                        if (json.getAsJsonArray().size() == 0) {
                            return null;
                        }
                        json = json.getAsJsonArray().get(0);
                    }
                    // Delegating to the context reads PicBean with Gson's normal field mapping. It
                    // does not loop back into FirstPic, because the annotation sits on the field,
                    // not on the PicBean type.
                    return context.deserialize(json, PicBean.class);
                }
            }

            /**
             * PicBean is Serializable because ListsBean is and holds one in pic; a non-null field
             * of a non-serializable type would make Java serialization of an entry throw
             * NotSerializableException.
             */
            public static class PicBean implements Serializable {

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
        }
    }
}
