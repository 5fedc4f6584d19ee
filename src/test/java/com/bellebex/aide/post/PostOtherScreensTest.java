/*
 * Drives the post screens against the test backend (`server`) and checks two things: what the
 * screens show, and what the backend's store recorded. Pinning a post goes price list, then
 * pay-way icon, then pay button, and each pay tap is checked as a row in the "toporders" list. The
 * detail, search and community screens are opened directly by intent and fed by the same store.
 * Several tests swap a backend handler for one that waits on a CountDownLatch or records request
 * params and then delegates to the real handler, which lets a test control the order in which
 * replies arrive. Waits use idleUntil on a condition rather than fixed delays, apart from one
 * half-second settle.
 */
package com.bellebex.aide.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bellebex.aide.R;
import com.bellebex.aide.domain.PostListResult;
import com.bellebex.aide.ui.activity.PostActivity;
import com.bellebex.aide.ui.activity.PostBuyTopActivity;
import com.bellebex.aide.ui.activity.PostDetailActivity;
import com.bellebex.aide.ui.activity.PostDetailNewActivity;
import com.bellebex.aide.ui.activity.PostSearchActivity;
import com.bellebex.aide.ui.activity.TopicListActivity;
import com.bellebex.aide.ui.fragment.PostFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import server.Backend;

/** Pinning a post (prices and the order) and the post screens nothing opens: search, the older detail screens and community page. */
public class PostOtherScreensTest extends PostAppTest {

    @Test
    public void pinPricesAndAnUnpaidOrderEachWay() {
        loginAs("1001", "13800000000", "123456");
        PostBuyTopActivity a = open(PostBuyTopActivity.class, intent(PostBuyTopActivity.class).putExtra("tid", "302"));
        idleUntil(() -> screenText(a).contains("3天/12.00元"));
        // Row 1 is the option whose day and amount the order below is checked against ("3" and
        // "12.00"), so the list must have loaded before the tap.
        row(a.findViewById(R.id.rv), 1).performClick();

        // iv2 picks the way recorded as payway "zfb"; iv1 below picks the one recorded as "wx".
        a.findViewById(R.id.iv2).performClick();
        a.findViewById(R.id.tv_pay).performClick();
        // The array is fetched once and then polled, so the waits rely on the store appending
        // later orders to this same instance.
        JsonArray orders = server.store().list("toporders");
        idleUntil(() -> orders.size() == 1);
        JsonObject zfb = orders.get(0).getAsJsonObject();
        assertEquals("302", zfb.get("tid").getAsString());
        assertEquals("3", zfb.get("day").getAsString());
        assertEquals("12.00", zfb.get("amount").getAsString());
        assertEquals("zfb", zfb.get("payway").getAsString());
        // the served Alipay SDK answers on its worker thread (no Alipay here): wait for it, so it lands in this test
        toastIs("支付失败");

        a.findViewById(R.id.iv1).performClick();
        a.findViewById(R.id.tv_pay).performClick();
        idleUntil(() -> orders.size() == 2);
        assertEquals("wx", orders.get(1).getAsJsonObject().get("payway").getAsString());
        // Both orders stay at status "0": neither payment completed, yet each attempt leaves its
        // own order row, two in all.
        for (int i = 0; i < 2; i++) {
            assertEquals("0", orders.get(i).getAsJsonObject().get("status").getAsString());
        }
    }

    @Test
    public void searchPosts() {
        PostSearchActivity a = open(PostSearchActivity.class, intent(PostSearchActivity.class));
        // With nothing typed the search is refused with a toast before any request, and only then
        // is a query entered.
        a.findViewById(R.id.tv_search).performClick();
        toastIs("请输入搜索内容");
        ((EditText) a.findViewById(R.id.et_search)).setText("组队");
        a.findViewById(R.id.tv_search).performClick();
        idleUntil(() -> screenText(a).contains("求组队"));
        // The query matches one post title and not the other, which shows the results are filtered
        // by the text rather than being the full list.
        assertFalse(screenText(a).contains("三国战纪"));
        row(a.findViewById(R.id.rv), 0).performClick();
        // started(a) is the intent the row tap launched; the first result is post 302.
        assertEquals("302", started(a).getStringExtra("pid"));
    }

    @Test
    public void olderDetailScreensShowThePostAndTakeAComment() {
        loginAs("1001", "13800000000", "123456");
        // Both screens open post 301 and must show the post body and its existing comment before
        // the comment button is used.
        PostDetailActivity old = open(PostDetailActivity.class, intent(PostDetailActivity.class).putExtra("pid", "301"));
        idleUntil(() -> screenText(old).contains("新服开启，活动一览。") && screenText(old).contains("活动不错，已参加！"));
        old.findViewById(R.id.tv_comment).performClick();
        Dialog c = dialogWith(R.id.tv_send);
        type(c, "第一次来");
        c.findViewById(R.id.tv_send).performClick();
        // Each comment is found in "postcomments" by its content; the two texts differ, so the
        // second wait can't be met by the first comment.
        idleUntil(() -> server.store().find("postcomments", "content", "第一次来") != null);

        PostDetailNewActivity next = open(PostDetailNewActivity.class, intent(PostDetailNewActivity.class).putExtra("pid", "301"));
        idleUntil(() -> screenText(next).contains("新服开启，活动一览。") && screenText(next).contains("活动不错，已参加！"));
        next.findViewById(R.id.tv_comment).performClick();
        Dialog c2 = dialogWith(R.id.tv_send);
        type(c2, "第二次来");
        c2.findViewById(R.id.tv_send).performClick();
        idleUntil(() -> server.store().find("postcomments", "content", "第二次来") != null);
    }

