/*
 * Drives the post editor against the in-process test server: each test opens EditActivity, works
 * its views, then reads the server's store to check what was saved, or that nothing was. The first
 * test walks the whole write path (topic row, image picker result, friend dialog, title and
 * content, send) and then checks the stored post, its upload record and the messages to both
 * friends. Other tests load an existing post through the pid extra with the edit flag, make the
 * photo upload fail, ask to edit a pid that has no post, and trip each check that refuses a send.
 * Every test logs in first except the refusal test, whose last send needs there to be no login.
 */
package com.bellebex.aide.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.bellebex.aide.R;
import com.bellebex.aide.ui.activity.EditActivity;
import com.bellebex.aide.ui.activity.PostActivity;
import com.donkingliang.imageselector.ImageSelectorActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/** Writing and editing a post (issue 11): topic, photos, @friends; the new post in my posts. */
public class EditPostTest extends PostAppTest {

    /**
     * Finds a stored post by its title field; aFailedPhotoUploadIsShownAndPostsNothing expects
     * null when no post has that title.
     */
    private JsonObject post(String title) {
        return server.store().find("posts", "title", title);
    }

    @Test
    public void writeAPostWithATopicAPhotoAndTwoFriends() throws Exception {
        // a second friend of 1001's, so two are @-ed
        JsonObject u = new JsonObject();
        // User 1003 and a follow row linking 1003 and 1001 go into the store before login, so 1001
        // has a second friend to pick; the message check at the end expects both usernames,
        // 13900000000 and 13700000003.
        u.addProperty("id", "1003");
        u.addProperty("username", "13700000003");
        u.addProperty("phone", "13700000003");
        u.addProperty("nicename", "路人甲");
        server.store().list("users").add(u);
        JsonObject f = new JsonObject();
        f.addProperty("uid", "1003");
        f.addProperty("touid", "1001");
        server.store().list("follows").add(f);
        loginAs("1001", "13800000000", "123456");

        EditActivity a = open(EditActivity.class, intent(EditActivity.class));
        // The topics arrive asynchronously; waiting for a known topic name ensures row 1 exists
        // before it is clicked.
        idleUntil(() -> screenText(a).contains("攻略心得"));
        // Row 1 is the topic with id 2, which the topicid assert on the saved post checks later.
        row(a.findViewById(R.id.rv_topic), 1).performClick();
        assertEquals("攻略心得", text(a, R.id.tv_topic));

        a.findViewById(R.id.iv_pic).performClick();
        Intent pick = started(a);
        assertEquals(ImageSelectorActivity.class.getName(), pick.getComponent().getClassName());
        // The picker must be asked for at most 9 images; the default of 0 makes a missing extra
        // fail the assert.
        assertEquals(9, pick.getIntExtra("max_select_count", 0));
        File png = new File(context.getCacheDir(), "shot.png");
        // A real 40 by 30 PNG is written so the upload has a file to read; its width of 40 is
        // checked on the upload record later.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(png.getAbsolutePath());
        // The picked path goes back as the picker's result, a string list under select_result; the
        // photo list then holds exactly one item.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", chosen));
        assertEquals(1, ((RecyclerView) a.findViewById(R.id.rv_photo)).getAdapter().getItemCount());

        // the friends come with a reply of their own; a tap before it only says there are none yet
        idleUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Polling ends only when the latest dialog is showing and holds tv_confirm, which
            // marks the friend picker; until then each poll taps the @ button again.
            if (d != null && d.isShowing() && d.findViewById(R.id.tv_confirm) != null) return true;
            a.findViewById(R.id.iv_at).performClick();
            return false;
        });
        Dialog friends = ShadowDialog.getLatestDialog();
        RecyclerView rv = friends.findViewById(R.id.rv);
        row(rv, 0).performClick();
        row(rv, 1).performClick();
        friends.findViewById(R.id.tv_confirm).performClick();
        // Picking rows 0 and 1 and confirming makes the @ count read 2.
        assertEquals("2", text(a, R.id.tv_at));

        type(a, R.id.et_title, "新人报到");
        type(a, R.id.et_content, "大家好，我是新来的。");
        a.findViewById(R.id.tv_send).performClick();
        toastIs("发布成功");
        assertTrue(a.isFinishing());
        // A successful send finishes the editor with result code 7856.
        assertEquals(7856, shadowOf(a).getResultCode());

        JsonObject p = post("新人报到");
        // Topic id 2 comes from row 1 of the topic list; the uid is the logged-in 1001.
        assertEquals("2", p.get("topicid").getAsString());
        assertEquals("1001", p.get("uid").getAsString());
        // The first picture's url must match an upload record, which ties the post to the file
        // sent, and that record keeps the image's width of 40.
        String url = p.getAsJsonArray("pic").get(0).getAsJsonObject().get("url").getAsString();
        assertNotNull(server.store().find("uploads", "url", url));
        assertEquals(40, server.store().find("uploads", "url", url).get("width").getAsInt());
        // both friends are told
        for (String name : new String[]{"13900000000", "13700000003"}) {
            boolean told = false;
            for (JsonElement m : server.store().filter("messages", "username", name)) {
                // told is ORed over every message for the username, so one message holding the @
                // text is enough; the username is the failure message, so a failure names the
                // friend who was missed.
                told |= m.getAsJsonObject().get("content").getAsString().contains("@了你");
            }
            assertTrue(name, told);
        }

        PostActivity mine = open(PostActivity.class, intent(PostActivity.class));
        // The new post must also show in my posts.
        idleUntil(() -> screenText(mine).contains("新人报到"));
    }

    @Test
    public void editAPost() {
        loginAs("1001", "13800000000", "123456");
        // Post 302 is loaded because the extras carry pid 302 and edit set to true; the test waits
        // for the loaded title to fill the field before changing the content.
        EditActivity a = open(EditActivity.class, intent(EditActivity.class).putExtra("pid", "302").putExtra("edit", true));
        idleUntil(() -> "求组队".equals(text(a, R.id.et_title)));
        assertEquals("综合讨论", text(a, R.id.tv_topic));
        type(a, R.id.et_content, "剑侠情缘新区求组队，晚上八点。");
        a.findViewById(R.id.tv_send).performClick();
        toastIs("修改成功");
        // Only the content changes; the post keeps its title and topic id 1, the topic the form
        // showed on load.
        assertEquals("剑侠情缘新区求组队，晚上八点。", post("求组队").get("content").getAsString());
        assertEquals("1", post("求组队").get("topicid").getAsString());
    }

    @Test
    public void aFailedPhotoUploadIsShownAndPostsNothing() throws Exception {
        loginAs("1001", "13800000000", "123456");
        EditActivity a = open(EditActivity.class, intent(EditActivity.class));
        a.findViewById(R.id.iv_pic).performClick();
        File png = new File(context.getCacheDir(), "shot.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(png.getAbsolutePath());
        shadowOf(a).receiveResult(started(a), Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", chosen));
        type(a, R.id.et_title, "新人报到");
        type(a, R.id.et_content, "大家好，我是新来的。");
        // Only the next upload call fails; the send then stops: the toast shows, the editor stays
        // open and no post with the title exists.
        failNext("file/uploadtransaction");
        a.findViewById(R.id.tv_send).performClick();
        toastIs("图片上传失败");
        assertFalse(a.isFinishing());
        assertNull(post("新人报到"));
    }

    @Test
    public void editingAPostThatIsGoneLeavesTheFormToFill() {
        loginAs("1001", "13800000000", "123456");
        java.util.concurrent.atomic.AtomicInteger asked = new java.util.concurrent.atomic.AtomicInteger();
        server.Backend.Handler real = server.handler("Commentsv2/commentsinfo");
        // The real comments-info handler is wrapped to count lookups while still answering them.
        server.on("Commentsv2/commentsinfo", req -> {
            asked.incrementAndGet();
            return real.handle(req);
        });
        EditActivity a = open(EditActivity.class, intent(EditActivity.class).putExtra("pid", "999").putExtra("edit", true));
        // Waits for exactly one lookup of pid 999 and for the topic list to show.
        idleUntil(() -> asked.get() == 1 && screenText(a).contains("攻略心得"));
        // Another half second of wall time lets a late reply land before the title is checked to
        // be still empty.
        long settled = System.currentTimeMillis() + 500;
        idleUntil(() -> System.currentTimeMillis() > settled);
        assertEquals("", text(a, R.id.et_title));
    }

    @Test
    public void noTitleShortTextOrGuestIsRefused() {
        EditActivity a = open(EditActivity.class, intent(EditActivity.class));
        // The post count taken here must be unchanged at the end, so none of the three refused
        // sends adds a post.
        int before = server.store().list("posts").size();
        type(a, R.id.et_content, "大家好，我是新来的。");
        a.findViewById(R.id.tv_send).performClick();
        // With no title the send is refused before the content is checked.
        toastIs("请输入标题");
        type(a, R.id.et_title, "新人报到");
        type(a, R.id.et_content, "你好");
        a.findViewById(R.id.tv_send).performClick();
        // A content of two characters fails the length check even with a title.
        toastIs("发布动态字数不少于5个字");
        // not logged in: the server refuses
        type(a, R.id.et_content, "大家好，我是新来的。");
        a.findViewById(R.id.tv_send).performClick();
        // No loginAs ran in this test, so the third send, which passes both checks, is refused for
        // the missing login.
        toastIs("请先登录");
        assertEquals(before, server.store().list("posts").size());
    }
}
