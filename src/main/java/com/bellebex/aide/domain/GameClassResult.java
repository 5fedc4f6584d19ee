/*
 * One page of a game collection: the page number and page count, a header CompilationBean with a
 * picture and an excerpt, and the games in it as CompilationGameBean rows. The page fields and
 * both parts sit at the top level with no c wrapper.
 */
package com.bellebex.aide.domain;

import java.util.List;

public class GameClassResult {

    private int now_page;
    private int total_page;
    private CompilationBean compilation;
    private List<CompilationGameBean> compilation_game;

    public int getNow_page() {
        return now_page;
    }

    public int getTotal_page() {
        return total_page;
    }

    public CompilationBean getCompilation() {
        return compilation;
    }

    public List<CompilationGameBean> getCompilation_game() {
        return compilation_game;
    }

    public static class CompilationBean {

        private String pic1;
        private String post_excerpt;

        public String getPic1() {
            return pic1;
        }

        public String getPost_excerpt() {
            return post_excerpt;
        }
    }

    /**
     * Each game row holds id, name, picture, excerpt, box_content, box_discount and an ishot
     * value, all strings, plus a fuli list of strings. Because ishot is text, a test on it
     * compares strings rather than reading a boolean.
     */
    public static class CompilationGameBean {

        private String gameid;
        private String gamename;
        private String pic1;
        private String excerpt;
        private String box_content;
        private String box_discount;
        private String ishot;
        private List<String> fuli;

        public String getGameid() {
            return gameid;
        }

        public String getGamename() {
            return gamename;
        }

        public String getPic1() {
            return pic1;
        }

        public String getExcerpt() {
            return excerpt;
        }

        public String getBox_content() {
            return box_content;
        }

        public String getBox_discount() {
            return box_discount;
        }

        public String getIshot() {
            return ishot;
        }

        public List<String> getFuli() {
            return fuli;
        }
    }
}
