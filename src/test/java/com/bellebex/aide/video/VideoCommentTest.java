/*
 * Drives the video comment panel through the UI and checks both the screen and the JSON rows in
 * the server's store. panel() logs in as 1001, makes 401 the target video and opens its panel;
 * each test then acts on the rows. write() opens whichever comment box is clicked, types, sends
 * and returns the toast, and the feed and search tests use it too. The paging tests add 11
 * comments or replies, so a first page of 10 leaves 2 for page 2. They then check that ids never
 * repeat after a further scroll or a failed request.
 */
package com.bellebex.aide.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bellebex.aide.MyApplication;
import com.bellebex.aide.R;
import com.bellebex.aide.domain.VideoCommentResult;
import com.bellebex.aide.ui.activity.VideoCommentDetailActivity;
import com.bellebex.aide.ui.activity.VideoListActivity;
import com.bellebex.aide.ui.adapter.VideoCommentAdapter;
import com.bellebex.aide.ui.fragment.VideoFragment;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

/** Video comments (issue 12): the panel, liking a comment, its replies, writing a comment. */
public class VideoCommentTest extends VideoTestBase {

    /**
     * Activity opened by panel(). Tests pass it to started() to read the intent it launches when a
     * comment row is tapped; it stays null until panel() runs.
     */
    private VideoListActivity a;

    /** The feed opened on video 401 (one comment, which has one reply) with its comment panel open. */
    private View panel() {
        loginAs("1001", "13800000000", "123456");
        // Makes 401 the target video so the feed puts it first. The base class sets it back to "0"
        // after each test, so it does not carry into other tests.
        MyApplication.videoId = "401";
        a = open(VideoListActivity.class, intent(VideoListActivity.class));
        View page = fragment(a, VideoFragment.class).getView();
        RecyclerView rv = feed(page);
        // Tapping the comment count on the first row, which is video 401, opens the panel;
        // cl_comment must be visible afterwards.
        row(rv, 0).findViewById(R.id.tv_comment).performClick();
        RecyclerView comments = page.findViewById(R.id.rv_comment);
        // Waits for the first comment row to be bound, not just for the adapter to hold data, so
        // callers can read its itemView at once.
        idleUntil(() -> comments.findViewHolderForAdapterPosition(0) != null);
        assertEquals(View.VISIBLE, page.findViewById(R.id.cl_comment).getVisibility());
        return page;
    }

    /** Opens the comment box of the page, types the text and sends it; returns the toast. */
    static String write(View box, String text) {
        box.performClick();
        // The comment box is a Dialog; waiting until it is the latest dialog and showing keeps the
        // lookups below off an earlier dialog or null.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_content)).setText(text);
        return clickForToast(d.findViewById(R.id.tv_send));
    }

    /** Comments and replies on the video in the store. */
    private int comments(String videoId) {
        // Counts every stored row with this video_id, top-level or reply. For 401 the seed gives
        // 2: one comment and one reply.
        return server.store().filter("videocomments", "video_id", videoId).size();
    }

    @Test
    public void panelListsCommentsThatCanBeLikedAndOpenTheirReplies() {
        View page = panel();
        RecyclerView comments = page.findViewById(R.id.rv_comment);
        View first = comments.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(texts(first).contains("攻城太精彩了"));
        // The reply's text shows inside its comment's row; the row's texts are the failure
        // message, so a failure shows what was there.
        assertTrue(texts(first).toString(), texts(first).toString().contains("谢谢观看"));

        TextView good = first.findViewById(R.id.tv_good);
        assertEquals("点赞成功", clickForToast(good));
        // Re-reads the row by position on each poll because the adapter may rebind or replace the
        // holder after the like; it waits for the count to read "1".
        idleUntil(() -> "1".equals(((TextView) comments.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_good)).getText().toString()));
        // Exactly one like row, keyed by 4101, the seed comment's id.
        assertEquals(1, server.store().filter("videocommentgoods", "comment_id", "4101").size());

        comments.findViewHolderForAdapterPosition(0).itemView.performClick();
        // started(a) returns the intent the row tap launched; the detail screen learns the video
        // through the vid extra.
        Intent detail = started(a);
        assertEquals(VideoCommentDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("401", detail.getStringExtra("vid"));
        // The detail activity is then opened from that same intent, as the system would open it.
        VideoCommentDetailActivity d = open(VideoCommentDetailActivity.class, detail);
        idleUntil(() -> screenText(d).contains("谢谢观看"));
        assertTrue(screenText(d).contains("攻城太精彩了"));

        // Here the send box is the detail screen's bottom bar, so the same write() sends a reply,
        // and the toast differs from a top-level comment's.
        assertEquals("回复成功", write(d.findViewById(R.id.bottom), "同感"));
        // Index 1 because the seed reply to 4101 comes first in the store. The new reply follows
        // it and carries the video id as well as the parent.
        JsonElement reply = server.store().filter("videocomments", "pid", "4101").get(1);
        assertEquals("同感", reply.getAsJsonObject().get("content").getAsString());
        assertEquals("401", reply.getAsJsonObject().get("video_id").getAsString());
    }

