/*
 * Checks the post list screens against the test server's store: my posts, the collection tab, a
 * user's posts inside PersonActivity, the topic screens and the pages of MainSumFragmentActivity.
 * Row actions are checked through the store's postgoods, postreports and posts rows and through
 * the like count label that good reads. Several tests add posts with addPosts, make page 2 of a
 * list endpoint fail with failPage, and use retryThePage and scrolling to check that the page is
 * fetched again and its rows appear. Two tests wrap a real handler:
 * communityPageWithThreeTopicsAsksForEachPageOnce records the page numbers asked for, to check
 * that no page is asked for twice.
 */
package com.bellebex.aide.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.bellebex.aide.R;
import com.bellebex.aide.domain.TopicResult;
import com.bellebex.aide.ui.activity.CollectionActivity;
import com.bellebex.aide.ui.activity.MainSumFragmentActivity;
import com.bellebex.aide.ui.activity.PersonActivity;
import com.bellebex.aide.ui.activity.Post2DetailActivity;
import com.bellebex.aide.ui.activity.PostActivity;
import com.bellebex.aide.ui.activity.TopicActivity;
import com.bellebex.aide.ui.activity.TopicListActivity;
import com.bellebex.aide.ui.fragment.PersonPostFragment;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import server.Backend;

/** Post lists (issue 11): my posts, collected posts and a user's posts with their row actions; the topic screens. */
public class PostListTest extends PostAppTest {

    /**
     * True if any postgoods row for the post carries the uid.
     */
    private boolean liked(String uid, String postId) {
        for (JsonElement e : server.store().filter("postgoods", "post_id", postId)) {
            if (uid.equals(e.getAsJsonObject().get("uid").getAsString())) return true;
        }
        return false;
    }

    /**
     * Reads the like count label of a list row.
     */
    private static String good(View row) {
        return ((TextView) row.findViewById(R.id.tv_set_good)).getText().toString();
    }

    @Test
    public void myPostsLikeShareAndOpenFromARow() {
        loginAs("1001", "13800000000", "123456");
        PostActivity a = open(PostActivity.class, intent(PostActivity.class));
        RecyclerView rv = a.findViewById(R.id.rv);
        idleUntil(() -> screenText(a).contains("求组队"));
        View row = row(rv, 0);
        // Post 302 starts with one like.
        assertEquals("1", good(row));

        row.findViewById(R.id.tv_set_good).performClick();
        idleUntil(() -> "2".equals(good(row(rv, 0))));
        // A like raises the label from 1 to 2 and stores a postgoods row for 1001.
        assertTrue(liked("1001", "302"));

        row(rv, 0).findViewById(R.id.tv_share).performClick();
        assertTrue(dialogWith(R.id.rv_share).isShowing());

        row(rv, 0).performClick();
        Intent detail = started(a);
        assertEquals(Post2DetailActivity.class.getName(), detail.getComponent().getClassName());
        // Tapping the row opens the detail for post 302.
        assertEquals("302", detail.getStringExtra("pid"));
    }

    @Test
    public void collectedPostsLikeShareReportAndOpen() {
        loginAs("1001", "13800000000", "123456");
        CollectionActivity a = open(CollectionActivity.class, intent(CollectionActivity.class));
        // The collected posts are read from the pager's first child page.
        RecyclerView rv = ((ViewPager) a.findViewById(R.id.vp)).getChildAt(0).findViewById(R.id.rv);
        idleUntil(() -> screenText(a).contains("龙城霸业开服活动汇总"));
        // 1001 already likes 301: the row takes the like back
        row(rv, 0).findViewById(R.id.tv_set_good).performClick();
        // Post 301 shows 3 likes in the detail test; taking 1001's like back leaves 2.
        idleUntil(() -> "2".equals(good(row(rv, 0))));
        assertTrue(!liked("1001", "301"));

        row(rv, 0).findViewById(R.id.tv_share).performClick();
        assertTrue(dialogWith(R.id.rv_share).isShowing());

        row(rv, 0).findViewById(R.id.iv_report).performClick();
        dialogWith(R.id.tv_report).findViewById(R.id.tv_report).performClick();
        dialogWith(R.id.tv_confirm).findViewById(R.id.tv_confirm).performClick();
        // From the collection tab a report needs the report entry and then a confirm before the
        // toast shows.
        toastIs("举报成功");

        row(rv, 0).performClick();
        assertEquals("301", started(a).getStringExtra("pid"));
    }

