/*
 * Runs the video feed end to end against the server's store, from VideoListActivity through its
 * tab pager to each page's list. It also covers the screens the feed leads to: collections, an
 * author's page, the player, and the video grid of MainSumFragmentActivity. Most tests log in,
 * open the activity and reach a list through tab() and feed(). They then swipe and tap, and
 * compare the shown ids with the store. Other tests hold or fail one server path to check that
 * paging, retries, refresh and recreation keep each list whole and without repeats. Host lets the
 * system recreate a single fragment on its own.
 */
package com.bellebex.aide.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.bellebex.aide.MyApplication;
import com.bellebex.aide.R;
import com.bellebex.aide.base.BaseActivity;
import com.bellebex.aide.base.BaseLazyLoadFragment;
import com.bellebex.aide.domain.CollectVideoList;
import com.bellebex.aide.domain.VideoPlayMessage;
import com.bellebex.aide.domain.VideoResult;
import com.bellebex.aide.ui.View.MyGSYVideoPlayer;
import com.bellebex.aide.ui.activity.CollectionActivity;
import com.bellebex.aide.ui.activity.MainSumFragmentActivity;
import com.bellebex.aide.ui.activity.PersonActivity;
import com.bellebex.aide.ui.activity.VideoActivity;
import com.bellebex.aide.ui.activity.VideoListActivity;
import com.bellebex.aide.ui.fragment.CollectVideoFragment;
import com.bellebex.aide.ui.fragment.PersonVideoFragment;
import com.bellebex.aide.ui.fragment.VideoFragment;
import com.bellebex.aide.ui.fragment.VideoListFragment;
import com.bellebex.aide.ui.fragment.VideoParentFragment;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.Backend;
import server.UserApi;

/** The video feed (issue 12): VideoListActivity -> VideoParentFragment (推荐 / 关注) -> VideoFragment. */
public class VideoFeedTest extends VideoTestBase {