    @Test
    public void commentPagesFollowEachOtherWithoutRepeats() {
        // Eleven top-level comments (pid 0) on 401, with ids 9001 to 9011. With the seed comment
        // that makes 12: page 1 holds 10 and page 2 holds 2.
        for (int i = 1; i <= 11; i++) {
            JsonObject c = new JsonObject();
            c.addProperty("id", String.valueOf(9000 + i));
            c.addProperty("video_id", "401");
            c.addProperty("pid", "0");
            c.addProperty("uid", "1002");
            c.addProperty("content", "评论" + i);
            server.store().list("videocomments").add(c);
        }
        RecyclerView rv = panel().findViewById(R.id.rv_comment);
        VideoCommentAdapter adapter = (VideoCommentAdapter) rv.getAdapter();
        // Waits for exactly the first page of 10 before scrolling, so only the scroll asks for
        // page 2.
        idleUntil(() -> adapter.getData().size() == 10);
        // scrolling to the end asks for page 2, which ends the list
        rv.scrollToPosition(adapter.getItemCount() - 1);
        idleUntil(() -> adapter.getData().size() >= 12);
        // A second scroll to the end after the last page. The idle lets any request it starts
        // finish, so a page added again would show in the checks below.
        rv.scrollToPosition(adapter.getItemCount() - 1);
        idleUntil(() -> true);
        Set<String> ids = new HashSet<>();
        for (VideoCommentResult.CBean.ListsBean c : adapter.getData()) {
            ids.add(c.getId());
        }
        assertEquals(12, adapter.getData().size());
        // Both the list size and the distinct ids must be 12. A page added twice would make the
        // list longer than the set of its ids.
        assertEquals(12, ids.size());
    }

    @Test
    public void aWrittenCommentShowsInTheListAndTheCounts() {
        View page = panel();
        // ll_comment is the panel's own box, so this is a top-level comment on 401.
        assertEquals("评论成功", write(page.findViewById(R.id.ll_comment), "好看"));
        // The 2 seed rows plus the new comment.
        assertEquals(3, comments("401"));
        RecyclerView comments = page.findViewById(R.id.rv_comment);
        // The new comment is expected at the top, so position 0 is polled until it is bound with
        // that text.
        idleUntil(() -> comments.findViewHolderForAdapterPosition(0) != null
                && texts(comments.findViewHolderForAdapterPosition(0).itemView).contains("好看"));
        // The heading counts top-level comments only: the seed comment and the new one, without
        // the seed reply.
        assertEquals("全部评论（2）", ((TextView) page.findViewById(R.id.tv_num_comments)).getText().toString());
        RecyclerView rv = page.findViewById(R.id.rv_video);
        // The feed row's comment count follows, going from 1 to 2.
        assertEquals("2", ((TextView) row(rv, 0).findViewById(R.id.tv_comment)).getText().toString());
    }

    @Test
    public void anEmptyCommentIsRefused() {
        View page = panel();
        // The empty text is refused with a toast. The store still holds only the 2 seed rows, and
        // the row's count stays at 1.
        assertEquals("评论内容不能为空", write(page.findViewById(R.id.ll_comment), ""));
        assertEquals(2, comments("401"));
        RecyclerView rv = page.findViewById(R.id.rv_video);
        assertEquals("1", ((TextView) row(rv, 0).findViewById(R.id.tv_comment)).getText().toString());
    }

    /** Adds n comments on video 401, or replies to comment pid, as ids 9001, 9002, ... */
    private void addComments(int n, String pid) {
        // Ids restart at 9001 on every call, so two calls in one test would store duplicate ids.
        // pid "0" adds top-level comments; a comment id adds replies to it.
        for (int i = 1; i <= n; i++) {
            JsonObject c = new JsonObject();
            c.addProperty("id", String.valueOf(9000 + i));
            c.addProperty("video_id", "401");
            c.addProperty("pid", pid);
            c.addProperty("uid", "1002");
            c.addProperty("content", "评论" + i);
            server.store().list("videocomments").add(c);
        }
    }

    /**
     * A Set drops repeats, so a size below adapter.getData().size() means some comment showed
     * twice.
     */
    private static Set<String> ids(VideoCommentAdapter adapter) {
        Set<String> ids = new HashSet<>();
        for (VideoCommentResult.CBean.ListsBean c : adapter.getData()) {
            ids.add(c.getId());
        }
        return ids;
    }

    @Test
    public void aFailedCommentPageIsAskedForAgain() {
        // With the seed comment the list has 12 top-level comments, and the first page brings 10.
        addComments(11, "0");
        RecyclerView rv = panel().findViewById(R.id.rv_comment);
        VideoCommentAdapter adapter = (VideoCommentAdapter) rv.getAdapter();
        idleUntil(() -> adapter.getData().size() == 10);
        // The next commentslists request fails, and the list must ask for page 2 again rather than
        // stop there.
        failNext("videov2/commentslists");
        retryAtTheEnd(rv);
        idleUntil(() -> adapter.getData().size() >= 12);
        // 12 distinct ids means the retried page 2 was added once and no row of page 1 came back.
        assertEquals(12, ids(adapter).size());
    }

    @Test
    public void aFailedReplyPageIsAskedForAgain() {
        // 11 replies to 4101 plus the seed reply make 12, so the detail list pages as 10 and 2.
        addComments(11, "4101");
        RecyclerView comments = panel().findViewById(R.id.rv_comment);
        comments.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Opens the detail screen from the intent that the panel's row tap launched.
        VideoCommentDetailActivity d = open(VideoCommentDetailActivity.class, started(a));
        RecyclerView rv = d.findViewById(R.id.rv);
        // The replies adapter is read through BaseQuickAdapter with wildcards, so each item is
        // cast to ListsBean below.
        BaseQuickAdapter<?, ?> replies = (BaseQuickAdapter<?, ?>) rv.getAdapter();
        idleUntil(() -> replies.getData().size() == 10);
        // Replies load through their own path, listscomments, so failing it leaves the comment
        // list's path alone.
        failNext("videov2/listscomments");
        retryAtTheEnd(rv);
        idleUntil(() -> replies.getData().size() >= 12);
        Set<String> ids = new HashSet<>();
        for (Object c : replies.getData()) {
            ids.add(((VideoCommentResult.CBean.ListsBean) c).getId());
        }
        assertEquals(12, ids.size());
    }
}
