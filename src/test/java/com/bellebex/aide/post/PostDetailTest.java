/*
 * Drives the post detail screen, Post2DetailActivity, against the test server's store: openPost
 * starts it for a pid and waits for a given text, and each test then taps views and checks the
 * dialogs, started intents, toasts and store rows that follow. The tests cover what a reader sees,
 * the comment, like, collect, share and report actions, refusals of empty input and of guests,
 * which menus a plain user, the writer or a manager gets, deletes by the writer and by a manager,
 * taps made before the post has loaded, and a failing comment page. Manager tests log in as 1002,
 * then call Util.savePermissions with four "1" flags before opening the screen.
 */
package com.bellebex.aide.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bellebex.aide.R;
import com.bellebex.aide.ui.activity.EditActivity;
import com.bellebex.aide.ui.activity.LoginActivity;
import com.bellebex.aide.ui.activity.PersonActivity;
import com.bellebex.aide.ui.activity.Post2DetailActivity;
import com.bellebex.aide.ui.activity.PostBuyTopActivity;
import com.bellebex.aide.ui.activity.PostCommentDetailActivity;
import com.bellebex.aide.util.Util;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Post detail (issue 11): the post, its comments and replies, comment, like, collect, share, report and the menus. */
public class PostDetailTest extends PostAppTest {

    /**
     * Returns only once the given text is on screen, so callers pass a text from the part they
     * need loaded, often a comment.
     */
    private Post2DetailActivity openPost(String pid, String shows) {
        Post2DetailActivity a = open(Post2DetailActivity.class, intent(Post2DetailActivity.class).putExtra("pid", pid));
        idleUntil(() -> screenText(a).contains(shows));
        return a;
    }

    /**
     * Shorthand for a store lookup; it returns null when no row matches, which several asserts
     * rely on.
     */
    private JsonObject find(String list, String key, String value) {
        return server.store().find(list, key, value);
    }

    @Test
    public void detailShowsPostCommentsRepliesAndAuthor() {
        loginAs("1001", "13800000000", "123456");
        // Waiting on a comment's text means the comments have loaded; the body asserts that follow
        // have no wait of their own.
        Post2DetailActivity a = openPost("301", "活动不错，已参加！");
        String text = screenText(a);
        assertTrue(text, text.contains("龙城霸业开服活动汇总") && text.contains("综合讨论新服开启，活动一览。"));
        assertTrue(text, text.contains("已有3人点赞") && text.contains("2条评论"));
        // After the screen opens, the store's look field for 301 becomes 21.
        idleUntil(() -> "21".equals(find("posts", "id", "301").get("look").getAsString()));

        // a comment opens its replies, with the post's writer named
        row(a.findViewById(R.id.rv_comment), 0).performClick();
        Intent replies = started(a);
        assertEquals(PostCommentDetailActivity.class.getName(), replies.getComponent().getClassName());
        // The louzhu extra carries the writer's username, 13900000000, the username that belongs
        // to uid 1002 on the avatar check below.
        assertEquals("13900000000", replies.getStringExtra("louzhu"));
        // The replies screen is opened from that same intent to check its reply loads.
        PostCommentDetailActivity d = open(PostCommentDetailActivity.class, replies);
        idleUntil(() -> screenText(d).contains("感谢支持"));

        // the writer's avatar opens the writer's page
        a.findViewById(R.id.iv_user).performClick();
        Intent person = started(a);
        assertEquals(PersonActivity.class.getName(), person.getComponent().getClassName());
        assertEquals("13900000000", person.getStringExtra("username"));
        assertEquals("1002", person.getStringExtra("uid"));
    }

