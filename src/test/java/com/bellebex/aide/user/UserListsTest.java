/*
 * Robolectric tests of the user centre's list screens against the test server, logged in as user
 * 1001. Each test opens a screen, gets its list through listOf, checks the text of one row, then
 * taps the row and checks the started intent's target class and extras. Pager screens reach each
 * page's fragment through the FragmentPagerAdapter or, after recreation, by the tag
 * FragmentPagerAdapter gives it. The server store seeds extra rows and, after an action, shows
 * what changed.
 */
package com.bellebex.aide.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.bellebex.aide.R;
import com.bellebex.aide.ui.activity.CollectionActivity;
import com.bellebex.aide.ui.activity.EventActivity;
import com.bellebex.aide.ui.activity.GameDetailActivity;
import com.bellebex.aide.ui.activity.GiftBoxActivity;
import com.bellebex.aide.ui.activity.Post2DetailActivity;
import com.bellebex.aide.ui.activity.TaskActivity;
import com.bellebex.aide.ui.activity.VideoActivity;
import com.bellebex.aide.ui.activity.WebActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The user centre's lists: collections, gift codes, announcements, tasks. */
public class UserListsTest extends UserAppTest {

    @Before
    public void logIn() {
        // Runs before each test; later store lookups use the same uid, 1001.
        loginAs("1001", "13800000000", "123456");
    }

    @Test
    public void collectionsListWhatWasCollectedAndOpenIt() {
        // collect a game from its page (share menu -> 收藏)
        GameDetailActivity game = open(GameDetailActivity.class, intent(GameDetailActivity.class).putExtra("gid", "102"));
        // The share button opens a dialog whose list includes the collect action used below.
        game.findViewById(R.id.gamedetail_iv_share).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog share = ShadowDialog.getLatestDialog();
        BaseQuickAdapter<?, ?> entries = listOf(share.findViewById(R.id.rv_share));
        // The last entry of the share list is the one tapped, so the game with gid 102 is
        // collected before the collections screen is opened.
        assertEquals("收藏成功", clickForToast(row(entries, entries.getData().size() - 1)));

        // Page 0 of this pager holds posts, page 1 videos and page 2 games, as the intents checked
        // below show.
        CollectionActivity a = open(CollectionActivity.class, intent(CollectionActivity.class));
        ViewPager vp = a.findViewById(R.id.vp);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) vp.getAdapter();

        BaseQuickAdapter<?, ?> posts = listOf(pages.getItem(0).getView());
        assertTrue(texts(row(posts, 0)).contains("龙城霸业开服活动汇总"));
        row(posts, 0).performClick();
        Intent next = started(a);
        assertEquals(Post2DetailActivity.class.getName(), next.getComponent().getClassName());
        // The post's id travels as the "pid" extra.
        assertEquals("301", next.getStringExtra("pid"));

        vp.setCurrentItem(1);
        BaseQuickAdapter<?, ?> videos = listOf(pages.getItem(1).getView());
        assertEquals(1, videos.getData().size());
        row(videos, 0).performClick();
        next = started(a);
        assertEquals(VideoActivity.class.getName(), next.getComponent().getClassName());
        // The expected URL comes from the store's video 401 rather than a literal, so it matches
        // whatever root the server prefixes.
        assertEquals(server.store().find("videos", "id", "401").get("url").getAsString(), next.getStringExtra("url"));

        vp.setCurrentItem(2);
        BaseQuickAdapter<?, ?> games = listOf(pages.getItem(2).getView());
        // Two games are collected. Row 0 resolves to gid 102, the game collected at the start of
        // this test.
        assertEquals(2, games.getData().size());
        assertTrue(texts(row(games, 0)).contains("剑侠情缘"));
        assertTrue(texts(row(games, 1)).contains("龙城霸业"));
        row(games, 0).performClick();
        next = started(a);
        assertEquals(GameDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("102", next.getStringExtra("gid"));
    }

