// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer): keeps the player that is playing so the screens can pause,
// resume and release it.
package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

/**
 * A static holder of one view; the library's manager is a singleton driving the media player.
 */
public class GSYVideoManager {

    private static GSYBaseVideoPlayer currentPlayer;

    public static void setCurrentPlayer(GSYBaseVideoPlayer player) {
        if (currentPlayer != null && currentPlayer != player) {
            currentPlayer.release();
        }
        currentPlayer = player;
    }

    public static void clearCurrentPlayer(GSYBaseVideoPlayer player) {
        if (currentPlayer == player) {
            currentPlayer = null;
        }
    }

    public static void onPause() {
        if (currentPlayer != null) {
            currentPlayer.onVideoPause();
        }
    }

    public static void onResume() {
        if (currentPlayer != null) {
            currentPlayer.onVideoResume();
        }
    }

    public static void releaseAllVideos() {
        if (currentPlayer != null) {
            currentPlayer.release();
        }
    }
}