    @Test
    public void commentLikeCollectShareAndReport() {
        loginAs("1001", "13800000000", "123456");
        Post2DetailActivity a = openPost("303", "希望调整一下骑兵强度。");

        a.findViewById(R.id.tv_comment).performClick();
        // dialogWith waits for the dialog holding the send button; type then fills that dialog's
        // et_content.
        Dialog c = dialogWith(R.id.tv_send);
        type(c, "赞同，骑兵太强了");
        c.findViewById(R.id.tv_send).performClick();
        toastIs("评论成功");
        // The new comment is stored under post 303 and the logged-in uid 1001.
        JsonObject comment = find("postcomments", "content", "赞同，骑兵太强了");
        assertEquals("303", comment.get("pid").getAsString());
        assertEquals("1001", comment.get("uid").getAsString());

        a.findViewById(R.id.iv_good).performClick();
        // The like count label goes from none to 1, and a postgoods row for 303 is stored.
        idleUntil(() -> screenText(a).contains("已有1人点赞"));
        assertNotNull(find("postgoods", "post_id", "303"));

        a.findViewById(R.id.ll_collect).performClick();
        idleUntil(() -> find("collects", "tid", "303") != null);
        // A collect is stored as a collects row whose tid is the post id and whose type is "post".
        assertEquals("post", find("collects", "tid", "303").get("type").getAsString());

        a.findViewById(R.id.ll_share).performClick();
        Dialog share = dialogWith(R.id.rv_share);
        assertTrue(share.isShowing());

        a.findViewById(R.id.ll_report).performClick();
        Dialog r = dialogWith(R.id.tv_report);
        type(r, "标题党");
        r.findViewById(R.id.tv_report).performClick();
        idleUntil(() -> find("postreports", "tid", "303") != null);
        // The typed reason is stored as the report's remark under the post's tid.
        assertEquals("标题党", find("postreports", "tid", "303").get("remark").getAsString());
    }

    @Test
    public void emptyCommentOrReasonIsRefusedAndGuestsGoToLogin() {
        loginAs("1001", "13800000000", "123456");
        Post2DetailActivity a = openPost("303", "希望调整一下骑兵强度。");
        // The comment count taken here must not change after the empty send.
        int before = server.store().list("postcomments").size();
        a.findViewById(R.id.tv_comment).performClick();
        Dialog c = dialogWith(R.id.tv_send);
        c.findViewById(R.id.tv_send).performClick();
        toastIs("内容不能为空");
        assertEquals(before, server.store().list("postcomments").size());

        a.findViewById(R.id.ll_report).performClick();
        Dialog r = dialogWith(R.id.tv_report);
        r.findViewById(R.id.tv_report).performClick();
        toastIs("请输入理由");
        // An empty reason is refused and the report dialog stays open for a second try.
        assertTrue(r.isShowing());

        // Clearing the user_info preferences logs the user out for screens opened afterwards; the
        // guest gets no post menu and a comment tap starts LoginActivity.
        context.getSharedPreferences("user_info", 0).edit().clear().commit();
        Post2DetailActivity guest = openPost("303", "希望调整一下骑兵强度。");
        assertEquals(View.GONE, guest.findViewById(R.id.iv_menu).getVisibility());
        guest.findViewById(R.id.tv_comment).performClick();
        assertEquals(LoginActivity.class.getName(), started(guest).getComponent().getClassName());
    }

