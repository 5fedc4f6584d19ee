/*
 * Drives GameDetailActivity through its four tabs, the screenshot viewer, the server reminder
 * toggle, the share sheet's collect toggle, the logged-out redirects, an early teardown and a
 * recreation, and checks the texts, icons and started intents that result. Each test reads the
 * server store shared with GameAppTest, and the reminder test also registers its own Calendar
 * provider, so reminder writes land in a list the test can read. The helpers page, serverList,
 * rowOf and remindIcon reach into the detail ViewPager's fragments and the server list's rows.
 * Calendar finds events by title, and it returns ids that line up with the ids its insert hands
 * back.
 */
package com.bellebex.aide.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bellebex.aide.R;
import com.bellebex.aide.ui.activity.CollectionActivity;
import com.bellebex.aide.ui.activity.GameDetailActivity;
import com.bellebex.aide.ui.activity.ImageActivity;
import com.bellebex.aide.ui.activity.LoginActivity;
import com.bellebex.aide.ui.CommentSendActivity;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import server.Backend;

/** Game detail (issue 8): the detail with its four tabs, the screenshots, the server reminder, collect and share. */
public class GameDetailTest extends GameAppTest {

    @Test
    public void detailShowsIntroScreenshotsGuidesServersAndComments() {
        GameDetailActivity a = openGame("101", "经典传奇，原汁原味");
        // intro: excerpt, welfare, gifts, and the "you may like" games from game/gamechange
        View intro = page(a, 0);
        // Waiting on a "you may like" name makes sure the game/gamechange games have arrived
        // before the whole intro is checked; the assertion message prints every text on failure.
        idleUntil(() -> texts(intro).contains("剑侠情缘"));
        assertTrue(texts(intro).toString(), texts(intro).containsAll(List.of("经典传奇，原汁原味", "上线送VIP3", "三国战纪")));

        // a screenshot opens ImageActivity on that picture, which pages through both
        RecyclerView shots = a.findViewById(R.id.jianjie_rv);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out yet, so the
        // wait keeps the click from hitting null.
        idleUntil(() -> shots.findViewHolderForAdapterPosition(1) != null);
        shots.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent img = started(a);
        assertEquals(ImageActivity.class.getName(), img.getComponent().getClassName());
        // The extra "index" must carry the clicked position, 1, so the viewer can open on that
        // picture.
        assertEquals(1, img.getIntExtra("index", -1));
        // The viewer is opened with the very intent the click started: two pages means both
        // screenshots were passed, and current item 1 means it starts on the tapped one.
        ImageActivity images = open(ImageActivity.class, img);
        ViewPager pager = images.findViewById(R.id.image_vp);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // Each tab is checked by a text that only its own content shows: rad2 the guides, rad3 the
        // servers, rad4 the comments.
        tab(a, R.id.rad2);
        idleUntil(() -> screenText(a).contains("龙城霸业新手攻略"));
        tab(a, R.id.rad3);
        idleUntil(() -> screenText(a).contains("双线188服"));
        tab(a, R.id.rad4);
        idleUntil(() -> screenText(a).contains("画面不错，打宝很爽！"));
        // On the comments tab the write button gamedetail_iv_comment must be visible.
        assertEquals(View.VISIBLE, a.findViewById(R.id.gamedetail_iv_comment).getVisibility());
    }

