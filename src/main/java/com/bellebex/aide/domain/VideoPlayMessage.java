package com.bellebex.aide.domain;

/**
 * EventBus message asking the video page to play the video with this id; flag false means no
 * request.
 */
public class VideoPlayMessage {

    private String videoId;
    private boolean flag;

    /**
     * Has no setters, so asking for another video means posting a new message.
     */
    public VideoPlayMessage(String videoId, boolean flag) {
        this.videoId = videoId;
        this.flag = flag;
    }

    public String getVideoId() {
        return videoId;
    }

    public boolean isFlag() {
        return flag;
    }
}
