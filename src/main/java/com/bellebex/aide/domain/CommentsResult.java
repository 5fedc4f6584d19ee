package com.bellebex.aide.domain;

import java.io.Serializable;
import java.util.List;

/**
 * Holds a string a and, under c, a list of comments. Each comment carries author, text, time, a
 * list of pictures, good and downvote as strings, the int flags isgood and isdownvote, a reply
 * count and a short list of replies. Only those four vote fields have setters, so code can change
 * a row's votes in place without reloading the list. Comment rows and their replies implement
 * Serializable, so a row can be put into an Intent or Bundle as one object.
 */
public class CommentsResult {

    private String a;
    private CBean c;

    public String getA() {
        return a;
    }

    public CBean getC() {
        return c;
    }

    public static class CBean {

        private List<ListsBean> lists;

        public List<ListsBean> getLists() {
            return lists;
        }

        public static class ListsBean implements Serializable {

            private String id;
            private String avatar;
            private String full_name;
            private String content;
            private String createtime;
            private List<String> pic;
            /**
             * good and downvote are held as strings while isgood and isdownvote are ints, so any
             * arithmetic on the first pair needs a parse and a write back through the setter.
             */
            private String good;
            private String downvote;
            private int isgood;
            private int isdownvote;
            private String number_reply;
            /**
             * The nested reply type must also be Serializable: writing a Serializable row whose
             * list holds non-serializable entries throws NotSerializableException.
             */
            private List<listscommentsBean> listscomments;

            public String getId() {
                return id;
            }

            public String getAvatar() {
                return avatar;
            }

            public String getFull_name() {
                return full_name;
            }

            public String getContent() {
                return content;
            }

            public String getCreatetime() {
                return createtime;
            }

            public List<String> getPic() {
                return pic;
            }

            public String getGood() {
                return good;
            }

            public void setGood(String good) {
                this.good = good;
            }

            public String getDownvote() {
                return downvote;
            }

            public void setDownvote(String downvote) {
                this.downvote = downvote;
            }

            public int getIsgood() {
                return isgood;
            }

            public void setIsgood(int isgood) {
                this.isgood = isgood;
            }

            public int getIsdownvote() {
                return isdownvote;
            }

            public void setIsdownvote(int isdownvote) {
                this.isdownvote = isdownvote;
            }

            public String getNumber_reply() {
                return number_reply;
            }

            public List<listscommentsBean> getListscomments() {
                return listscomments;
            }

            public static class listscommentsBean implements Serializable {

                private String full_name;
                private String content;

                public String getFull_name() {
                    return full_name;
                }

                public String getContent() {
                    return content;
                }
            }
        }
    }
}
