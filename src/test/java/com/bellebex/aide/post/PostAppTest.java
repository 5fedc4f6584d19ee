package com.bellebex.aide.post;

import android.app.Dialog;
import android.widget.EditText;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.bellebex.aide.AppTest;
import com.bellebex.aide.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowDialog;

/** What the post tests share: the dialogs, texts and rows they read. */
abstract class PostAppTest extends AppTest {

    /** The dialog now showing that holds the view id. */
    static Dialog dialogWith(int id) {
        // Only the latest dialog is checked, so an older dialog that holds the id does not satisfy
        // the wait.
        idleUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(id) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    static void type(Dialog d, String text) {
        ((EditText) d.findViewById(R.id.et_content)).setText(text);
    }

    /** The user scrolls the page to its very bottom (from the top). */
    static void toBottom(NestedScrollView page) {
        // Scrolling to the top first makes the move to the bottom a real change. scrollTo to the
        // current position fires no scroll change, so a repeated pull would otherwise go unseen.
        page.scrollTo(0, 0);
        // Bottom offset is the content height minus the viewport, for example 2000 − 800 = 1200.
        page.scrollTo(0, page.getChildAt(0).getMeasuredHeight() - page.getMeasuredHeight());
    }

    static BaseQuickAdapter<?, ?> adapter(RecyclerView rv) {
        return (BaseQuickAdapter<?, ?>) rv.getAdapter();
    }

    /** n more posts by uid in the topic, "帖子1" the newest; all newer than the seed's posts. */
    protected void addPosts(String uid, String topicid, int n) {
        JsonArray posts = server.store().list("posts");
        for (int i = 1; i <= n; i++) {
            JsonObject p = new JsonObject();
            // Ids run from 901, so "帖子1" is 901.
            p.addProperty("id", String.valueOf(900 + i));
            p.addProperty("uid", uid);
            p.addProperty("topicid", topicid);
            p.addProperty("title", "帖子" + i);
            p.addProperty("content", "第" + i + "帖的内容");
            // The hour is 23 − i, so 帖子1 is at 22:00 and the newest. n must stay at or below 23,
            // or the hour goes negative.
            p.addProperty("createtime", String.format("2024-06-01 %02d:00", 23 - i));
            p.addProperty("good", "0");
            p.addProperty("look", "0");
            p.addProperty("top", "0");
            p.add("pic", new JsonArray());
            posts.add(p);
        }
    }

    /** n more comments on the post, "评论1" the first. */
    protected void addComments(String postId, int n) {
        JsonArray comments = server.store().list("postcomments");
        for (int i = 1; i <= n; i++) {
            JsonObject c = new JsonObject();
            // Ids run from 9101; the hour is i, so n should stay at or below 23.
            c.addProperty("id", String.valueOf(9100 + i));
            c.addProperty("post_id", postId);
            c.addProperty("pid", postId);
            c.addProperty("uid", "1002");
            c.addProperty("content", "评论" + i);
            c.addProperty("createtime", String.format("2024-06-01 %02d:00", i));
            // Floors start at 2.
            c.addProperty("lou", String.valueOf(i + 1));
            comments.add(c);
        }
    }

}
