package com.bellebex.aide;

import android.app.Application;
import android.content.Context;

/**
 * The app object; also holds the few values that screens share at run time.
 */
public class MyApplication extends Application {

    /**
     * The application context, so this static reference keeps no activity alive.
     */
    private static Context context;

    /** Unread message count, lowered as the message list rows are read. */
    public static int MESSAGE_UNREAD_NUMBER;
    /** Video the video feed should start from; "0" means none. */
    public static String videoId = "0";
    /** From the WeChat login. */
    public static String openid;
    public static int expires_in;
    public static String unionid;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    /**
     * Null if called before onCreate has run.
     */
    public static Context getContext() {
        return context;
    }
}