    @Test
    public void serverReminderTapAddsSecondTapRemoves() {
        // The provider is registered under CalendarContract.AUTHORITY, so the app's calendar
        // queries, inserts and deletes reach it; both calendar permissions are granted because the
        // reminder reads events as well as writing them.
        Calendar calendar = Robolectric.setupContentProvider(Calendar.class, CalendarContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        GameDetailActivity a = openGame("101", "双线188服");
        RecyclerView rv = serverList(a);
        // The row is found by its text among the laid-out children rather than by a fixed
        // position.
        int row = rowOf(rv, "双线188服");
        // server_remind1 marks a row without a reminder and server_remind2 a row with one.
        assertEquals(R.mipmap.server_remind1, remindIcon(rv, row));

        rv.findViewHolderForAdapterPosition(row).itemView.performClick();
        // The event title is the game name and the server name joined by one space.
        assertEquals(List.of("龙城霸业 双线188服"), calendar.titles);
        assertEquals(R.mipmap.server_remind2, remindIcon(rv, row));

        // the set reminder is seen when the row is shown again
        GameDetailActivity again = openGame("101", "双线188服");
        RecyclerView rv2 = serverList(again);
        // The same adapter position is reused, which assumes the server list comes back in the
        // same order.
        idleUntil(() -> rv2.findViewHolderForAdapterPosition(row) != null);
        assertEquals(R.mipmap.server_remind2, remindIcon(rv2, row));

        // The second tap deletes the event by its title, which empties the list and restores
        // remind1.
        rv2.findViewHolderForAdapterPosition(row).itemView.performClick();
        assertTrue(calendar.titles.isEmpty());
        assertEquals(R.mipmap.server_remind1, remindIcon(rv2, row));
    }

    @Test
    public void shareOffersCollectWhichShowsInTheCollectionList() {
        // Collecting needs a logged-in user; logged out, share opens the login screen, as
        // loggedOutShareAndWriteOpenTheLoginScreen shows.
        loginAs("1001", "13800000000", "123456");
        GameDetailActivity a = openGame("102", "御剑江湖");
        a.findViewById(R.id.gamedetail_iv_share).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView targets = dialog.findViewById(R.id.rv_share);
        idleUntil(() -> targets.findViewHolderForAdapterPosition(4) != null);
        // The sheet lists five targets with collect last, at adapter position 4.
        assertEquals("[QQ, QQ空间, 微信, 朋友圈, 收藏]", texts(targets).toString());

        targets.findViewHolderForAdapterPosition(4).itemView.performClick();
        toastIs("收藏成功");
        // A successful collect also dismisses the share sheet.
        assertFalse(dialog.isShowing());

        // Page 2 of CollectionActivity's ViewPager holds the collected games; its view is read
        // from the fragment the adapter returns.
        CollectionActivity collection = open(CollectionActivity.class, intent(CollectionActivity.class));
        ViewPager tabs = collection.findViewById(R.id.vp);
        tabs.setCurrentItem(2);
        View games = ((androidx.fragment.app.FragmentPagerAdapter) tabs.getAdapter()).getItem(2).getView();
        // 剑侠情缘 is game 102, which was just collected; 龙城霸业 must also be listed.
        idleUntil(() -> texts(games).contains("剑侠情缘"));
        assertTrue(texts(games).contains("龙城霸业"));

        // collect again from the share sheet: a toggle, the game leaves the list
        a.findViewById(R.id.gamedetail_iv_share).performClick();
        // Waiting for a latest dialog other than the dismissed one makes sure the new sheet is the
        // one clicked.
        idleUntil(() -> ShadowDialog.getLatestDialog() != dialog);
        RecyclerView targets2 = ShadowDialog.getLatestDialog().findViewById(R.id.rv_share);
        idleUntil(() -> targets2.findViewHolderForAdapterPosition(4) != null);
        targets2.findViewHolderForAdapterPosition(4).itemView.performClick();
        toastIs("取消收藏成功");
        // The toggle is checked in the store as well: no collect of uid 1001 may still carry tid
        // 102, matched on the record's JSON text.
        for (JsonElement e : server.store().filter("collects", "uid", "1001")) {
            assertFalse(e.toString(), e.toString().contains("\"tid\":\"102\""));
        }
    }

    @Test
    public void loggedOutShareAndWriteOpenTheLoginScreen() {
        GameDetailActivity a = openGame("101", "经典传奇");
        // Without a login, both share and write comment start LoginActivity instead of their own
        // action.
        a.findViewById(R.id.gamedetail_iv_share).performClick();
        assertEquals(LoginActivity.class.getName(), started(a).getComponent().getClassName());
        tab(a, R.id.rad4);
        a.findViewById(R.id.gamedetail_iv_comment).performClick();
        assertEquals(LoginActivity.class.getName(), started(a).getComponent().getClassName());

        // The login happens on the screen already open, so the next tap sees it; the comment
        // screen receives the game's gid and name.
        loginAs("1001", "13800000000", "123456");
        a.findViewById(R.id.gamedetail_iv_comment).performClick();
        Intent write = started(a);
        assertEquals(CommentSendActivity.class.getName(), write.getComponent().getClassName());
        assertEquals("101", write.getStringExtra("gid"));
        assertEquals("龙城霸业", write.getStringExtra("gamename"));
    }

    @Test
    public void leavingBeforeTheLikedGamesArriveDoesNotCrash() throws Exception {
        // The latch holds back the game/gamechange reply while the wrapped handler still returns
        // the usual response, only late; await gives up after 10 seconds, so a stuck latch cannot
        // hang the run.
        CountDownLatch held = new CountDownLatch(1);
        AtomicInteger asked = new AtomicInteger();
        Backend.Handler real = server.handler("game/gamechange");
        server.on("game/gamechange", req -> {
            asked.incrementAndGet();
            held.await(10, TimeUnit.SECONDS);
            return real.handle(req);
        });
        ActivityController<GameDetailActivity> c = Robolectric.buildActivity(GameDetailActivity.class,
                intent(GameDetailActivity.class).putExtra("gid", "101")).setup();
        // Waiting until the request has been made ensures the screen is torn down while that
        // request is still in flight.
        idleUntil(() -> asked.get() > 0);
        c.get().findViewById(R.id.back).performClick();
        c.pause().stop().destroy();
        // Releasing the latch only after destroy makes the reply arrive at a destroyed activity.
        held.countDown();
        // Two seconds of wall clock are idled so the late reply is delivered; the test passes if
        // nothing throws meanwhile.
        long end = System.currentTimeMillis() + 2000;
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void recreatedDetailKeepsItsGuidesAndComments() {
        ActivityController<GameDetailActivity> c = Robolectric.buildActivity(GameDetailActivity.class,
                intent(GameDetailActivity.class).putExtra("gid", "101")).setup();
        idleUntil(() -> screenText(c.get()).contains("经典传奇，原汁原味"));
        // recreate replaces the activity instance, so the new one is read from c.get() and must
        // load the intro and the other tabs again.
        c.recreate();
        GameDetailActivity a = c.get();
        idleUntil(() -> screenText(a).contains("经典传奇，原汁原味"));
        tab(a, R.id.rad2);
        idleUntil(() -> screenText(a).contains("龙城霸业新手攻略"));
        tab(a, R.id.rad4);
        idleUntil(() -> screenText(a).contains("画面不错，打宝很爽！"));
    }

    /**
     * Returns the root view of the fragment at index i of the detail ViewPager; Fragment.getView
     * is null until that fragment has created its view.
     */
    private static View page(GameDetailActivity a, int i) {
        ViewPager pager = a.findViewById(R.id.viewpager);
        return ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
    }

    private static RecyclerView serverList(GameDetailActivity a) {
        // Page index 2 is the one rad3 selects, so the tab is picked before its list rv is read.
        tab(a, R.id.rad3);
        return page(a, 2).findViewById(R.id.rv);
    }

    /**
     * Only children currently attached are scanned, so a row outside the visible area is not
     * found, and the error lists the texts that were visible; the result is an adapter position,
     * not a child index.
     */
    private static int rowOf(RecyclerView rv, String name) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (texts(rv.getChildAt(i)).contains(name)) {
                return rv.getChildAdapterPosition(rv.getChildAt(i));
            }
        }
        throw new AssertionError(name + " not in " + texts(rv));
    }

