/*
 * Checks the start of the app: the splash tap, the skip and push registration, the update dialog
 * with its download and install, the launch ad and its three targets, the unread count, EventBus
 * registration, and the back-twice exit. dialogWith finds a showing dialog by a view id inside it;
 * tv_know picks out the update dialog, and iv_image or iv_close the launch ad. openMain is also
 * what HomePageTest uses to get past the launch ad before reaching the home page.
 */
package com.bellebex.aide.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bellebex.aide.AppTest;
import com.bellebex.aide.MyApplication;
import com.bellebex.aide.R;
import com.bellebex.aide.ui.activity.GameDetailActivity;
import com.bellebex.aide.ui.activity.MainActivity;
import com.bellebex.aide.ui.activity.Post2DetailActivity;
import com.bellebex.aide.ui.activity.SplashActivity;
import com.bellebex.aide.ui.activity.WebActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/** The start: splash, and the main screen's update prompt, launch ad, unread count and back-twice exit. */
public class MainScreenTest extends HomeAppTest {

    /** The dialog now showing whose window holds a view of the given id, or null. */
    static Dialog dialogWith(int id) {
        // getShownDialogs also holds dialogs already dismissed, so only those still showing count;
        // the first match is returned.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                return d;
            }
        }
        return null;
    }

    /** Opens the main screen, waits for the launch ad, and closes it. */
    static MainActivity openMain(Context context) {
        MainActivity main = open(MainActivity.class, new Intent(context, MainActivity.class));
        // The ad appears after the screen opens, so its close button is awaited, tapped, and then
        // the ad is awaited gone.
        idleUntil(() -> dialogWith(R.id.iv_close) != null);
        dialogWith(R.id.iv_close).findViewById(R.id.iv_close).performClick();
        idleUntil(() -> dialogWith(R.id.iv_close) == null);
        return main;
    }

    @Test
    public void splashShowsTheImageOpensItsGameAndRegistersPush() {
        SplashActivity splash = open(SplashActivity.class, intent(SplashActivity.class));
        View image = splash.findViewById(R.id.iv_splash);
        // The image is tapped only once a click listener has been attached.
        idleUntil(image::hasOnClickListeners);
        image.performClick();
        // A tap on the image starts game 101 first and MainActivity next, read in that order.
        Intent game = started(splash);
        assertEquals(GameDetailActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("101", game.getStringExtra("gid"));
        assertEquals(MainActivity.class.getName(), started(splash).getComponent().getClassName());
        // Push registration stores one jpush record whose device_type is android.
        idleUntil(() -> server.store().list("jpush").size() == 1);
        assertEquals("android", server.store().list("jpush").get(0).getAsJsonObject().get("device_type").getAsString());

        // A second splash, skipped through tv_jump, goes straight to MainActivity.
        SplashActivity skipped = open(SplashActivity.class, intent(SplashActivity.class));
        skipped.findViewById(R.id.tv_jump).performClick();
        assertEquals(MainActivity.class.getName(), started(skipped).getComponent().getClassName());
    }

    @Test
    public void newerVersionPromptsAndConfirmDownloadsThenInstalls() {
        // A version of 999 is higher than the app's version code, so the update dialog must show;
        // noNewerVersionAndNoAdShowNoDialog checks the equal case.
        server.store().obj("version").addProperty("version", 999);
        MainActivity main = open(MainActivity.class, intent(MainActivity.class));
        idleUntil(() -> dialogWith(R.id.tv_know) != null);
        Dialog update = dialogWith(R.id.tv_know);
        assertTrue(String.join(" ", texts(update.getWindow().getDecorView())).contains("修复了已知问题"));
        TextView confirm = update.findViewById(R.id.tv_know);
        confirm.performClick();
        // Confirming turns the button into a please-wait text rather than closing the dialog.
        assertEquals("正在下载中，请稍候", confirm.getText().toString());

        DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager sdm = shadowOf(dm);
        // Exactly one system download is queued, for aide.apk under the store's root url.
        assertEquals(1, sdm.getRequestCount());
        assertEquals(server.store().root + "files/seed/aide.apk", shadowOf(sdm.getRequest(0)).getUri().toString());
        // saved as 助手.apk in the app's external downloads folder, titled so in the notification
        assertEquals("助手.apk", shadowOf(sdm.getRequest(0)).getTitle().toString());
        assertEquals(new java.io.File(main.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "助手.apk"),
                new java.io.File(shadowOf(sdm.getRequest(0)).getDestination().getPath()));

        // A completion broadcast with download id 1 is sent by hand, and the looper is idled so
        // the receiver runs before the next started activity is read.
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent install = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The finished update is handed to the installer as an apk view intent.
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void noNewerVersionAndNoAdShowNoDialog() {
        // A version equal to the app's own code and no appad in the store must leave both the
        // update and the ad dialogs unshown.
        server.store().obj("version").addProperty("version", com.bellebex.aide.util.Util.getVersionCode());
        server.store().data.remove("appad");
        MainActivity main = open(MainActivity.class, intent(MainActivity.class));
        idleUntil(() -> screenText(main).contains("剑侠情缘"));
        assertEquals(null, dialogWith(R.id.tv_know));
        assertEquals(null, dialogWith(R.id.iv_image));
    }

    @Test
    public void launchAdOpensPostGameOrWebPage() {
        // Each case lists the ad type, the expected activity, the extra key and its value: type 1
        // opens post 301, type 2 game 102, and type 3 the web page at slide_url.
        String[][] cases = {{"1", Post2DetailActivity.class.getName(), "pid", "301"},
                {"2", GameDetailActivity.class.getName(), "gid", "102"},
                {"3", WebActivity.class.getName(), "url", server.store().root + "files/seed/ad.html"}};
        for (String[] c : cases) {
            JsonObject ad = server.store().data.getAsJsonObject("appad");
            ad.addProperty("type", c[0]);
            ad.addProperty("tid", "301");
            ad.addProperty("slide_url", server.store().root + "files/seed/ad.html");
            // Each case opens its own main screen after the ad has been changed in the store.
            MainActivity main = open(MainActivity.class, intent(MainActivity.class));
            idleUntil(() -> dialogWith(R.id.iv_image) != null);
            dialogWith(R.id.iv_image).findViewById(R.id.iv_image).performClick();
            Intent next = started(main);
            assertEquals(c[1], next.getComponent().getClassName());
            assertEquals(c[3], next.getStringExtra(c[2]));
            main.finish();
        }
    }

    @Test
    public void unreadCountShowsOnMyPage() {
        loginAs("1001", "13800000000", "123456");
        MainActivity main = openMain(context);
        ((TabLayout) main.findViewById(R.id.main_tab)).getTabAt(2).select();
        idleUntil(() -> main.findViewById(R.id.tv_point) != null && main.findViewById(R.id.tv_point).getVisibility() == View.VISIBLE);
        assertEquals("2", ((TextView) main.findViewById(R.id.tv_point)).getText().toString());
        assertEquals(2, MyApplication.MESSAGE_UNREAD_NUMBER);
    }

    @Test
    public void closedMainScreenLeavesTheEventBus() {
        // setup registers the screen with EventBus, and destroy must unregister it.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, intent(MainActivity.class)).setup();
        assertTrue(EventBus.getDefault().isRegistered(screen.get()));
        screen.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(screen.get()));
    }

    @Test
    public void backTwiceExits() {
        MainActivity main = openMain(context);
        // The first back press only shows a toast and leaves the screen running.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次返回退出程序", ShadowToast.getTextOfLatestToast());
        assertTrue(!main.isFinishing());
        // A replacement SecurityManager turns System.exit into a recorded status plus a
        // SecurityException, while checkPermission allows everything else; the previous manager is
        // restored in finally.
        SecurityManager before = System.getSecurityManager();
        int[] code = {-1};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                code[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            // The second back press finishes the screen and exits with status 0, which the catch
            // absorbs.
            main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(before);
        }
        assertTrue(main.isFinishing());
        assertEquals(0, code[0]);
    }
}
