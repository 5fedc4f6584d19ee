// Stand-in for the JPush client (cn.jpush.android.service): the base of the app's push receiver. No push service
// exists here, so a broadcast that reaches it is ignored.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

    /**
     * JPush's own dispatches to callbacks.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