    @Test
    public void olderCommunityPageShowsTopicsAndOpensTheTopicList() {
        loginAs("1001", "13800000000", "123456");
        // hosted by a plain screen of the app (its fragments take a BaseActivity)
        PostActivity host = open(PostActivity.class, intent(PostActivity.class));
        // commitNow adds the fragment synchronously, so its views exist for the waits and the
        // findViewById calls that follow.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, PostFragment.getInstance()).commitNow();
        idleUntil(() -> screenText(host).contains("意见反馈"));
        // its post list reads each post's first picture from the list the stand-in gives
        idleUntil(() -> screenText(host).contains("新服开启"));
        host.findViewById(R.id.tv_more).performClick();
        // started(host) gives the intent tv_more launched, which must name TopicListActivity.
        assertEquals(TopicListActivity.class.getName(), started(host).getComponent().getClassName());
    }

    @Test
    public void alipayBeforeThePricesHaveComeAsksNothing() {
        loginAs("1001", "13800000000", "123456");
        // the background work runs on the caller, so that a crash in it shows here as it does on a device
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        CountDownLatch prices = new CountDownLatch(1);
        Backend.Handler real = server.handler("home/paytype");
        // The prices reply is held until after the pay taps, so the taps reach a screen with no
        // price loaded; await gives up after 10 seconds, and the real handler answers either way.
        server.on("home/paytype", req -> {
            prices.await(10, TimeUnit.SECONDS);
            return real.handle(req);
        });
        PostBuyTopActivity a = open(PostBuyTopActivity.class, intent(PostBuyTopActivity.class).putExtra("tid", "302"));
        a.findViewById(R.id.iv2).performClick();
        a.findViewById(R.id.tv_pay).performClick();
        // Released only after both taps, which fixes the order: taps first, prices second.
        prices.countDown();
        idleUntil(() -> screenText(a).contains("3天/12.00元"));
        // No order was created, and with the executor override any crash from those taps would
        // have surfaced in this test.
        assertEquals(0, server.store().list("toporders").size());
    }

    @Test
    public void searchAFailedPageIsAskedAgain() {
        // Eleven posts whose titles contain "帖子" give one full page of 10 and an eleventh result
        // on page 2, the page made to fail.
        addPosts("1002", "1", 11);
        failPage("Commentsv2/search", 2);
        PostSearchActivity a = open(PostSearchActivity.class, intent(PostSearchActivity.class));
        ((EditText) a.findViewById(R.id.et_search)).setText("帖子");
        a.findViewById(R.id.tv_search).performClick();
        RecyclerView rv = a.findViewById(R.id.rv);
        idleUntil(() -> adapter(rv).getData().size() == 10);
        // After the retry there are 11 results; the eleventh, at index 10, is scrolled to so that
        // it gets bound and its text can be read.
        retryThePage(rv, 11);
        rv.scrollToPosition(10);
        idleUntil(() -> texts(rv).contains("帖子11"));
    }