    @Test
    public void aUsersPostsDeleteOwnReportAnothersShare() {
        loginAs("1001", "13800000000", "123456");
        PersonActivity mine = open(PersonActivity.class, intent(PersonActivity.class)
                .putExtra("username", "13800000000").putExtra("uid", "1001"));
        ViewPager vp = mine.findViewById(R.id.vp_person);
        // Page 1 of the person pager holds the user's posts.
        vp.setCurrentItem(1);
        idleUntil(() -> screenText(mine).contains("求组队"));
        RecyclerView rv = vp.getChildAt(1).findViewById(R.id.rv);
        row(rv, 0).findViewById(R.id.iv_report).performClick();
        Dialog d = dialogWith(R.id.tv_report);
        // On one's own post the row's report button offers delete instead.
        assertEquals("删除", ((TextView) d.findViewById(R.id.tv_report)).getText().toString());
        d.findViewById(R.id.tv_report).performClick();
        dialogWith(R.id.tv_confirm).findViewById(R.id.tv_confirm).performClick();
        toastIs("删除成功");
        assertNull(server.store().find("posts", "id", "302"));
        idleUntil(() -> !screenText(mine).contains("求组队"));

        PersonActivity other = open(PersonActivity.class, intent(PersonActivity.class)
                .putExtra("username", "13900000000").putExtra("uid", "1002"));
        ViewPager vp2 = other.findViewById(R.id.vp_person);
        vp2.setCurrentItem(1);
        idleUntil(() -> screenText(other).contains("三国战纪平衡性建议"));
        RecyclerView rv2 = vp2.getChildAt(1).findViewById(R.id.rv);
        row(rv2, 0).findViewById(R.id.iv_report).performClick();
        dialogWith(R.id.tv_report).findViewById(R.id.tv_report).performClick();
        dialogWith(R.id.tv_confirm).findViewById(R.id.tv_confirm).performClick();
        // On another's post the same button reports, stored under post id 303.
        idleUntil(() -> server.store().find("postreports", "tid", "303") != null);

        row(rv2, 0).findViewById(R.id.tv_share).performClick();
        assertTrue(dialogWith(R.id.rv_share).isShowing());
    }

