/*
 * Runs the message screens as user 1001, who is logged in before every test. Tests reach a list
 * through list, which selects a ViewPager page and waits for its MessageFragment's rows; reply and
 * examine then go through the dialogs a row opens, each found with dialog. Messages are created by
 * as1002, which posts form requests as user 1002 straight to server.baseUrl(); newest then reads
 * back the id of what the store kept. The checks cover the unread badge, paging and retry,
 * refresh, recreation of the screen, and replies to post, video and game comments and opening what
 * they are about.
 */
package com.bellebex.aide.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.bellebex.aide.AppTest;
import com.bellebex.aide.R;
import com.bellebex.aide.ui.activity.GameDetailActivity;
import com.bellebex.aide.ui.activity.MainActivity;
import com.bellebex.aide.ui.activity.MessageActivity;
import com.bellebex.aide.ui.activity.MessageDetailsActivity;
import com.bellebex.aide.ui.activity.Post2DetailActivity;
import com.bellebex.aide.ui.activity.VideoActivity;
import com.bellebex.aide.ui.fragment.MessageFragment;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import server.MessageApi;
import server.Store;

/** Messages: the user and system lists, reading one, replying to and opening what a message is about. */
public class MessageTest extends AppTest {

    @Before
    public void login() {
        loginAs("1001", "13800000000", "123456");
    }

    @Test
    public void listsMessagesAndReadingOneLowersTheBadge() {
        MainActivity main = open(MainActivity.class, intent(MainActivity.class));
        ((ViewPager) main.findViewById(R.id.main_vp)).setCurrentItem(1);
        TextView badge = main.findViewById(R.id.tv_point);
        // Two unread messages show 2 on the badge; reading 702 lowers it to 1, and reading 701
        // hides it.
        idleUntil(() -> badge.getVisibility() == View.VISIBLE && "2".equals(badge.getText().toString()));
        main.findViewById(R.id.iv_message).performClick();
        MessageActivity messages = open(MessageActivity.class, started(main));

        RecyclerView user = list(messages, 0, 1);
        assertTrue(AppTest.texts(user).containsAll(Arrays.asList("游戏达人", "一起组队吧", "求组队")));
        user.findViewHolderForAdapterPosition(0).itemView.performClick();
        idleUntil(() -> "1".equals(Store.str(server.store().find("messages", "id", "702"), "read")));
        assertEquals("1", badge.getText().toString());
        dialog().findViewById(R.id.tv_cancel).performClick();

        RecyclerView system = list(messages, 1, 2);
        assertTrue(AppTest.texts(system).containsAll(Arrays.asList("欢迎使用游戏助手！", "龙城霸业新服开启")));
        system.findViewHolderForAdapterPosition(0).itemView.performClick();
        idleUntil(() -> "1".equals(Store.str(server.store().find("messages", "id", "701"), "read")));
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void listLoadsTheNextPageAtItsEnd() throws Exception {
        // Eleven comments by 1002 on post 302, plus the message already there, make 12: the first
        // page shows 10, and scrolling to the end loads the other 2.
        for (int i = 1; i <= 11; i++) {
            as1002("Commentsv2/commit", "pid", "302", "content", "第" + i + "条");
        }
        RecyclerView rv = list(open(MessageActivity.class, intent(MessageActivity.class)), 0, 10);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) rv.getAdapter();
        assertEquals(10, adapter.getData().size());
        idleUntil(() -> {
            rv.scrollToPosition(adapter.getItemCount() - 1);
            return adapter.getData().size() == 12;
        });
        // 一起组队吧 sits at the last position, 11, and is bound only once it is scrolled into view.
        rv.scrollToPosition(11);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(AppTest.texts(rv).contains("一起组队吧"));
    }

    @Test
    public void aFailedPageIsAskedForAgainOnRetry() throws Exception {
        for (int i = 1; i <= 11; i++) {
            as1002("Commentsv2/commit", "pid", "302", "content", "第" + i + "条");
        }
        // the first request for page 2 is dropped, as by the network
        failPage("Xiaoxi/listnews", 2);
        RecyclerView rv = list(open(MessageActivity.class, intent(MessageActivity.class)), 0, 10);
        // Like the end-of-list check above, but the first page-2 request fails, so the 12 rows can
        // only be reached through the retry.
        retryThePage(rv, 12);
        rv.scrollToPosition(11);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(AppTest.texts(rv).contains("一起组队吧"));
    }