    @Test
    public void menusOnlyForTheOwnerOrAManager() {
        // a plain user on another's post: no post menu, and the comment menu only reports
        loginAs("1001", "13800000000", "123456");
        Post2DetailActivity a = openPost("301", "活动不错，已参加！");
        // User 1001 did not write post 301, so its post menu button is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.iv_menu).getVisibility());
        row(a.findViewById(R.id.rv_comment), 0).findViewById(R.id.iv_menu).performClick();
        Dialog m = dialogWith(R.id.tv_edit);
        // In a plain user's comment menu delete is hidden, and tv_edit leads to the report dialog.
        assertEquals(View.GONE, m.findViewById(R.id.tv_delete).getVisibility());
        m.findViewById(R.id.tv_edit).performClick();
        Dialog r = dialogWith(R.id.tv_report);
        type(r, "广告");
        r.findViewById(R.id.tv_report).performClick();
        // A comment report is stored under the comment's id, 3101, not the post's.
        idleUntil(() -> find("postreports", "tid", "3101") != null);

        // the writer gets the owner menu: no lock; pin goes to buying it; edit opens the editor
        Post2DetailActivity own = openPost("302", "剑侠情缘新区求组队，一起升级。");
        // 1001 wrote post 302, so the post menu shows, without the lock entry.
        assertEquals(View.VISIBLE, own.findViewById(R.id.iv_menu).getVisibility());
        own.findViewById(R.id.iv_menu).performClick();
        Dialog o = dialogWith(R.id.tv_top);
        assertEquals(View.GONE, o.findViewById(R.id.tv_lock).getVisibility());
        o.findViewById(R.id.tv_top).performClick();
        Intent buy = started(own);
        // For the writer, pin starts PostBuyTopActivity with the post id as tid, not a direct pin.
        assertEquals(PostBuyTopActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("302", buy.getStringExtra("tid"));
        // The menu is opened a second time to reach its edit entry.
        own.findViewById(R.id.iv_menu).performClick();
        dialogWith(R.id.tv_edit).findViewById(R.id.tv_edit).performClick();
        Intent edit = started(own);
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("302", edit.getStringExtra("pid"));
        // Edit starts the editor with the pid and edit set to true, the extras EditPostTest's
        // editAPost uses.
        assertTrue(edit.getBooleanExtra("edit", false));
    }

    @Test
    public void ownerDeletesACommentOnTheirPostAndThePost() {
        // A comment by 1002 on 1001's post 302 is added before the screen opens, so it is row 0
        // and openPost can wait for its text.
        JsonObject c = new JsonObject();
        c.addProperty("id", "3201");
        c.addProperty("post_id", "302");
        c.addProperty("pid", "302");
        c.addProperty("uid", "1002");
        c.addProperty("content", "我也来");
        c.addProperty("createtime", "2024-05-21 12:00");
        c.addProperty("lou", "1");
        server.store().list("postcomments").add(c);
        loginAs("1001", "13800000000", "123456");
        Post2DetailActivity a = openPost("302", "我也来");

        row(a.findViewById(R.id.rv_comment), 0).findViewById(R.id.iv_menu).performClick();
        dialogWith(R.id.tv_delete).findViewById(R.id.tv_delete).performClick();
        // A delete goes through a confirm dialog before the store row is removed.
        dialogWith(R.id.tv_confirm).findViewById(R.id.tv_confirm).performClick();
        toastIs("删除成功");
        assertNull(find("postcomments", "id", "3201"));
        idleUntil(() -> !screenText(a).contains("我也来"));

        a.findViewById(R.id.iv_menu).performClick();
        dialogWith(R.id.tv_delete).findViewById(R.id.tv_delete).performClick();
        dialogWith(R.id.tv_confirm).findViewById(R.id.tv_confirm).performClick();
        idleUntil(a::isFinishing);
        // Deleting the post itself finishes the screen with result code 7856, the same code a
        // successful send in the editor sets.
        assertEquals(7856, shadowOf(a).getResultCode());
        assertNull(find("posts", "id", "302"));
    }

    @Test
    public void managerLocksPinsAndDeletesAnothersPost() {
        loginAs("1002", "13900000000", "654321");
        // The saved permission flags let the manager menu show on 1002's view of 1001's post.
        Util.savePermissions(context, "1", "1", "1", "1");
        Post2DetailActivity a = openPost("302", "剑侠情缘新区求组队，一起升级。");
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_menu).getVisibility());

        a.findViewById(R.id.iv_menu).performClick();
        Dialog m = dialogWith(R.id.tv_lock);
        // Both the lock and the pin labels are read from the dialog's whole view tree.
        assertTrue(texts(m.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("锁定主题", "置顶主题")));
        m.findViewById(R.id.tv_lock).performClick();
        Dialog reason = dialogWith(R.id.tv_report);
        type(reason, "违规");
        reason.findViewById(R.id.tv_report).performClick();
        toastIs("锁定成功");
        // Locking takes a reason and stores lock as "1" on the post.
        assertEquals("1", find("posts", "id", "302").get("lock").getAsString());
        // a locked post takes no reply
        a.findViewById(R.id.tv_comment).performClick();
        toastIs("该帖子已被锁定，无法回复");

        a.findViewById(R.id.iv_menu).performClick();
        Dialog m2 = dialogWith(R.id.tv_top);
        // Once locked, the same menu offers unlock in place of lock.
        assertTrue(texts(m2.getWindow().getDecorView()).contains("解锁主题"));
        // For a manager, pin sets top directly, with no purchase screen.
        m2.findViewById(R.id.tv_top).performClick();
        toastIs("置顶成功");
        assertEquals("1", find("posts", "id", "302").get("top").getAsString());