    /** The page of tab i (0 推荐, 1 关注) of the feed. */
    static View tab(VideoListActivity a, int i) {
        // Finds the parent fragment first, then switches its ViewPager. The idle lets the pager
        // create and attach the page before it is looked up.
        Fragment parent = fragment(a, VideoParentFragment.class);
        ((ViewPager) parent.getView().findViewById(R.id.vp)).setCurrentItem(i);
        idleUntil(() -> true);
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
        // pages, so the page is found by position in the parent's child manager. The page's view
        // is returned, not the fragment.
        return parent.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp + ":" + i).getView();
    }

    @Test
    public void feedPagesToTheNextVideoAndFollowTabShowsFollowedUsers() {
        // User 1002 with no target video, so the feed opens at the newest video.
        loginAs("1002", "13900000000", "654321");
        VideoListActivity a = open(VideoListActivity.class, intent(VideoListActivity.class));
        RecyclerView rv = feed(tab(a, 0));
        // Newest first: 403, 402, 401.
        assertEquals(List.of("403", "402", "401"), ids(rv));
        assertTrue(texts(row(rv, 0)).contains("三国战纪"));
        MyGSYVideoPlayer first = row(rv, 0).findViewById(R.id.detail_player);
        assertTrue(first.getUrl().endsWith("files/seed/video403.mp4"));

        // swipeUp moves one video and idles 3 seconds, which gives the next row's player time to
        // start.
        swipeUp(rv);
        assertTrue(texts(row(rv, 1)).contains("剑侠情缘"));
        MyGSYVideoPlayer second = row(rv, 1).findViewById(R.id.detail_player);
        // The second player must reach the playing state by itself after the snap.
        idleUntil(() -> second.getCurrentState() == MyGSYVideoPlayer.CURRENT_STATE_PLAYING);
        assertTrue(second.getUrl().endsWith("files/seed/video402.mp4"));

        // 1002 follows only 1001, whose one video is 402
        assertEquals(List.of("402"), ids(feed(tab(a, 1))));
    }

    @Test
    public void targetVideoComesFirstWithItsDanmakuThatSwitchesOffAndOn() {
        loginAs("1001", "13800000000", "123456");
        // With 401 as the target it heads the feed, although 403 is newer.
        MyApplication.videoId = "401";
        VideoListActivity a = open(VideoListActivity.class, intent(VideoListActivity.class));
        View page = tab(a, 0);
        RecyclerView rv = feed(page);
        assertEquals("401", ids(rv).get(0));
        // The danmaku layer is filled from the video's comments, so the seed comment's text must
        // appear in it.
        idleUntil(() -> danmaku(page).contains("攻城太精彩了"));
        // The count reads 1: the seed comment only, without its reply.
        assertEquals("全部评论（1）", ((TextView) page.findViewById(R.id.tv_num_comments)).getText().toString());

        View danmu = page.findViewById(R.id.danmu);
        // iv_switch toggles the layer between INVISIBLE and VISIBLE, not GONE.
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
        // No target video, so 403 comes first.
        assertEquals("403", ids(rv).get(0));

        TextView good = row(rv, 0).findViewById(R.id.tv_good);
        assertEquals("点赞成功", clickForToast(good));
        // The button's own count goes to 1 at once, and the store holds one videogoods row for
        // 403.
        assertEquals("1", good.getText().toString());
        assertEquals(1, server.store().filter("videogoods", "video_id", "403").size());

        row(rv, 0).findViewById(R.id.tv_share).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog share = ShadowDialog.getLatestDialog();
        RecyclerView entries = share.findViewById(R.id.rv_share);
        // The share entries form a list, and position 4 is the collect entry, so the test waits
        // for it to be bound before reading it.
        idleUntil(() -> entries.findViewHolderForAdapterPosition(4) != null);
        assertTrue(texts(entries.findViewHolderForAdapterPosition(4).itemView).contains("收藏"));
        assertEquals("收藏成功", clickForToast(entries.findViewHolderForAdapterPosition(4).itemView));
        // Collecting from the dialog writes to 1001's collection in the store.
        assertTrue(UserApi.isCollected(server.store(), "1001", "video", "403"));

        // my collections, videos tab: 403 (newest) before the seed's 401; a tap plays it
        CollectionActivity c = open(CollectionActivity.class, intent(CollectionActivity.class));
        ((ViewPager) c.findViewById(R.id.vp)).setCurrentItem(1);
        idleUntil(() -> true);
        RecyclerView grid = fragment(c, CollectVideoFragment.class).getView().findViewById(R.id.rv);
        // At least 2 entries: 403, just collected, and 401 from the seed; position 0 is the
        // newest.
        idleUntil(() -> grid.getAdapter().getItemCount() >= 2 && grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping a grid entry starts VideoActivity with the video's url as an extra, and the
        // player then plays that same url.
        Intent play = started(c);
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getStringExtra("url").endsWith("files/seed/video403.mp4"));
        StandardGSYVideoPlayer player = open(VideoActivity.class, play).findViewById(R.id.video_player);
        assertEquals(play.getStringExtra("url"), player.getUrl());
        idleUntil(() -> player.getCurrentState() == StandardGSYVideoPlayer.CURRENT_STATE_PLAYING);

        // the author's page of the next video (402, by 1001)
        swipeUp(rv);
        // After the swipe, row 1 is 402. Tapping its avatar starts PersonActivity with the
        // author's uid and username as extras.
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
        // The author's video grid also plays through VideoActivity; 402 is 1001's only video.
        assertTrue(started(author).getStringExtra("url").endsWith("files/seed/video402.mp4"));
    }

    @Test
    public void aFeedThatFailedAtFirstLoadsPage1WhenShownAgain() {
        loginAs("1001", "13800000000", "123456");
        // failNext sets the first videov2/lists request to fail, so tab 0's first load gets
        // nothing.
        failNext("videov2/lists");
        VideoListActivity a = open(VideoListActivity.class, intent(VideoListActivity.class));
        tab(a, 0);
        tab(a, 1);
        // Going to tab 1 and back to tab 0 must load page 1 again, with all three seed videos in
        // order.
        assertEquals(List.of("403", "402", "401"), ids(feed(tab(a, 0))));
    }

    @Test
    public void theFeedFromATargetVideoLoadsPage2Next() {
        loginAs("1001", "13800000000", "123456");
        // Adds videos 501 to 511, making 14 in all, so the feed spans two pages.
        addVideos(11, "1002");
        // A thread-safe list, since the wrapped handler adds to it while the test polls it.
        List<String> pages = new CopyOnWriteArrayList<>();
        Backend.Handler lists = server.handler("videov2/lists");
        // Wraps the real lists handler: records each request's p, then answers as before.
        server.on("videov2/lists", req -> {
            pages.add(req.get("p"));
            return lists.handle(req);
        });
        MyApplication.videoId = "401";
        VideoListActivity a = open(VideoListActivity.class, intent(VideoListActivity.class));
        RecyclerView rv = feed(tab(a, 0));
        // 401, the target, comes first in this feed.
        assertEquals("401", ids(rv).get(0));
        // down to the tenth video, and on to the end of the page
        for (int i = 0; i < 10; i++) {
            swipeUp(rv);
        }
        // Exactly two requests, p=1 then p=2. Starting from a target video must not ask for page 1
        // twice or skip a page.
        idleUntil(() -> pages.size() == 2 && ids(rv).size() > 10);
        assertEquals(List.of("1", "2"), pages);
    }

    @Test
    public void aVideoOpenedFromElsewhereIsTheOneCommentedOn() {
        loginAs("1001", "13800000000", "123456");
        VideoListActivity a = open(VideoListActivity.class, intent(VideoListActivity.class));
        View page = tab(a, 0);
        RecyclerView rv = feed(page);
        // The swipe moves off row 0 before the message arrives, so the test checks that 401 is
        // brought back to the front.
        swipeUp(rv);
        // a video tapped in the community opens here, first in the feed
        EventBus.getDefault().postSticky(new VideoPlayMessage("401", true));
        // A sticky post stays with EventBus and reaches subscribers that register later. The feed
        // must still hold 3 videos, so 401 leads it without being listed twice.
        idleUntil(() -> ids(rv).size() == 3 && "401".equals(ids(rv).get(0)));
        row(rv, 0).findViewById(R.id.tv_comment).performClick();
        assertEquals("评论成功", VideoCommentTest.write(page.findViewById(R.id.ll_comment), "看过了"));
        // The comment written from the panel is stored against 401, the video brought to the
        // front, not the one swiped to.
        assertEquals("401", server.store().filter("videocomments", "content", "看过了").get(0).getAsJsonObject().get("video_id").getAsString());
    }

    @Test
    public void theFeedSurvivesRecreationAndLetsGoOfTheOldPages() {
        loginAs("1002", "13900000000", "654321");
        // Built through a controller so the test can recreate the activity in place.
        ActivityController<VideoListActivity> c = Robolectric.buildActivity(VideoListActivity.class, intent(VideoListActivity.class)).setup();
        feed(tab(c.get(), 0));
        VideoFragment old = fragment(c.get(), VideoFragment.class);
        // The tab's VideoFragment is subscribed to EventBus before recreation.
        assertTrue(EventBus.getDefault().isRegistered(old));
        c.recreate();
        idleUntil(() -> true);
        // the follow tab still lists the followed users' videos
        assertEquals(List.of("402"), ids(feed(tab(c.get(), 1))));
        // After recreation the old fragment instance must no longer be subscribed, or it would
        // keep getting posts meant for the new pages.
        assertFalse(EventBus.getDefault().isRegistered(old));
    }

    @Test
    public void aCollectFromTheShareDialogLeavesTheLikeToBeGiven() {
        loginAs("1001", "13800000000", "123456");
        VideoListActivity a = open(VideoListActivity.class, intent(VideoListActivity.class));
        RecyclerView rv = feed(tab(a, 0));
        row(rv, 0).findViewById(R.id.tv_share).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        RecyclerView entries = ShadowDialog.getLatestDialog().findViewById(R.id.rv_share);
        assertEquals("收藏成功", clickForToast(row(entries, 4)));
        // Collecting from the share dialog must not count as a like. The like that follows still
        // succeeds and stores exactly one videogoods row for 403.
        assertEquals("点赞成功", clickForToast(row(rv, 0).findViewById(R.id.tv_good)));
        assertEquals(1, server.store().filter("videogoods", "video_id", "403").size());
    }

    /** A screen that shows one fragment, as the person page shows its tabs. */
    public static class Host extends BaseActivity {
        /**
         * Static because Robolectric, not the test, builds the activity. It is read only while the
         * fragment manager is empty, that is, on first creation.
         */
        static Fragment shown;

        @Override
        protected int getLayoutId() {
            // No layout id is given; initView puts the fragment straight into
            // android.R.id.content.
            return 0;
        }

        @Override
        protected void initView() {
            // After recreation the fragment manager restores the fragment itself, so adding shown
            // again would put a second copy on screen. commitNow adds it before setup() returns.
            if (getSupportFragmentManager().getFragments().isEmpty()) {
                getSupportFragmentManager().beginTransaction().add(android.R.id.content, shown).commitNow();
            }
        }
    }

    /** The list of the fragment the host shows, once the system has made the host and the fragment again. */
    private static RecyclerView recreated(Fragment f) {
        Host.shown = f;
        ActivityController<Host> c = Robolectric.buildActivity(Host.class).setup();
        c.recreate();
        idleUntil(() -> true);
        // Reads the restored fragment from the manager, not Host.shown, so the list checked is the
        // one made after recreation.
        RecyclerView rv = ((BaseLazyLoadFragment<?>) c.get().getSupportFragmentManager().getFragments().get(0)).getView().findViewById(R.id.rv);
        // Waits for the restored fragment's adapter and its first bound row before the list is
        // returned.
        idleUntil(() -> rv.getAdapter() != null && rv.findViewHolderForAdapterPosition(0) != null);
        return rv;
    }

    @Test
    public void anotherUsersVideosAndLikesSurviveRecreation() {
        loginAs("1001", "13800000000", "123456");
        // 作品: 1002's videos
        assertEquals(2, ((BaseQuickAdapter<?, ?>) recreated(PersonVideoFragment.getInstance("13900000000")).getAdapter()).getData().size());
        // 喜欢: 1002's collection, without the toggle that only one's own collection has
        RecyclerView liked = recreated(CollectVideoFragment.getInstance("13900000000"));
        // Collections are read by collect id; 1002 has collected only 402.
        assertEquals(List.of("402"), collectIds(liked));
        // iv_good is hidden on another user's collection.
        assertEquals(View.GONE, row(liked, 0).findViewById(R.id.iv_good).getVisibility());
    }

    /** My collections' videos tab, once its first page shows. */
    private RecyclerView collectedVideos(CollectionActivity c) {
        ((ViewPager) c.findViewById(R.id.vp)).setCurrentItem(1);
        idleUntil(() -> true);
        RecyclerView grid = fragment(c, CollectVideoFragment.class).getView().findViewById(R.id.rv);
        idleUntil(() -> grid.getAdapter().getItemCount() > 0 && grid.findViewHolderForAdapterPosition(0) != null);
        return grid;
    }

    /**
     * Reads each item as a CollectVideoList ListsBean and returns the collect ids in list order.
     */
    private static List<String> collectIds(RecyclerView grid) {
        List<String> out = new ArrayList<>();
        for (Object v : ((BaseQuickAdapter<?, ?>) grid.getAdapter()).getData()) {
            out.add(((CollectVideoList.CBean.ListsBean) v).getCollect_id());
        }
        return out;
    }

    /** 1001 logged in, with 11 videos collected: their grid, once its first page of 10 is in. */
    private RecyclerView elevenCollectedVideos() {
        loginAs("1001", "13800000000", "123456");
        addVideos(11, "1002");
        // Collects 501 to 511 for 1001 directly in the store. With 401 already collected the grid
        // has 12 entries, so it pages as 10 and 2.
        for (int i = 501; i <= 511; i++) {
            UserApi.setCollected(server.store(), "1001", "video", String.valueOf(i), true);
        }
        RecyclerView grid = collectedVideos(open(CollectionActivity.class, intent(CollectionActivity.class)));
        // Returns only once the first page of 10 is in, so tests start from a known state.
        idleUntil(() -> collectIds(grid).size() == 10);
        return grid;
    }

    @Test
    public void collectedVideosPageOnAfterAFailureAndLeaveOneByOne() {
        RecyclerView grid = elevenCollectedVideos();
        failNext("Userexpand/collectionvideo");
        retryAtTheEnd(grid);
        idleUntil(() -> collectIds(grid).size() >= 12);
        // After the failed page is asked for again, the grid must hold 12 distinct ids, with page
        // 2 added once.
        assertEquals(12, distinct(collectIds(grid)));

        // two taps on the toggle, the second answered after the first
        grid.scrollToPosition(0);
        // Back at the top, so rows 0 and 1 are bound and their toggles can be tapped.
        idleUntil(() -> grid.findViewHolderForAdapterPosition(1) != null);
        String first = collectIds(grid).get(0), second = collectIds(grid).get(1), third = collectIds(grid).get(2);
        // Holds the server's reply to the second entry's collect request until answer runs; the
        // first request is answered at once. The held request is matched by comparing the collect
        // id with its video_id.
        Runnable answer = holdReplies("videov2/collect", req -> second.equals(req.get("video_id")));
        View toggle1 = row(grid, 0).findViewById(R.id.iv_good), toggle2 = row(grid, 1).findViewById(R.id.iv_good);
        toggle1.performClick();
        toggle2.performClick();
        // The first reply removes its entry, leaving 11 while the second is held.
        idleUntil(() -> collectIds(grid).size() == 11);
        answer.run();
        // Once released, the second removal must still take out its own entry although the list
        // shifted after the first. The third entry must stay.
        idleUntil(() -> collectIds(grid).size() == 10);
        assertFalse(collectIds(grid).contains(first));
        assertFalse(collectIds(grid).contains(second));
        assertTrue(collectIds(grid).contains(third));
    }

    @Test
    public void aPullToRefreshOfCollectedVideosThenAScrollKeepsTheGridWhole() throws Exception {
        RecyclerView grid = elevenCollectedVideos();
        // page 1 is slow to come back
        Runnable answer = holdReplies("Userexpand/collectionvideo", req -> true);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) grid.getParent();
        pullToRefresh(refresh);
        // Scrolls one screen height while the refresh is pending; this can reach the end and ask
        // for more.
        grid.scrollBy(0, grid.getHeight());
        idleUntil(() -> true);
        answer.run();
        // After release the grid must hold exactly the refreshed first page of 10 and show its
        // first row.
        idleUntil(() -> collectIds(grid).size() == 10 && grid.findViewHolderForAdapterPosition(0) != null);
    }

    @Test
    public void theVideoGridAsksForAFailedPageAgainAndKeepsItsPagesOnReturn() {
        // 14 videos in all, so the grid's first page holds 10 and page 2 holds 4.
        addVideos(11, "1002");
        MainSumFragmentActivity more = open(MainSumFragmentActivity.class, intent(MainSumFragmentActivity.class));
        ViewPager vp = more.findViewById(R.id.vp);
        // Item 6 of the pager holds VideoListFragment; false skips the scroll animation.
        vp.setCurrentItem(6, false);
        VideoListFragment videos = fragment(more, VideoListFragment.class);
        idleUntil(() -> videos.getView() != null);
        RecyclerView grid = videos.getView().findViewById(R.id.list);
        idleUntil(() -> grid.getAdapter().getItemCount() >= 10 && grid.findViewHolderForAdapterPosition(0) != null);
        failNext("videov2/lists");
        retryAtTheEnd(grid);
        // At least 14 after the retry, which means page 2 came back on the second request.
        idleUntil(() -> grid.getAdapter().getItemCount() >= 14);
        // away to the first page and back: the grid's view is made again
        vp.setCurrentItem(0, false);
        idleUntil(() -> true);
        vp.setCurrentItem(6, false);
        // Waits until the fragment has a new view with a new list, not just any view.
        idleUntil(() -> videos.getView() != null && videos.getView().findViewById(R.id.list) != grid);
        RecyclerView again = videos.getView().findViewById(R.id.list);
        // time for a page that would be asked for again to come back
        long later = System.currentTimeMillis() + 1000;
        idleUntil(() -> System.currentTimeMillis() > later && again.getChildCount() > 0);
        List<String> ids = new ArrayList<>();
        for (Object v : ((BaseQuickAdapter<?, ?>) again.getAdapter()).getData()) {
            ids.add(((VideoResult.CBean.ListsBean) v).getId());
        }
        // Still 14 items and 14 distinct. The pages loaded before are kept, and nothing is added
        // again on top of them.
        assertEquals(14, ids.size());
        assertEquals(14, distinct(ids));
    }
}