    @Test
    public void refreshToAnEmptyReplyDropsTheOldRows() {
        RecyclerView rv = list(open(MessageActivity.class, intent(MessageActivity.class)), 0, 1);
        assertTrue(AppTest.texts(rv).contains("一起组队吧"));
        // the messages are gone meanwhile: the server's page carries no list
        server.on("Xiaoxi/listnews", r -> {
            JsonObject none = new JsonObject();
            none.addProperty("a", "1");
            none.addProperty("nowpage", 1);
            none.addProperty("allpage", 0);
            return none;
        });
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) rv.getParent();
        pullToRefresh(refresh);
        idleUntil(() -> !refresh.isRefreshing());
        // An empty list shows the refresh dropped the old row even though the reply carried no
        // list to replace it with.
        assertTrue(AppTest.texts(rv).isEmpty());
    }

    @Test
    public void listsSurviveTheScreensRecreation() {
        // setup runs the activity through create, start and resume, so recreate then rebuilds a
        // fully started screen.
        ActivityController<MessageActivity> c = Robolectric.buildActivity(MessageActivity.class, intent(MessageActivity.class)).setup();
        list(c.get(), 0, 1);
        // After recreate, list looks the fragments up by the pager's tag, so it finds whatever
        // pages the fragment manager restored.
        c.recreate();
        assertTrue(AppTest.texts(list(c.get(), 0, 1)).contains("一起组队吧"));
        assertTrue(AppTest.texts(list(c.get(), 1, 2)).contains("欢迎使用游戏助手！"));
    }

    @Test
    public void openingAMessageAboutSomethingElseOpensNothing() {
        JsonObject extras = new JsonObject();
        extras.addProperty("type", "deal");
        extras.addProperty("id", "901");
        // A deal message to 1001 from user 1002; it goes to the top of the user list.
        MessageApi.notify(server.store(), "13800000000", server.store().userById("1002"), "账号交易", "你的商品已售出", extras);
        // as on a device, starting an Intent that no screen takes throws
        shadowOf((android.app.Application) context).checkActivities(true);
        MessageActivity messages = open(MessageActivity.class, intent(MessageActivity.class));
        RecyclerView rv = list(messages, 0, 2);
        assertTrue(AppTest.texts(rv.findViewHolderForAdapterPosition(0).itemView).contains("你的商品已售出"));
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        dialog().findViewById(R.id.tv_examine).performClick();
        // With checkActivities on, starting an Intent that nothing handles would throw, so a null
        // here shows that no start was attempted.
        assertNull(started(messages));
    }

    @Test
    public void replyToAPostCommentAndOpenThePost() throws Exception {
        as1002("Commentsv2/commit", "pid", "302", "content", "带我一个");
        // The id of 1002's comment, which the reply must name as its pid.
        String cid = newest("postcomments");
        MessageActivity messages = open(MessageActivity.class, intent(MessageActivity.class));
        RecyclerView rv = list(messages, 0, 2);
        assertTrue(AppTest.texts(rv).containsAll(Arrays.asList("带我一个", "求组队", "1楼")));

        reply(rv, "好的");
        idleUntil(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
        // The reply is the newest post comment; its pid points to the comment it answers.
        JsonObject mine = server.store().find("postcomments", "id", newest("postcomments"));
        assertEquals(cid, Store.str(mine, "pid"));
        assertEquals("好的", Store.str(mine, "content"));

        Intent opened = examine(messages, rv);
        assertEquals(Post2DetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("302", opened.getStringExtra("pid"));
    }

    @Test
    public void replyToAVideoCommentAndOpenTheVideo() throws Exception {
        as1002("videov2/commit", "video_id", "402", "pid", "0", "content", "教得清楚");
        String cid = newest("videocomments");
        MessageActivity messages = open(MessageActivity.class, intent(MessageActivity.class));
        RecyclerView rv = list(messages, 0, 2);

        reply(rv, "谢谢支持");
        idleUntil(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject mine = server.store().find("videocomments", "id", newest("videocomments"));
        // The video reply also carries the commented video's id, 402.
        assertEquals(cid, Store.str(mine, "pid"));
        assertEquals("402", Store.str(mine, "video_id"));
        assertEquals("谢谢支持", Store.str(mine, "content"));

        Intent opened = examine(messages, rv);
        assertEquals(VideoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(Store.str(server.store().find("videos", "id", "402"), "url"), opened.getStringExtra("url"));
    }

    @Test
    public void replyToAGameCommentAndOpenTheGame() throws Exception {
        as1002("Commentsgame2/commit", "pid", "1103", "content", "人很多", "uid", "1002");
        String cid = newest("gamecomments");
        MessageActivity messages = open(MessageActivity.class, intent(MessageActivity.class));
        RecyclerView rv = list(messages, 0, 2);

        reply(rv, "那我去了");
        idleUntil(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject mine = server.store().find("gamecomments", "id", newest("gamecomments"));
        assertEquals(cid, Store.str(mine, "pid"));
        // The reply is stored for game 101 and under user 1001, not under the uid 1002 that the
        // earlier form sent.
        assertEquals("101", Store.str(mine, "gid"));
        assertEquals("1001", Store.str(mine, "uid"));

        Intent opened = examine(messages, rv);
        assertEquals(GameDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("101", opened.getStringExtra("gid"));
    }

    @Test
    public void anEmptyReplyOrAGoneTargetIsRefused() throws Exception {
        as1002("videov2/commit", "video_id", "402", "pid", "0", "content", "教得清楚");
        int posts = server.store().list("postcomments").size();
        int videos = server.store().list("videocomments").size();
        RecyclerView rv = list(open(MessageActivity.class, intent(MessageActivity.class)), 0, 2);

        // Row 1 is the post comment and row 0 the newer video comment, as the two refusals below
        // show.
        reply(rv, "", 1);
        idleUntil(() -> "内容不能为空".equals(ShadowToast.getTextOfLatestToast()));

        // The targets are deleted after the list has loaded, so the rows still show but replies to
        // them must be refused.
        server.store().list("posts").remove(server.store().find("posts", "id", "302"));
        server.store().list("videos").remove(server.store().find("videos", "id", "402"));
        reply(rv, "还在吗", 0);
        idleUntil(() -> "视频不存在".equals(ShadowToast.getTextOfLatestToast()));
        reply(rv, "还在吗", 1);
        idleUntil(() -> "帖子不存在或已被删除".equals(ShadowToast.getTextOfLatestToast()));
        // Neither comment list grew: none of the refused replies was stored.
        assertEquals(posts, server.store().list("postcomments").size());
        assertEquals(videos, server.store().list("videocomments").size());
    }

    @Test
    public void messageDetailsShowsTheMessageUrl() {
        String url = server.store().root + "files/seed/notice.html";
        MessageDetailsActivity details = open(MessageDetailsActivity.class,
                intent(MessageDetailsActivity.class).putExtra("url", url));
        assertTrue(screenText(details).contains("详情"));
        // The WebView's shadow records the url it last loaded, which must be the extra as given.
        assertEquals(url, shadowOf((WebView) details.findViewById(R.id.wv)).getLastLoadedUrl());
    }

    // ---- helpers ----

    /** Selects the page (0 user, 1 system) and waits until its list shows at least min rows. */
    private RecyclerView list(MessageActivity activity, int page, int min) {
        ViewPager vp = activity.findViewById(R.id.vp);
        vp.setCurrentItem(page);
        // the pager's own page, also when it is one the system recreated
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp + ":" + page) != null);
        MessageFragment fragment = (MessageFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp + ":" + page);
        // Three conditions: the view exists, its adapter holds at least min items, and row 0 is
        // bound, so callers can click position 0 right away.
        idleUntil(() -> fragment.getView() != null && ((RecyclerView) fragment.getView().findViewById(R.id.rv)).getAdapter() != null
                && ((RecyclerView) fragment.getView().findViewById(R.id.rv)).getAdapter().getItemCount() >= min
                && ((RecyclerView) fragment.getView().findViewById(R.id.rv)).findViewHolderForAdapterPosition(0) != null);
        return fragment.getView().findViewById(R.id.rv);
    }

    private void reply(RecyclerView rv, String text) {
        reply(rv, text, 0);
    }

    /** Taps the row, 回复 in the message dialog, types text into the comment dialog and sends it. */
    private void reply(RecyclerView rv, String text, int row) {
        rv.findViewHolderForAdapterPosition(row).itemView.performClick();
        // dialog() returns the latest dialog, first the message dialog and, after 回复, the comment
        // dialog, so the steps must come in this order.
        dialog().findViewById(R.id.tv_reply).performClick();
        Dialog comment = dialog();
        ((EditText) comment.findViewById(R.id.et_content)).setText(text);
        comment.findViewById(R.id.tv_send).performClick();
        // Runs the main-thread work that sending posted before callers wait for the toast.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Taps the first row and 查看 in the message dialog; the screen it starts. */
    private Intent examine(MessageActivity activity, RecyclerView rv) {
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        dialog().findViewById(R.id.tv_examine).performClick();
        Intent next = started(activity);
        // Fails here, rather than later on a null Intent in the caller.
        assertNotNull(next);
        return next;
    }

    private static Dialog dialog() {
        // Idles first so a dialog posted by the click has been shown.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        return d;
    }

    /** The id of the item last added to a store list. */
    private String newest(String list) {
        // The last element of the store list is the one added most recently.
        JsonElement last = server.store().list(list).get(server.store().list(list).size() - 1);
        return Store.str(last.getAsJsonObject(), "id");
    }

    /** Something user 1002 does on the stand-in (a plain form request), from which messages arise. */
    private void as1002(String path, String... kv) throws Exception {
        // The user's phone number goes in twice, as uname and username. kv holds keys and values
        // in turn: keys go in as given, values are URL-encoded as UTF-8, so an odd count would
        // throw an index error.
        StringBuilder form = new StringBuilder("uname=13900000000&username=13900000000");
        for (int i = 0; i < kv.length; i += 2) {
            form.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        // A direct POST to the server, outside the app, so the app sees only its effects.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The reply is the assertion message, so a refused action shows the server's answer;
        // success has to contain "a":"1".
        assertTrue(reply, reply.contains("\"a\":\"1\""));
    }
}
