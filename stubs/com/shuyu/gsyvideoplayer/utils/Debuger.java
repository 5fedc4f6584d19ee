// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer): the debug log helper.
package com.shuyu.gsyvideoplayer.utils;

import android.util.Log;

public class Debuger {

    public static void printfLog(String log) {
        // Always logs here; the library logs only after Debuger.enable().
        Log.i("GSYVideoPlayer", log);
    }
}
