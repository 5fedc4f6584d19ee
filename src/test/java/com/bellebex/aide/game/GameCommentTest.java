/*
 * Tests the comments tab of a game's detail screen and the screens it leads to, on the tall screen
 * and with the openGame helper from GameAppTest. Comments live in the server store's gamecomments
 * list and votes in gamevotes. Tests either seed comments themselves or rely on rows already in
 * the store, such as comment 1101 on game 101, its reply and its like by user 1001. commentList
 * selects the fourth tab and digs the list out of the pager's fragment, so it needs an opened
 * detail screen. row() and text() then read rows by position, and failNext with retryThePage
 * covers a dropped page request.
 */
package com.bellebex.aide.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bellebex.aide.R;
import com.bellebex.aide.ui.CommentSendActivity;
import com.bellebex.aide.ui.activity.GameCommentDetailActivity;
import com.bellebex.aide.ui.activity.GameDetailActivity;
import com.bellebex.aide.ui.activity.LoginActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.donkingliang.imageselector.ImageSelectorActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** Game comments (issue 8): the paged list, likes and downvotes, writing one with photos, a comment's replies. */
public class GameCommentTest extends GameAppTest {

    /**
     * Selects the comments tab first, then takes the pager fragment at index 3 and finds the
     * comment list inside its view.
     */
    private RecyclerView commentList(GameDetailActivity a) {
        tab(a, R.id.rad4);
        ViewPager pager = a.findViewById(R.id.viewpager);
        return ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(3).getView().findViewById(R.id.fragment_comments);
    }

    private static String text(View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }

    /** Comments 评论1 to 评论12 on game 103, 评论12 the newest: a full first page of 10 and a second of 2. */
    private void twelveCommentsOnGame103() {
        // Ids run from 9001 to 9012 and creation minutes from 11 to 22, so 评论12 is the newest. pid
        // "0" marks a top-level comment, whereas the reply in the last test stores its parent's id
        // there.
        for (int i = 1; i <= 12; i++) {
            JsonObject c = new JsonObject();
            c.addProperty("id", String.valueOf(9000 + i));
            c.addProperty("gid", "103");
            c.addProperty("uid", "1002");
            c.addProperty("pid", "0");
            c.addProperty("content", "评论" + i);
            c.addProperty("createtime", "2024-05-22 10:" + (10 + i));
            c.add("pic", new JsonArray());
            server.store().list("gamecomments").add(c);
        }
    }

    @Test
    public void listLoadsPageByPage() {
        twelveCommentsOnGame103();
        GameDetailActivity a = openGame("103", "群雄逐鹿");
        RecyclerView rv = commentList(a);
        // The first page is newest first: 10 rows with 评论12 at row 0.
        idleUntil(() -> screenText(a).contains("评论12"));
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) rv.getAdapter();
        assertEquals(10, adapter.getData().size());
        assertEquals("评论12", text(row(rv, 0), R.id.content));