        deleteWithReason(a.findViewById(R.id.iv_menu));
        idleUntil(a::isFinishing);
        assertNull(find("posts", "id", "302"));
    }

    @Test
    public void managerDeletesACommentWithAReason() {
        loginAs("1002", "13900000000", "654321");
        Util.savePermissions(context, "1", "1", "1", "1");
        Post2DetailActivity a = openPost("301", "活动不错，已参加！");
        RecyclerView rv = a.findViewById(R.id.rv_comment);
        // a delete that the server refuses keeps the row
        JsonObject manager = find("users", "id", "1002");
        // With the store's delete_post for 1002 at "0" the delete is refused, though
        // savePermissions gave the app all four flags; the row stays in the list and on screen.
        manager.addProperty("delete_post", "0");
        deleteWithReason(row(rv, 0).findViewById(R.id.iv_menu));
        toastIs("你没有该权限");
        assertEquals(1, ((com.chad.library.adapter.base.BaseQuickAdapter) rv.getAdapter()).getData().size());
        assertTrue(screenText(a).contains("活动不错，已参加！"));

        manager.addProperty("delete_post", "1");
        deleteWithReason(row(rv, 0).findViewById(R.id.iv_menu));
        toastIs("删除成功");
        assertNull(find("postcomments", "id", "3101"));
        assertNull(find("postcomments", "id", "3102"));
        // The allowed delete removes 3101 and 3102 from the store and empties the adapter.
        assertEquals(0, ((com.chad.library.adapter.base.BaseQuickAdapter) rv.getAdapter()).getData().size());
    }

    @Test
    public void beforeThePostHasLoadedItsButtonsAndCommentsWait() {
        loginAs("1002", "13900000000", "654321");
        Util.savePermissions(context, "1", "1", "1", "1");
        // Only the post request fails; the comment list still loads, which is what openPost waits
        // for.
        failNext("Commentsv2/commentsinfo");
        Post2DetailActivity a = openPost("301", "活动不错，已参加！");
        // Every button is tapped while no post is loaded, then a comment row's menu and the row
        // itself.
        for (int id : new int[]{R.id.iv_menu, R.id.iv_user, R.id.iv_good, R.id.ll_share, R.id.tv_comment, R.id.ll_collect, R.id.ll_report}) {
            a.findViewById(id).performClick();
        }
        RecyclerView rv = a.findViewById(R.id.rv_comment);
        row(rv, 0).findViewById(R.id.iv_menu).performClick();
        row(rv, 0).performClick();
        // Lets pending work run once before checking that no screen was started and no dialog
        // shown.
        idleUntil(() -> true);
        assertNull(started(a));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aFailedCommentPageIsAskedAgainAndAFailedRefreshShowsNoOldComments() throws Exception {
        // Eleven comments fill page 1 with ten, so the eleventh is on page 2, the page failPage
        // makes fail.
        addComments("303", 11);
        loginAs("1001", "13800000000", "123456");
        failPage("Commentsv2/listscomments", 2);
        Post2DetailActivity a = openPost("303", "评论1");
        RecyclerView rv = a.findViewById(R.id.rv_comment);
        idleUntil(() -> adapter(rv).getData().size() == 10);
        // The failed page is fetched again, bringing the list to 11.
        retryThePage(rv, 11);
        rv.scrollToPosition(10);
        idleUntil(() -> texts(rv).contains("评论11"));

        rv.scrollToPosition(0);
        idleUntil(() -> texts(rv).contains("评论1"));
        SwipeRefreshLayout refresh = a.findViewById(R.id.refresh);
        // The refresh's reply fails; the list must then hold none of the old comments.
        failNext("Commentsv2/listscomments");
        pullToRefresh(refresh);
        idleUntil(() -> !refresh.isRefreshing());
        idleUntil(() -> !texts(rv).contains("评论1"));
    }

    /** A manager's delete from the menu button, with a reason. */
    private void deleteWithReason(View menu) {
        // Opens the menu, picks delete, then fills and sends the reason dialog, which uses
        // tv_report as its button.
        menu.performClick();
        dialogWith(R.id.tv_delete).findViewById(R.id.tv_delete).performClick();
        Dialog why = dialogWith(R.id.tv_report);
        type(why, "灌水");
        why.findViewById(R.id.tv_report).performClick();
    }
}