    private static int remindIcon(RecyclerView rv, int row) {
        // Robolectric's drawable shadow records the resource id a drawable was created from, so
        // the icon is compared by resource rather than by pixels.
        ImageView icon = rv.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.remind);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /** The system calendar, which Robolectric does not have: events kept by title; calendars and reminders accepted. */
    public static class Calendar extends ContentProvider {
        /**
         * An event's id is its 1-based index in this list: with titles [A, B], B has id 2.
         */
        final List<String> titles = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
            // A path under /calendars answers one calendar with id 1; any other path is treated as
            // an event lookup whose title is args[0], so a call without selection arguments fails.
            if (uri.getPath().startsWith("/calendars")) {
                cursor.addRow(new Object[]{1});
            } else {
                for (int i = 0; i < titles.size(); i++) {
                    if (titles.get(i).equals(args[0])) {
                        cursor.addRow(new Object[]{i + 1});
                    }
                }
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Only inserts under /events are stored; reminder inserts are accepted but keep
            // nothing.
            if (uri.getPath().startsWith("/events")) {
                titles.add(values.getAsString(CalendarContract.Events.TITLE));
            }
            // The returned id is the list size after the insert, so the first event gets 1,
            // matching the ids query returns.
            return ContentUris.withAppendedId(uri, titles.size());
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            int before = titles.size();
            // The uri is ignored: every title equal to args[0] is removed, and the count removed
            // is returned, 0 if none matched.
            titles.removeIf(t -> t.equals(args[0]));
            return before - titles.size();
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
