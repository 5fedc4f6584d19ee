/*
 * Holds one combined reply with six lists (slide, hotgame, mingren, msg, transactionhot, video)
 * and four single beans (server, today, doudou, newuser), each section with its own small nested
 * type. There is no c wrapper; the sections sit at the top level. Every nested field is a String,
 * and nothing here assigns any field, so a section the reply lacks leaves its list or bean null.
 */
package com.bellebex.aide.domain;

import java.util.List;

public class NewMainData {

    private List<SlideBean> slide;
    private List<HotgameBean> hotgame;
    private List<MingrenBean> mingren;
    private List<MsgBean> msg;
    private List<TransactionhotBean> transactionhot;
    private List<VideoBean> video;
    /**
     * These four sections hold one object each, while the six above hold lists; a caller reads
     * them without a loop but must still check each for null.
     */
    private ServerBean server;
    private TodayBean today;
    private DoudouBean doudou;
    private NewuserBean newuser;

    public List<SlideBean> getSlide() {
        return slide;
    }

    public List<HotgameBean> getHotgame() {
        return hotgame;
    }

    public List<MingrenBean> getMingren() {
        return mingren;
    }

    public List<MsgBean> getMsg() {
        return msg;
    }

    public List<TransactionhotBean> getTransactionhot() {
        return transactionhot;
    }

    public List<VideoBean> getVideo() {
        return video;
    }

    public ServerBean getServer() {
        return server;
    }

    public TodayBean getToday() {
        return today;
    }

    public DoudouBean getDoudou() {
        return doudou;
    }

    public NewuserBean getNewuser() {
        return newuser;
    }

    /**
     * SlideBean and MingrenBean both carry slide_pic, but only SlideBean also has gid.
     */
    public static class SlideBean {

        private String gid;
        private String slide_pic;

        public String getGid() {
            return gid;
        }

        public String getSlide_pic() {
            return slide_pic;
        }
    }

    /**
     * HotgameBean carries id, gamename and pic1, which GameRecommendBean mirrors except for id.
     */
    public static class HotgameBean {

        private String id;
        private String gamename;
        private String pic1;

        public String getId() {
            return id;
        }

        public String getGamename() {
            return gamename;
        }

        public String getPic1() {
            return pic1;
        }
    }

    public static class MingrenBean {

        private String slide_pic;

        public String getSlide_pic() {
            return slide_pic;
        }
    }

    /**
     * MsgBean carries only two Strings, gamename and originator_name, with no id.
     */
    public static class MsgBean {

        private String gamename;
        private String originator_name;

        public String getGamename() {
            return gamename;
        }

        public String getOriginator_name() {
            return originator_name;
        }
    }

    /**
     * TransactionhotBean repeats the game fields of ServerBean and TodayBean and adds prices;
     * gamesize, downloadnum and prices are Strings, so any sorting or arithmetic needs parsing
     * first.
     */
    public static class TransactionhotBean {

        private String id;
        private String gamename;
        private String pic1;
        private String typeword;
        private String gamesize;
        private String downloadnum;
        private String prices;

        public String getId() {
            return id;
        }

        public String getGamename() {
            return gamename;
        }

        public String getPic1() {
            return pic1;
        }

        public String getTypeword() {
            return typeword;
        }

        public String getGamesize() {
            return gamesize;
        }

        public String getDownloadnum() {
            return downloadnum;
        }

        public String getPrices() {
            return prices;
        }
    }

    /**
     * VideoBean keeps id, pic and url; it shares the pic and url names with ResourcesBean in
     * GameDetail but is a distinct type.
     */
    public static class VideoBean {

        private String id;
        private String pic;
        private String url;

        public String getId() {
            return id;
        }

        public String getPic() {
            return pic;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * ServerBean names its id gid and its picture pic, while TodayBean uses gameid and pic1 and
     * HotgameBean uses id and pic1, so code that handles these sections together must read each
     * field through its own getter.
     */
    public static class ServerBean {

        private String gid;
        private String gamename;
        private String pic;
        private String typeword;
        private String gamesize;
        private String downloadnum;

        public String getGid() {
            return gid;
        }

        public String getPic() {
            return pic;
        }

        public String getTypeword() {
            return typeword;
        }

        public String getGamesize() {
            return gamesize;
        }

        public String getDownloadnum() {
            return downloadnum;
        }

        public String getGamename() {
            return gamename;
        }
    }

    public static class TodayBean {

        private String gameid;
        private String gamename;
        private String pic1;
        private String typeword;
        private String gamesize;
        private String downloadnum;

        public String getGameid() {
            return gameid;
        }

        public String getGamename() {
            return gamename;
        }

        public String getPic1() {
            return pic1;
        }

        public String getTypeword() {
            return typeword;
        }

        public String getGamesize() {
            return gamesize;
        }

        public String getDownloadnum() {
            return downloadnum;
        }
    }

    /**
     * DoudouBean and NewuserBean both pair pic1 with openurl; DoudouBean adds post_title, the same
     * field name GameDetail's GonglueBean uses.
     */
    public static class DoudouBean {

        private String post_title;
        private String pic1;
        private String openurl;

        public String getPost_title() {
            return post_title;
        }

        public String getPic1() {
            return pic1;
        }

        public String getOpenurl() {
            return openurl;
        }
    }

    public static class NewuserBean {

        private String pic1;
        private String openurl;

        public String getPic1() {
            return pic1;
        }

        public String getOpenurl() {
            return openurl;
        }
    }
}
