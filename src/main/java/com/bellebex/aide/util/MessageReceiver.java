/*
 * For broadcasts with MESSAGE_RECEIVED_ACTION, writes the message and extras strings to the error
 * log; broadcasts with any other action are ignored.
 */
package com.bellebex.aide.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Local receiver for pushed custom messages (registered by SplashActivity).
 */
public class MessageReceiver extends BroadcastReceiver {
    public static final String MESSAGE_RECEIVED_ACTION = "com.bellebex.aide.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is checked so that other broadcasts sent to this receiver are not logged.
        if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
            LogUtils.e("推送消息:" + intent.getStringExtra(KEY_MESSAGE) + " extras:" + intent.getStringExtra(KEY_EXTRAS));
        }
    }
}
