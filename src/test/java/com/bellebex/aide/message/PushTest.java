/*
 * Checks push wiring through the shared AppTest helpers. Opening the splash screen after a login
 * must report the device's push registration id to the local server. The push receivers must be
 * declared in the manifest, registered at runtime and able to take broadcasts. Each test drives an
 * activity, then idles until the server's store or the log shows the result.
 */
package com.bellebex.aide.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bellebex.aide.AppTest;
import com.bellebex.aide.ui.activity.SplashActivity;
import com.bellebex.aide.util.JpushReciver;
import com.bellebex.aide.util.MessageReceiver;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.service.JPushMessageReceiver;
import server.Store;

/** Push: the start sends the registration id; the push receivers take their broadcasts. */
public class PushTest extends AppTest {

    private SplashActivity splash() {
        // A MAIN/LAUNCHER intent starts SplashActivity the way the home screen would; open comes
        // from AppTest.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(context, SplashActivity.class.getName());
        return open(SplashActivity.class, launch);
    }

    @Test
    public void splashSendsTheRegistrationId() {
        loginAs("1001", "13800000000", "123456");
        splash();
        // The registration row is looked up by this id, and the store is polled because the upload
        // finishes only after the screen's queued work runs.
        String id = JPushInterface.getRegistrationID(context);
        idleUntil(() -> server.store().find("jpush", "registration_id", id) != null);
        JsonObject reg = server.store().find("jpush", "registration_id", id);
        // The stored registration ties the id to the logged-in phone number, the platform and the
        // software type.
        assertEquals("13800000000", Store.str(reg, "username"));
        assertEquals("android", Store.str(reg, "device_type"));
        assertEquals("box", Store.str(reg, "software_type"));
    }

    @Test
    public void pushReceiversTakeTheirBroadcasts() {
        Intent push = new Intent().setComponent(new ComponentName(context, JpushReciver.class));
        // Exactly one manifest receiver must answer an intent aimed at JpushReciver's component.
        assertEquals(1, context.getPackageManager().queryBroadcastReceivers(push, 0).size());
        BroadcastReceiver jpush = null;
        // Finds the runtime-registered JpushReciver; if none is registered, jpush stays null and
        // the instanceof assertion fails.
        for (ShadowApplication.Wrapper w : shadowOf((Application) context).getRegisteredReceivers()) {
            if (w.broadcastReceiver instanceof JpushReciver) jpush = w.broadcastReceiver;
        }
        assertTrue(jpush instanceof JPushMessageReceiver);
        // After the broadcast is sent and the main looper idled, a non-null original pending
        // result shows the receiver got it through the broadcast path.
        context.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(jpush).getOriginalPendingResult());

        // Registers the local message receiver on a fresh splash; sendBroadcastSync delivers at
        // once, so the log can be checked without idling.
        splash().registerMessageReceiver();
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(new Intent(MessageReceiver.MESSAGE_RECEIVED_ACTION)
                .putExtra(MessageReceiver.KEY_MESSAGE, "新服开启"));
        // The receiver must log the message text with its prefix under the "aide" tag.
        assertTrue(ShadowLog.getLogsForTag("aide").stream().anyMatch(l -> l.msg.contains("推送消息:新服开启")));
    }
}
