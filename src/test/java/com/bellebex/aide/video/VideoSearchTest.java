/*
 * Covers the search screens through the UI. The tag list and the search box of VideoSearchActivity
 * launch VideoSearchResultActivity, whose fragment shows a feed read with the shared feed() and
 * ids() helpers. One test uses the result feed's heart and comment box and checks the store;
 * another recreates the result activity and expects the same list.
 */
package com.bellebex.aide.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bellebex.aide.R;
import com.bellebex.aide.ui.activity.VideoSearchActivity;
import com.bellebex.aide.ui.activity.VideoSearchResultActivity;
import com.bellebex.aide.ui.fragment.VideoSearchResultFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import server.UserApi;

/** Video search (issue 12): tags and a search box, then the feed of the results with the feed's actions. */
public class VideoSearchTest extends VideoTestBase {

    /**
     * Opens the result activity from the given intent and returns its fragment's view, the page
     * that feed() reads.
     */
    private static View results(Intent search) {
        VideoSearchResultActivity r = open(VideoSearchResultActivity.class, search);
        return fragment(r, VideoSearchResultFragment.class).getView();
    }

    @Test
    public void aTagOrTypedWordsShowTheirVideos() {
        loginAs("1001", "13800000000", "123456");
        VideoSearchActivity a = open(VideoSearchActivity.class, intent(VideoSearchActivity.class));
        RecyclerView tags = a.findViewById(R.id.rv_search);
        // Waits for three tags to be bound before reading the screen's text.
        idleUntil(() -> tags.findViewHolderForAdapterPosition(2) != null);
        assertTrue(screenText(a), screenText(a).contains("攻略 | 新手 | 搞笑"));

        tags.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent byTag = started(a);
        assertEquals(VideoSearchResultActivity.class.getName(), byTag.getComponent().getClassName());
        // The first tag's results are 403 and 401, in that order.
        assertEquals(List.of("403", "401"), ids(feed(results(byTag))));

        ((EditText) a.findViewById(R.id.et_search)).setText("剑侠");
        a.findViewById(R.id.tv_search).performClick();
        // Typed words go through the same result screen; here only 402 matches.
        assertEquals(List.of("402"), ids(feed(results(started(a)))));
    }

    @Test
    public void theResultsCanBeCollectedAndCommented() {
        loginAs("1001", "13800000000", "123456");
        // The result screen is opened directly from an intent with the describe and type extras;
        // this query yields 403 and 401.
        View page = results(intent(VideoSearchResultActivity.class).putExtra("describe", "1").putExtra("type", 1));
        RecyclerView rv = feed(page);
        // here the heart collects the video, and its count follows
        TextView good = row(rv, 0).findViewById(R.id.tv_good);
        // On this screen the heart collects rather than likes, and its count goes to 1.
        assertEquals("收藏成功", clickForToast(good));
        assertEquals("1", good.getText().toString());
        assertTrue(UserApi.isCollected(server.store(), "1001", "video", "403"));

        row(rv, 0).findViewById(R.id.tv_comment).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.cl_comment).getVisibility());
        assertEquals("评论成功", VideoCommentTest.write(page.findViewById(R.id.ll_comment), "搜到了"));
        // Exactly one stored comment with this text, on 403, the first result.
        assertEquals(1, server.store().filter("videocomments", "content", "搜到了").size());
        assertEquals("403", server.store().filter("videocomments", "content", "搜到了").get(0).getAsJsonObject().get("video_id").getAsString());
    }

    @Test
    public void theResultsSurviveRecreation() {
        loginAs("1001", "13800000000", "123456");
        ActivityController<VideoSearchResultActivity> c = Robolectric.buildActivity(VideoSearchResultActivity.class,
                intent(VideoSearchResultActivity.class).putExtra("describe", "1").putExtra("type", 1)).setup();
        // After recreation the fragment is looked up again on the new activity and must list the
        // same two results in order.
        c.recreate();
        idleUntil(() -> true);
        assertEquals(List.of("403", "401"), ids(feed(fragment(c.get(), VideoSearchResultFragment.class).getView())));
    }
}