    @Test
    public void olderDetailScreensWaitForThePostAndARefreshDropsTheOldComments() throws Exception {
        loginAs("1001", "13800000000", "123456");
        // The post-info request fails, while the comment list, a separate request, still loads, as
        // the next wait checks.
        failNext("Commentsv2/commentsinfo");
        PostDetailActivity old = open(PostDetailActivity.class, intent(PostDetailActivity.class).putExtra("pid", "301"));
        idleUntil(() -> screenText(old).contains("活动不错，已参加！"));
        // With no post info these three buttons must do nothing: no screen started and no dialog
        // shown.
        for (int id : new int[]{R.id.iv_user, R.id.iv_report, R.id.tv_share}) {
            old.findViewById(id).performClick();
        }
        // The condition holds at once and is used only for the idling before the checks.
        idleUntil(() -> true);
        assertNull(started(old));
        assertNull(ShadowDialog.getLatestDialog());

        SwipeRefreshLayout refresh = old.findViewById(R.id.refresh);
        failNext("Commentsv2/listscomments");
        // The refresh's comment request fails, and the comments shown before must still be gone.
        pullToRefresh(refresh);
        idleUntil(() -> !refresh.isRefreshing());
        idleUntil(() -> !screenText(old).contains("活动不错，已参加！"));

        failNext("Commentsv2/commentsinfo");
        // The newer screen gets the same failed post info; only its share button is checked.
        PostDetailNewActivity next = open(PostDetailNewActivity.class, intent(PostDetailNewActivity.class).putExtra("pid", "301"));
        idleUntil(() -> screenText(next).contains("活动不错，已参加！"));
        next.findViewById(R.id.tv_share).performClick();
        idleUntil(() -> true);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void newerOlderDetailScreenLoadsEachCommentPageOnce() {
        // The 25 added comments plus the post's existing one make 26, served in pages of 10, 10
        // and 6, hence the counts 10, 20 and 26 after each scroll to the bottom.
        addComments("301", 25);
        PostDetailNewActivity a = open(PostDetailNewActivity.class, intent(PostDetailNewActivity.class).putExtra("pid", "301"));
        RecyclerView rv = a.findViewById(R.id.rv_comment);
        NestedScrollView sv = a.findViewById(R.id.scrollView);
        idleUntil(() -> adapter(rv).getData().size() == 10);
        for (int n : new int[]{20, 26}) {
            toBottom(sv);
            idleUntil(() -> adapter(rv).getData().size() == n);
        }
        // 26 distinct ids show that no page was appended twice: a repeated page would add
        // duplicate ids and leave fewer than 26 in the set.
        HashSet<String> ids = new HashSet<>();
        for (Object c : adapter(rv).getData()) {
            ids.add(((PostListResult.CBean.ListsBean) c).getId());
        }
        assertEquals(26, ids.size());
    }

    /** The older community page hosted by a plain screen of the app (its fragments take a BaseActivity). */
    private PostActivity community() {
        PostActivity host = open(PostActivity.class, intent(PostActivity.class));
        // commitNow so the fragment's views can be found as soon as this returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, PostFragment.getInstance()).commitNow();
        return host;
    }

    @Test
    public void olderCommunityPageAFailedPageIsAskedAgainAndARefreshOrReloadDropsTheOldRows() throws Exception {
        addPosts("1002", "1", 11);
        loginAs("1001", "13800000000", "123456");
        // Page 2 of the community list is made to fail; the first page of 10 still loads.
        failPage("Commentsv2/lists", 2);
        PostActivity host = community();
        RecyclerView rv = host.findViewById(R.id.rv_community);
        idleUntil(() -> adapter(rv).getData().size() == 10);
        // 14 rows are expected after the retry: the 11 added posts plus those already stored.
        retryThePage(rv, 14);

        // a refresh, and the edit screen's result, empty the list at once; when the reply fails no old row stays
        rv.scrollToPosition(0);
        // Back at the top, a stored post titled 新服开启 must be showing before the refresh.
        idleUntil(() -> String.join(" | ", texts(rv)).contains("新服开启"));
        // The cast holds only while the list's direct parent is the refresh layout.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) rv.getParent();
        failNext("Commentsv2/lists");
        pullToRefresh(refresh);
        // the failed reply has been handled once the refresh stops, before the next refresh asks again
        idleUntil(() -> !refresh.isRefreshing());
        // After the failed refresh no earlier row remains.
        assertFalse(String.join(" | ", texts(rv)).contains("新服开启"));
        pullToRefresh(refresh);
        idleUntil(() -> String.join(" | ", texts(rv)).contains("新服开启"));
        host.findViewById(R.id.iv_edit).performClick();
        // The intent the edit button launched routes the result back to the screen that asked for
        // it.
        Intent edit = started(host);
        // This reload fails, so the old rows can disappear only if the list is emptied when the
        // result arrives.
        failNext("Commentsv2/lists");
        shadowOf(host).receiveResult(edit, 7856, new Intent());
        idleUntil(() -> !String.join(" | ", texts(rv)).contains("新服开启"));
    }

    @Test
    public void olderCommunityPageShowsOnlyTheLastChosenTabsPosts() {
        loginAs("1002", "13900000000", "654321");
        // the first tab's reply is held until the second tab is chosen
        CountDownLatch first = new CountDownLatch(1);
        // Synchronized because the handlers run off the main thread while idleUntil reads the list
        // on it.
        List<String> served = Collections.synchronizedList(new ArrayList<>());
        Backend.Handler real = server.handler("Commentsv2/lists");
        server.on("Commentsv2/lists", req -> {
            first.await(10, TimeUnit.SECONDS);
            // Records the page param of each served request; two entries mean both tabs' replies
            // have been served.
            served.add(req.get("p"));
            return real.handle(req);
        });
        Backend.Handler followed = server.handler("Commentsv2/mylists");
        server.on("Commentsv2/mylists", req -> {
            served.add(req.get("p"));
            return followed.handle(req);
        });
        PostActivity host = community();
        ((com.google.android.material.tabs.TabLayout) host.findViewById(R.id.tab_community)).getTabAt(1).select();
        first.countDown();
        RecyclerView rv = host.findViewById(R.id.rv_community);
        idleUntil(() -> served.size() == 2 && adapter(rv).getData().size() > 0);
        // A wall-clock half second gives the late tab 0 reply time to land, if it were going to
        // replace the list.
        long settled = System.currentTimeMillis() + 500;
        idleUntil(() -> System.currentTimeMillis() > settled);
        // Only the second tab's reply is shown, a single post with id 302, and none of the first
        // tab's rows.
        assertEquals(1, adapter(rv).getData().size());
        assertEquals("302", ((PostListResult.CBean.ListsBean) adapter(rv).getData().get(0)).getId());
    }
}
