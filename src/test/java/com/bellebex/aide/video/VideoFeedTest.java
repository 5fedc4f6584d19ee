package com.bellebex.aide.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bellebex.aide.MyApplication;
import com.bellebex.aide.R;
import com.bellebex.aide.ui.View.MyGSYVideoPlayer;
import com.bellebex.aide.ui.activity.CollectionActivity;
import com.bellebex.aide.ui.activity.PersonActivity;
import com.bellebex.aide.ui.activity.VideoActivity;
import com.bellebex.aide.ui.activity.VideoListActivity;
import com.bellebex.aide.ui.fragment.CollectVideoFragment;
import com.bellebex.aide.ui.fragment.PersonVideoFragment;
import com.bellebex.aide.ui.fragment.VideoParentFragment;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import server.UserApi;

/** The video feed (issue 12): VideoListActivity -> VideoParentFragment (推荐 / 关注) -> VideoFragment. */
public class VideoFeedTest extends VideoTestBase {

    /** The page of tab i (0 推荐, 1 关注) of the feed. */
    static View tab(VideoListActivity a, int i) {
        Fragment parent = fragment(a, VideoParentFragment.class);
        ((ViewPager) parent.getView().findViewById(R.id.vp)).setCurrentItem(i);
        idleUntil(() -> true);
        return parent.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp + ":" + i).getView();
    }

    @Test
    public void feedPagesToTheNextVideoAndFollowTabShowsFollowedUsers() {
        loginAs("1002", "13900000000", "654321");
        VideoListActivity a = open(VideoListActivity.class, intent(VideoListActivity.class));
        RecyclerView rv = feed(tab(a, 0));
        assertEquals(List.of("403", "402", "401"), ids(rv));
        assertTrue(texts(row(rv, 0)).contains("三国战纪"));
        MyGSYVideoPlayer first = row(rv, 0).findViewById(R.id.detail_player);
        assertTrue(first.getUrl().endsWith("files/seed/video403.mp4"));

        swipeUp(rv);
        assertTrue(texts(row(rv, 1)).contains("剑侠情缘"));
        MyGSYVideoPlayer second = row(rv, 1).findViewById(R.id.detail_player);
        idleUntil(() -> second.getCurrentState() == MyGSYVideoPlayer.CURRENT_STATE_PLAYING);
        assertTrue(second.getUrl().endsWith("files/seed/video402.mp4"));

        // 1002 follows only 1001, whose one video is 402
        assertEquals(List.of("402"), ids(feed(tab(a, 1))));
    }

    @Test
    public void targetVideoComesFirstWithItsDanmakuThatSwitchesOffAndOn() {
        loginAs("1001", "13800000000", "123456");
        MyApplication.videoId = "401";
        VideoListActivity a = open(VideoListActivity.class, intent(VideoListActivity.class));
        View page = tab(a, 0);
        RecyclerView rv = feed(page);
        assertEquals("401", ids(rv).get(0));
        idleUntil(() -> danmaku(page).contains("攻城太精彩了"));
        assertEquals("全部评论（1）", ((TextView) page.findViewById(R.id.tv_num_comments)).getText().toString());

        View danmu = page.findViewById(R.id.danmu);
        page.findViewById(R.id.iv_switch).performClick();
        assertEquals(View.INVISIBLE, danmu.getVisibility());
        page.findViewById(R.id.iv_switch).performClick();
        assertEquals(View.VISIBLE, danmu.getVisibility());
    }

    @Test
    public void likeShareCollectSeenInCollectionsAndTheAuthorsPage() {
        loginAs("1001", "13800000000", "123456");
        VideoListActivity a = open(VideoListActivity.class, intent(VideoListActivity.class));
        RecyclerView rv = feed(tab(a, 0));
        assertEquals("403", ids(rv).get(0));

        TextView good = row(rv, 0).findViewById(R.id.tv_good);
        assertEquals("点赞成功", clickForToast(good));
        assertEquals("1", good.getText().toString());
        assertEquals(1, server.store().filter("videogoods", "video_id", "403").size());

        row(rv, 0).findViewById(R.id.tv_share).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog share = ShadowDialog.getLatestDialog();
        RecyclerView entries = share.findViewById(R.id.rv_share);
        idleUntil(() -> entries.findViewHolderForAdapterPosition(4) != null);
        assertTrue(texts(entries.findViewHolderForAdapterPosition(4).itemView).contains("收藏"));
        assertEquals("收藏成功", clickForToast(entries.findViewHolderForAdapterPosition(4).itemView));
        assertTrue(UserApi.isCollected(server.store(), "1001", "video", "403"));

        // my collections, videos tab: 403 (newest) before the seed's 401; a tap plays it
        CollectionActivity c = open(CollectionActivity.class, intent(CollectionActivity.class));
        ((ViewPager) c.findViewById(R.id.vp)).setCurrentItem(1);
        idleUntil(() -> true);
        RecyclerView grid = fragment(c, CollectVideoFragment.class).getView().findViewById(R.id.rv);
        idleUntil(() -> grid.getAdapter().getItemCount() >= 2 && grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent play = started(c);
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getStringExtra("url").endsWith("files/seed/video403.mp4"));
        StandardGSYVideoPlayer player = open(VideoActivity.class, play).findViewById(R.id.video_player);
        assertEquals(play.getStringExtra("url"), player.getUrl());
        idleUntil(() -> player.getCurrentState() == StandardGSYVideoPlayer.CURRENT_STATE_PLAYING);

        // the author's page of the next video (402, by 1001)
        swipeUp(rv);
        row(rv, 1).findViewById(R.id.iv_user).performClick();
        Intent person = started(a);
        assertEquals(PersonActivity.class.getName(), person.getComponent().getClassName());
        assertEquals("1001", person.getStringExtra("uid"));
        assertEquals("13800000000", person.getStringExtra("username"));
        // whose videos play in VideoActivity too
        PersonActivity author = open(PersonActivity.class, person);
        RecyclerView hers = fragment(author, PersonVideoFragment.class).getView().findViewById(R.id.rv);
        idleUntil(() -> hers.findViewHolderForAdapterPosition(0) != null);
        hers.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(started(author).getStringExtra("url").endsWith("files/seed/video402.mp4"));
    }
}