    @Test
    public void giftCodesListedAndCopied() {
        GiftBoxActivity a = open(GiftBoxActivity.class, intent(GiftBoxActivity.class));
        BaseQuickAdapter<?, ?> gifts = listOf(a.findViewById(R.id.rv));
        assertTrue(texts(row(gifts, 0)).contains("兑换码：LC8A2K9Q"));
        assertEquals("已复制", clickForToast(row(gifts, 0).findViewById(R.id.gift_copy)));
        ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard must hold the bare code, without the label shown in the row.
        assertEquals("LC8A2K9Q", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void eventsAndMergesListedAndOpenTheirPage() {
        EventActivity a = open(EventActivity.class, intent(EventActivity.class));
        ViewPager vp = a.findViewById(R.id.vp);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) vp.getAdapter();
        BaseQuickAdapter<?, ?> events = listOf(pages.getItem(0).getView());
        assertEquals(2, events.getData().size());
        assertTrue(texts(row(events, 0)).contains("龙城霸业端午活动"));
        row(events, 0).performClick();
        Intent web = started(a);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("龙城霸业端午活动", web.getStringExtra("title"));
        assertTrue(web.getStringExtra("url").endsWith("files/seed/event1501.html"));

        vp.setCurrentItem(1);
        BaseQuickAdapter<?, ?> merges = listOf(pages.getItem(1).getView());
        // The second page lists merge announcements separately from the two events on page 0.
        assertEquals(1, merges.getData().size());
        assertTrue(texts(row(merges, 0)).contains("双线180-185服合服公告"));
    }

    @Test
    public void eventPagesKeepTheirListAfterTheScreenIsRecreated() {
        // setup() runs the activity to resumed, and recreate() destroys and rebuilds it. c.get()
        // then returns the new instance, whose pager fragments were restored by the
        // FragmentManager.
        ActivityController<EventActivity> c = Robolectric.buildActivity(EventActivity.class, intent(EventActivity.class)).setup();
        c.recreate();
        EventActivity a = c.get();
        // The page is found through page() rather than pages.getItem, because restored fragments
        // are reached by their tag.
        assertTrue(texts(row(listOf(page(a, 0).getView()), 0)).contains("龙城霸业端午活动"));
        ((ViewPager) a.findViewById(R.id.vp)).setCurrentItem(1);
        BaseQuickAdapter<?, ?> merges = listOf(page(a, 1).getView());
        assertTrue(texts(row(merges, 0)).contains("双线180-185服合服公告"));
        // The row also shows the announcement's date.
        assertTrue(texts(row(merges, 0)).contains("2024-05-28"));
    }

    @Test
    public void aFailedEventPageIsAskedForAgainAndARefreshCanBeScrolled() {
        // Adds ten events with ids 1510 to 1519 and titles 活动0 to 活动9. With the two seeded events
        // there are 12, more than one page of 10.
        for (int i = 0; i < 10; i++) {
            JsonObject e = new JsonObject();
            e.addProperty("id", String.valueOf(1510 + i));
            e.addProperty("type", "1");
            e.addProperty("post_title", "活动" + i);
            e.addProperty("post_date", "2024-05-01");
            e.addProperty("openurl", server.store().root + "files/seed/event1501.html");
            server.store().list("events").add(e);
        }
        // The second request to this endpoint is made to fail, so the list must ask for it again.
        failPage("Information/activitys", 2);
        EventActivity a = open(EventActivity.class, intent(EventActivity.class));
        RecyclerView rv = page(a, 0).getView().findViewById(R.id.rv);
        // Only the first 10 rows are in before the failed page.
        assertEquals(10, listOf(rv).getData().size());
        // 12 is the full count: 10 added here plus 2 seeded.
        retryThePage(rv, 12);
        idleUntil(() -> {
            // Scrolls to index 11, the last of 12 rows, on every poll until the last added title
            // is bound on screen.
            rv.scrollToPosition(11);
            return texts(rv).contains("活动9");
        });

        SwipeRefreshLayout refresh = page(a, 0).getView().findViewById(R.id.refresh);
        // a pull to refresh, and a scroll before its reply is in
        pullToRefresh(refresh);
        rv.scrollBy(0, -2000);
        idleUntil(() -> !refresh.isRefreshing());
        // Once the refresh finishes, the list holds only its first page of 10 again, not 12 or a
        // duplicate set.
        assertEquals(10, listOf(rv).getData().size());
    }

    /** The pager's fragment at position, also when the system recreated it. */
    private static Fragment page(EventActivity a, int position) {
        // "android:switcher:" + pager id + ":" + position is the tag FragmentPagerAdapter gives
        // its fragments. Polling is needed because a restored fragment may not be added yet when
        // the test asks.
        idleUntil(() -> a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp + ":" + position) != null);
        return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp + ":" + position);
    }

    @Test
    public void tasksListedAndARewardClaimed() {
        // Row 0 of the first tab is the daily sign-in task, not yet done.
        TaskActivity a = open(TaskActivity.class, intent(TaskActivity.class));
        BaseQuickAdapter<?, ?> daily = listOf(a.findViewById(R.id.rv));
        assertTrue(texts(row(daily, 0)).contains("每日签到"));
        assertTrue(texts(row(daily, 0)).contains("未完成"));

        TabLayout tab = a.findViewById(R.id.tab);
        // Selecting tab 1 refills the same RecyclerView, so the adapter held in daily now shows
        // the second tab's tasks.
        tab.getTabAt(1).select();
        idleUntil(() -> texts(a.findViewById(R.id.rv)).contains("绑定手机号"));
        View phoneTask = row(daily, 0);
        assertTrue(texts(phoneTask).contains("领取"));
        // Claiming is triggered by the row's tv_achieve view, not by tapping the row.
        assertEquals("领取成功，获得20金币", clickForToast(phoneTask.findViewById(R.id.tv_achieve)));
        // The stored ptb rises to 120 after the 20 coins from the toast, which puts the seeded
        // balance at 100.
        assertEquals("120", server.store().userById("1001").get("ptb").getAsString());
        // The row switches to its claimed state after the reply.
        idleUntil(() -> texts(row(daily, 0)).contains("已领取"));
    }
}
