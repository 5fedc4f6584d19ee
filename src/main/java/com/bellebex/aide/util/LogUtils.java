/*
 * Sends error and debug lines to the Android log, all under the tag "aide".
 */
package com.bellebex.aide.util;

import android.util.Log;

/**
 * Log lines under one tag.
 */
public class LogUtils {

    private static final String TAG = "aide";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