        // scrolling to the end asks for page 2, which ends the list
        rv.scrollToPosition(adapter.getItemCount() - 1);
        idleUntil(() -> adapter.getData().size() == 12);
        rv.scrollToPosition(adapter.getItemCount() - 1);
        idleUntil(() -> true);
        assertEquals(12, adapter.getData().size());
        assertEquals("评论1", text(row(rv, 11), R.id.content));
    }

    @Test
    public void aFailedPageIsAskedAgainFromTheFooter() {
        twelveCommentsOnGame103();
        GameDetailActivity a = openGame("103", "群雄逐鹿");
        RecyclerView rv = commentList(a);
        idleUntil(() -> screenText(a).contains("评论12"));

        // Drops the page-2 request; retryThePage then expects 12 rows once the footer is tapped.
        failNext("Commentsgame2/get");
        retryThePage(rv, 12);
        // Scrolls to row 11 so that it is bound before its text is read.
        rv.scrollToPosition(11);
        assertEquals("评论1", text(row(rv, 11), R.id.content));
    }

    @Test
    public void eachGamesCommentsKeepTheirGame() {
        // Opening game 102 after 101 must not change the first screen: a click on one of its
        // comment rows still carries gid 101.
        GameDetailActivity first = openGame("101", "经典传奇");
        openGame("102", "御剑江湖");
        RecyclerView rv = commentList(first);
        row(rv, 1).performClick();
        assertEquals("101", started(first).getStringExtra("gid"));
    }

    @Test
    public void commentPhotosHaveARealSize() {
        GameDetailActivity a = openGame("101", "经典传奇");
        RecyclerView rv = commentList(a);
        idleUntil(() -> screenText(a).contains("画面不错，打宝很爽！"));
        // Takes the first photo in row 1's nested image list. A size of match_parent (-1) or
        // wrap_content (-2) fails the check, and the message prints the width and height.
        View photo = row(row(rv, 1).findViewById(R.id.list_image), 0).findViewById(R.id.image);
        assertTrue(photo.getLayoutParams().width + "x" + photo.getLayoutParams().height,
                photo.getLayoutParams().width > 0 && photo.getLayoutParams().height > 0);
    }

    @Test
    public void likeAndDislikeChangeTheCounts() {
        loginAs("1001", "13800000000", "123456");
        GameDetailActivity a = openGame("101", "经典传奇");
        RecyclerView rv = commentList(a);
        idleUntil(() -> screenText(a).contains("新区人多吗？"));
        // Row 0 is comment 1103, 新区人多吗？, with no likes yet.
        View row = row(rv, 0);
        assertEquals("新区人多吗？", text(row, R.id.content));
        assertEquals("0", text(row, R.id.good_numer));

        // A like is a toggle: the first tap raises the count to 1 and the second brings it back to
        // 0.
        row.findViewById(R.id.good_image).performClick();
        toastIs("点赞成功");
        assertEquals("1", text(row(rv, 0), R.id.good_numer));
        row(rv, 0).findViewById(R.id.good_image).performClick();
        toastIs("已取消点赞");
        assertEquals("0", text(row(rv, 0), R.id.good_numer));

        // After the downvote, the store holds exactly one vote for comment 1103 and it is of kind
        // bad, so the like that was taken back left no record.
        row(rv, 0).findViewById(R.id.bad_image).performClick();
        toastIs("踩成功");
        assertEquals("1", text(row(rv, 0), R.id.bad_numer));
        assertEquals("[{\"uid\":\"1001\",\"cid\":\"1103\",\"kind\":\"bad\"}]",
                server.store().filter("gamevotes", "cid", "1103").toString());

        // the seed's comment 1101 is already liked by this user: a tap takes the like back
        View liked = row(rv, 1);
        assertEquals("1", text(liked, R.id.good_numer));
        // Tapping an already-liked comment takes the like back, and its count drops from 1 to 0.
        liked.findViewById(R.id.good_image).performClick();
        toastIs("已取消点赞");
        assertEquals("0", text(row(rv, 1), R.id.good_numer));
    }

    @Test
    public void loggedOutLikeOpensTheLoginScreen() {
        GameDetailActivity a = openGame("101", "经典传奇");
        RecyclerView rv = commentList(a);
        // When logged out, both the like and the downvote buttons open the login screen and write
        // nothing, so gamevotes keeps its single row.
        row(rv, 0).findViewById(R.id.good_image).performClick();
        assertEquals(LoginActivity.class.getName(), started(a).getComponent().getClassName());
        row(rv, 0).findViewById(R.id.bad_image).performClick();
        assertEquals(LoginActivity.class.getName(), started(a).getComponent().getClassName());
        assertEquals(1, server.store().list("gamevotes").size());
    }

    @Test
    public void writeACommentWithPhotosThenSeeItInTheList() throws Exception {
        loginAs("1001", "13800000000", "123456");
        GameDetailActivity a = openGame("101", "经典传奇");
        tab(a, R.id.rad4);
        // The comment button records a start of the send screen, which shows the game name 龙城霸业.
        a.findViewById(R.id.gamedetail_iv_comment).performClick();
        CommentSendActivity send = open(CommentSendActivity.class, started(a));
        assertTrue(screenText(send).contains("龙城霸业"));
        RecyclerView photos = send.findViewById(R.id.phone_list);

        // the add tile opens the image selector for up to 9 photos
        row(photos, 0).findViewById(R.id.image_photo).performClick();
        Intent pick = started(send);
        assertEquals(ImageSelectorActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(9, pick.getIntExtra("max_select_count", 0));
        ArrayList<String> chosen = new ArrayList<>();
        // Each of the nine files holds slightly different bytes under its own name, so every path
        // is a separate real file.
        for (int i = 0; i < 9; i++) {
            File f = new File(context.getCacheDir(), "shot" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', (byte) i});
            }
            chosen.add(f.getAbsolutePath());
        }
        shadowOf(send).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", chosen));
        // Nine photos fill every slot, so no add tile is shown and the count is exactly 9.
        idleUntil(() -> photos.getAdapter().getItemCount() == 9);

        // with 9 photos there is no add tile; removing one brings it back
        row(photos, 8).findViewById(R.id.image_delete).performClick();
        // After one photo is removed the count is still 9: eight photos plus the add tile at
        // position 8.
        idleUntil(() -> photos.getAdapter().getItemCount() == 9);
        row(photos, 8).findViewById(R.id.image_photo).performClick();
        // The selector now allows 1 more photo, which is the limit of 9 minus the 8 photos kept.
        assertEquals(1, started(send).getIntExtra("max_select_count", 0));

        ((EditText) send.findViewById(R.id.edit_test)).setText("八张图，好玩");
        // Sending must show 评论成功 and close the send screen.
        send.findViewById(R.id.send_image).performClick();
        toastIs("评论成功");
        assertTrue(send.isFinishing());
        JsonObject mine = null;
        // Keeps the last stored comment with this content. If none matches, mine stays null and
        // the next line throws.
        for (com.google.gson.JsonElement e : server.store().filter("gamecomments", "content", "八张图，好玩")) {
            mine = e.getAsJsonObject();
        }
        assertEquals("101", mine.get("gid").getAsString());
        assertEquals("1001", mine.get("uid").getAsString());
        // Eight pictures are stored, so the photo removed before sending was not uploaded.
        assertEquals(8, mine.getAsJsonArray("pic").size());

        // the game's comment list shows it first
        GameDetailActivity again = openGame("101", "经典传奇");
        RecyclerView rv = commentList(again);
        idleUntil(() -> screenText(again).contains("八张图，好玩"));
        assertEquals("八张图，好玩", text(row(rv, 0), R.id.content));
    }

    @Test
    public void anEmptyCommentIsRefused() {
        loginAs("1001", "13800000000", "123456");
        CommentSendActivity send = open(CommentSendActivity.class,
                intent(CommentSendActivity.class).putExtra("gid", "101").putExtra("gamename", "龙城霸业"));
        int before = server.store().list("gamecomments").size();
        send.findViewById(R.id.send_image).performClick();
        // The toast is read straight after the click, before any idling, and must read 评论内容.
        assertEquals("评论内容", ShadowToast.getTextOfLatestToast());
        // After pending work has run, no comment has been added and the send screen is still open.
        idleUntil(() -> true);
        assertEquals(before, server.store().list("gamecomments").size());
        assertTrue(!send.isFinishing());
    }

    @Test
    public void aCommentsRepliesAndAReplyToIt() {
        loginAs("1001", "13800000000", "123456");
        GameDetailActivity a = openGame("101", "经典传奇");
        RecyclerView rv = commentList(a);
        idleUntil(() -> screenText(a).contains("画面不错，打宝很爽！"));
        // Row 1 is comment 1101, and clicking it must open its detail screen.
        row(rv, 1).performClick();
        Intent open = started(a);
        assertEquals(GameCommentDetailActivity.class.getName(), open.getComponent().getClassName());
        GameCommentDetailActivity detail = open(GameCommentDetailActivity.class, open);
        // The detail screen must show the existing reply 同感，一起玩 together with the parent comment.
        idleUntil(() -> screenText(detail).contains("同感，一起玩"));
        assertTrue(screenText(detail).contains("画面不错，打宝很爽！"));

        detail.findViewById(R.id.bottom).performClick();
        // The reply dialog appears asynchronously, so the test waits until the latest dialog
        // exists and is showing.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_content)).setText("我也来");
        dialog.findViewById(R.id.tv_send).performClick();
        toastIs("回复成功");
        idleUntil(() -> screenText(detail).contains("我也来"));
        // The stored reply has pid 1101, which links it to the parent comment, and uid 1001 for
        // the logged-in user.
        JsonObject reply = server.store().find("gamecomments", "content", "我也来");
        assertEquals("1101", reply.get("pid").getAsString());
        assertEquals("1001", reply.get("uid").getAsString());
    }
}