    @Test
    public void aPostsTopicOpensTheTopicsPostsAndTheTopicList() {
        loginAs("1001", "13800000000", "123456");
        PostActivity a = open(PostActivity.class, intent(PostActivity.class));
        RecyclerView rv = a.findViewById(R.id.rv);
        idleUntil(() -> screenText(a).contains("综合讨论"));
        row(rv, 0).findViewById(R.id.tv_topic).performClick();
        Intent i = started(a);
        assertEquals(TopicActivity.class.getName(), i.getComponent().getClassName());
        // The topic label starts TopicActivity with the topic as a serializable extra; for post
        // 302 its id is 1.
        assertEquals("1", ((TopicResult.CBean) i.getSerializableExtra("data")).getId());
        TopicActivity topic = open(TopicActivity.class, i);
        idleUntil(() -> screenText(topic).contains("龙城霸业开服活动汇总") && screenText(topic).contains("求组队"));
        // The topic screen shows topic 1's posts, 301 and 302, and none from topic 6.
        assertTrue(screenText(topic), screenText(topic).contains("#综合讨论#") && !screenText(topic).contains("三国战纪"));

        TopicListActivity list = open(TopicListActivity.class, intent(TopicListActivity.class));
        RecyclerView topics = list.findViewById(R.id.rv);
        idleUntil(() -> screenText(list).contains("意见反馈"));
        java.util.List<?> all = ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) topics.getAdapter()).getData();
        int at = 0;
        while (!"6".equals(((TopicResult.CBean) all.get(at)).getId())) at++;
        row(topics, at).performClick();
        TopicActivity six = open(TopicActivity.class, started(list));
        idleUntil(() -> screenText(six).contains("三国战纪平衡性建议"));
    }

    @Test
    public void likeThenUnlikeGivesTheCountBack() {
        loginAs("1001", "13800000000", "123456");
        PostActivity a = open(PostActivity.class, intent(PostActivity.class));
        RecyclerView rv = a.findViewById(R.id.rv);
        idleUntil(() -> screenText(a).contains("求组队"));
        row(rv, 0).findViewById(R.id.tv_set_good).performClick();
        // Like then unlike on 302 goes 1, 2, then back to 1, and removes the stored like.
        idleUntil(() -> "2".equals(good(row(rv, 0))));
        row(rv, 0).findViewById(R.id.tv_set_good).performClick();
        idleUntil(() -> !liked("1001", "302"));
        idleUntil(() -> "1".equals(good(row(rv, 0))));

        CollectionActivity c = open(CollectionActivity.class, intent(CollectionActivity.class));
        RecyclerView collected = ((ViewPager) c.findViewById(R.id.vp)).getChildAt(0).findViewById(R.id.rv);
        idleUntil(() -> screenText(c).contains("龙城霸业开服活动汇总"));
        row(collected, 0).findViewById(R.id.tv_set_good).performClick();
        // 301 starts liked at 3: the first tap takes the like back to 2 and the second restores it
        // to 3.
        idleUntil(() -> "2".equals(good(row(collected, 0))));
        row(collected, 0).findViewById(R.id.tv_set_good).performClick();
        idleUntil(() -> liked("1001", "301"));
        idleUntil(() -> "3".equals(good(row(collected, 0))));
    }

    @Test
    public void myPostsAFailedPageIsAskedAgainAndAFailedRefreshShowsNoOldRows() throws Exception {
        // Eleven added posts plus the seeded 302 make 12 posts by 1001; page 1 holds 10.
        addPosts("1001", "1", 11);
        loginAs("1001", "13800000000", "123456");
        failPage("Userexpand/mycomments", 2);
        PostActivity a = open(PostActivity.class, intent(PostActivity.class));
        RecyclerView rv = a.findViewById(R.id.rv);
        idleUntil(() -> adapter(rv).getData().size() == 10);
        retryThePage(rv, 12);
        rv.scrollToPosition(11);
        // 302 is the oldest, so it ends up at index 11, after the added posts.
        idleUntil(() -> texts(rv).contains("求组队"));

        // the refresh empties the list at once; its reply fails, and no row of the old list stays to be tapped
        rv.scrollToPosition(0);
        // The newest added post, title 帖子1, tops the list.
        idleUntil(() -> texts(rv).contains("帖子1"));
        failNext("Userexpand/mycomments");
        pullToRefresh(a.findViewById(R.id.refresh));
        // the failed reply has been handled once the refresh stops
        idleUntil(() -> !((SwipeRefreshLayout) a.findViewById(R.id.refresh)).isRefreshing());
        // After the failed refresh no old row remains to be tapped.
        assertFalse(texts(rv).contains("帖子1"));
        pullToRefresh(a.findViewById(R.id.refresh));
        idleUntil(() -> texts(rv).contains("帖子1"));
        row(rv, 0).performClick();
        // Row 0 after a good refresh is the newest added post, id 901.
        assertEquals("901", started(a).getStringExtra("pid"));
    }

    @Test
    public void aUsersPostsOutliveRecreationAndAFailedPageIsAskedAgain() {
        // Ten added posts plus 1002's seeded 301 and 303 make the 12 rows retryThePage expects.
        addPosts("1002", "1", 10);
        loginAs("1001", "13800000000", "123456");
        ActivityController<PostActivity> host = Robolectric.buildActivity(PostActivity.class, intent(PostActivity.class)).setup();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, PersonPostFragment.getInstance("13900000000"), "posts").commitNow();
        // The fragment is added by tag, then the host is recreated, and the restored fragment is
        // found by the same tag and must still load its list.
        host.recreate();
        Fragment f = host.get().getSupportFragmentManager().findFragmentByTag("posts");
        RecyclerView rv = f.getView().findViewById(R.id.rv);
        idleUntil(() -> adapter(rv).getData().size() == 10);
        // The failure is set after page 1 is loaded, so only the page 2 request fails.
        failPage("Userexpand/mycomments", 2);
        retryThePage(rv, 12);
        rv.scrollToPosition(11);
        idleUntil(() -> texts(rv).contains("三国战纪平衡性建议"));
    }

    /** The page of 更多 (MainSumFragmentActivity) at i, once its view is there. */
    private View morePage(MainSumFragmentActivity more, int i) {
        ViewPager vp = more.findViewById(R.id.vp);
        vp.setCurrentItem(i);
        // Takes the fragment the pager adapter gives for the position, then waits for it to have a
        // view.
        Fragment f = (Fragment) ((FragmentPagerAdapter) vp.getAdapter()).getItem(i);
        idleUntil(() -> f.getView() != null);
        return f.getView();
    }

    @Test
    public void communityPageWithThreeTopicsAsksForEachPageOnce() {
        // With the topic at index 3 removed, the topic row list holds 4 items, and index 3 starts
        // TopicListActivity.
        server.store().list("topics").remove(3);
        addPosts("1002", "1", 11);
        List<String> pages = Collections.synchronizedList(new ArrayList<>());
        Backend.Handler real = server.handler("Commentsv2/lists");
        server.on("Commentsv2/lists", req -> {
            // Records the page number of every list request whose type is not "2".
            if (!"2".equals(req.get("type"))) pages.add(req.get("p"));
            return real.handle(req);
        });
        MainSumFragmentActivity more = open(MainSumFragmentActivity.class, intent(MainSumFragmentActivity.class));
        View p = morePage(more, 0);
        RecyclerView topics = p.findViewById(R.id.rv_topic);
        idleUntil(() -> adapter(topics).getData().size() == 4);
        row(topics, 3).performClick();
        assertEquals(TopicListActivity.class.getName(), started(more).getComponent().getClassName());

        RecyclerView posts = p.findViewById(R.id.rv_community);
        NestedScrollView nest = p.findViewById(R.id.nest);
        // The first page is in once the added post titled 帖子9 shows.
        idleUntil(() -> texts(posts).contains("帖子9"));
        failPage("Commentsv2/lists", 2);
        toBottom(nest);
        idleUntil(() -> texts(posts).contains("加载失败，请点我重试"));
        // two pulls to the bottom while the page is out ask for it once
        toBottom(nest);
        // Two pulls while page 2 is being fetched again must not add a second request.
        toBottom(nest);
        idleUntil(() -> texts(posts).contains("三国战纪平衡性建议"));
        // after the last page nothing more is asked
        toBottom(nest);
        // Half a second of wall time lets any late request show up before the pages are checked.
        long settled = System.currentTimeMillis() + 500;
        idleUntil(() -> System.currentTimeMillis() > settled);
        // The recorded pages must be exactly 1 then 2.
        assertEquals(Arrays.asList("1", "2"), pages);
    }

    @Test
    public void opinionListShowsItsSecondPageAndAFailedPageIsAskedAgain() {
        // Eleven added posts in topic 6 plus the seeded 303 make 12 rows, ten of them on page 1.
        addPosts("1002", "6", 11);
        MainSumFragmentActivity more = open(MainSumFragmentActivity.class, intent(MainSumFragmentActivity.class));
        RecyclerView list = morePage(more, 7).findViewById(R.id.list);
        idleUntil(() -> adapter(list).getData().size() == 10);
        failPage("Commentsv2/lists", 2);
        retryThePage(list, 12);
        list.scrollToPosition(11);
        // Row 11 is post 303, whose content is the last text to appear.
        idleUntil(() -> texts(list).contains("希望调整一下骑兵强度。"));
    }
}
