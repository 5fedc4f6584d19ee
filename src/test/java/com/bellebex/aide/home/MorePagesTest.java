/*
 * Drives each page of MainSumFragmentActivity's ViewPager under Robolectric and checks what the
 * page lists and which screen a tap on it starts. page(i) opens the activity afresh, keeps it in
 * more, selects page i and waits for that fragment's view. clickRow and the slide check read the
 * started Intent from more, so page must run before them. Paging tests add rows to server.store()
 * before the page opens, make one request fail with failNext, and pass the list to
 * ServerAndEventTest.retryFailedPage. Two WallpaperManager shadows, chosen per test through
 * @Config, and the Gallery ContentProvider stand in for the system services that ShowImageActivity
 * calls.
 */
package com.bellebex.aide.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.bellebex.aide.AppTest;
import com.bellebex.aide.R;
import com.bellebex.aide.ui.activity.CopyCodeActivity;
import com.bellebex.aide.ui.activity.GameDetailActivity;
import com.bellebex.aide.ui.activity.MainSumFragmentActivity;
import com.bellebex.aide.ui.activity.Post2DetailActivity;
import com.bellebex.aide.ui.activity.ShowImageActivity;
import com.bellebex.aide.ui.activity.VideoActivity;
import com.bellebex.aide.ui.activity.WebActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.Store;
import server.UserApi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** MainSumFragmentActivity (the home page's 更多) and its pages. */
public class MorePagesTest extends HomeAppTest {

    /**
     * Replaced on every call to page; clickRow and the tests read started Intents from it, so it
     * always refers to the screen opened last.
     */
    private MainSumFragmentActivity more;

    /** Opens the screen on page i and returns that page's view. */
    private View page(int i) {
        // Each call opens a new activity, so the page views returned by earlier calls belong to
        // screens that are no longer current.
        more = open(MainSumFragmentActivity.class, intent(MainSumFragmentActivity.class));
        ViewPager vp = more.findViewById(R.id.vp);
        vp.setCurrentItem(i);
        // The cast needs the pager's adapter to be a FragmentPagerAdapter, and the wait below ends
        // only when the fragment that getItem returns has a view, so getItem must hand back the
        // instance the pager shows.
        Fragment f = (Fragment) ((androidx.fragment.app.FragmentPagerAdapter) vp.getAdapter()).getItem(i);
        idleUntil(() -> f.getView() != null);
        return f.getView();
    }

    private static String text(View v) {
        // Joins the texts found under v with " | ", so a check such as "官方QQ群 | 官方微信公众号" matches
        // two texts next to each other, in that order.
        return String.join(" | ", texts(v));
    }

    private Intent clickRow(View page, int listId, int position) {
        RecyclerView rv = page.findViewById(listId);
        // A RecyclerView binds only the rows it lays out, so the wait makes sure the row has a
        // view holder before it is clicked.
        idleUntil(() -> rv.findViewHolderForAdapterPosition(position) != null);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Reads the Intent from more, so page must have run first.
        return started(more);
    }

    @Test
    public void communityFeedListsPostsTopicsAndFollowedPosts() {
        loginAs("1002", "13900000000", "654321");
        View p = page(0);
        // Waiting for a post text and for the topic 综合讨论 together means both have been shown
        // before the checks below run.
        idleUntil(() -> text(p).contains("希望调整一下骑兵强度。") && text(p).contains("综合讨论"));
        assertTrue(text(p).contains("龙城霸业开服活动汇总"));
        Intent open = clickRow(p, R.id.rv_community, 0);
        assertEquals(Post2DetailActivity.class.getName(), open.getComponent().getClassName());
        // The tap on row 0 opens post 301 in Post2DetailActivity, with the id passed as the pid
        // extra.
        assertEquals("301", open.getStringExtra("pid"));

        // The banner at cb_tab holds its own RecyclerView; HomePageTest.findRecycler finds it so
        // the first slide can be tapped like a list row.
        RecyclerView slides = HomePageTest.findRecycler(p.findViewById(R.id.cb_tab));
        idleUntil(() -> slides.findViewHolderForAdapterPosition(0) != null);
        slides.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent slide = started(more);
        assertEquals(Post2DetailActivity.class.getName(), slide.getComponent().getClassName());
        assertEquals("301", slide.getStringExtra("pid"));

        // 关注: only the posts of the users that 1002 follows (1001)
        ((TabLayout) p.findViewById(R.id.tab_community)).getTabAt(0).select();
        // The first wait shows the old list was replaced rather than extended; only then does the
        // second wait look for the followed user's post.
        idleUntil(() -> !text(p).contains("希望调整一下骑兵强度。"));
        idleUntil(() -> text(p).contains("剑侠情缘新区求组队，一起升级。"));
    }

    @Test
    public void serversFollowTheTimeFilter() {
        View p = page(1);
        // The default tab shows 萌宠1服 and 双线189服 but not 新区11服. Each later wait also checks that
        // the previous tab's row is gone, so a tab that merely adds rows would fail.
        idleUntil(() -> text(p).contains("萌宠1服"));
        assertTrue(text(p).contains("双线189服"));
        assertFalse(text(p).contains("新区11服"));
        ((TabLayout) p.findViewById(R.id.tab)).getTabAt(1).select();
        idleUntil(() -> text(p).contains("新区11服") && !text(p).contains("萌宠1服"));
        ((TabLayout) p.findViewById(R.id.tab)).getTabAt(2).select();
        idleUntil(() -> text(p).contains("群雄2服") && !text(p).contains("新区11服"));
        Intent open = clickRow(p, R.id.rv, 0);
        assertEquals(GameDetailActivity.class.getName(), open.getComponent().getClassName());
        // Row 0 on tab 2 belongs to game 103, so its Intent carries gid 103.
        assertEquals("103", open.getStringExtra("gid"));
    }

    @Test
    public void serversPageOnAfterARefreshRetryAFailedPageAndSwitchTabs() {
        // Eleven servers start today at hours 00 to 09. "0" + (i % 10) keeps the hour at two
        // digits: i = 3 gives "03:00", and i = 10 gives "00:00" again. Together with the two
        // servers already listed for today, this makes the 13 rows that retryFailedPage expects.
        String today = java.time.LocalDate.now().toString();
        for (int i = 0; i < 11; i++) {
            JsonObject sv = new JsonObject();
            sv.addProperty("gid", "103");
            sv.addProperty("servername", "测试" + i + "服");
            sv.addProperty("start_time", today + " 0" + (i % 10) + ":00");
            server.store().list("servers").add(sv);
        }
        View p = page(1);
        RecyclerView rv = p.findViewById(R.id.rv);
        SwipeRefreshLayout refresh = p.findViewById(R.id.refresh);
        idleUntil(() -> text(p).contains("萌宠1服"));
        // The refresh comes first, so the page that fails is the one that follows a refreshed
        // first page, not one from the first load.
        pullToRefresh(refresh);
        idleUntil(() -> !refresh.isRefreshing());
        // Only the next game/getserver request fails; retryFailedPage then expects a retry at the
        // end of the list and 13 rows after scrolling on.
        failNext("game/getserver");
        ServerAndEventTest.retryFailedPage(rv, 13);

        // a tab switch empties the list at once, so a scroll before the reply finds no stale rows
        ((TabLayout) p.findViewById(R.id.tab)).getTabAt(1).select();
        rv.scrollBy(0, -2000);
        idleUntil(() -> text(p).contains("新区11服") && !text(p).contains("萌宠1服"));
    }

    @Test
    public void liveOpensItsPage() {
        View p = page(2);
        idleUntil(() -> text(p).contains("龙城霸业攻城直播"));
        Intent open = clickRow(p, R.id.rv, 0);
        assertEquals(WebActivity.class.getName(), open.getComponent().getClassName());
        // The url is built from server.store().root, so the check holds for whatever address the
        // store serves from.
        assertEquals(server.store().root + "files/seed/live1401.html", open.getStringExtra("url"));
    }

    @Test
    public void liveRetriesAFailedPageAndEmptiesOnRefresh() {
        // Twelve lives with ids 1410 to 1421 bring the grid to the 14 rows that retryFailedPage
        // checks for, spread over two pages.
        for (int i = 0; i < 12; i++) {
            JsonObject live = new JsonObject();
            live.addProperty("id", String.valueOf(1410 + i));
            live.addProperty("live_title", "直播" + i);
            server.store().list("lives").add(live);
        }
        View p = page(2);
        RecyclerView rv = p.findViewById(R.id.rv);
        idleUntil(() -> text(p).contains("龙城霸业攻城直播"));
        failNext("live/index");
        ServerAndEventTest.retryFailedPage(rv, 14);

        // a pull empties the grid at once, so a scroll before the reply finds no stale rows
        pullToRefresh(p.findViewById(R.id.refresh));
        rv.scrollBy(0, -2000);
        idleUntil(() -> text(p).contains("龙城霸业攻城直播"));
        // After the pull only the first page is back, 10 rows, even though 14 were shown before.
        assertEquals(10, ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size());
    }

    /**
     * Robolectric 4.18.1's own WallpaperManager shadow needs android.app.wallpaper.WallpaperDescription, which the
     * SDK 35 jar lacks; ShowImageActivity only keeps the manager for 设为壁纸, which is not driven here.
     */
    @Implements(WallpaperManager.class)
    public static class NoWallpaperManager {
        @Implementation
        protected static WallpaperManager getInstance(Context context) {
            // With a null manager, ShowImageActivity has nothing to call for 设为壁纸, and no test
            // here taps it.
            return null;
        }
    }

    @Test
    @Config(shadows = NoWallpaperManager.class)
    public void wallpaperListOpensTheImageAndCollects() {
        loginAs("1001", "13800000000", "123456");
        View p = page(3);
        // 下载次数:12 is the download count shown for wallpaper 1301; the end of the test expects 13
        // after 下载 has been counted.
        idleUntil(() -> text(p).contains("下载次数:12"));
        Intent show = clickRow(p, R.id.list, 0);
        assertEquals(ShowImageActivity.class.getName(), show.getComponent().getClassName());
        assertEquals("1301", show.getStringExtra("id"));

        // The Intent captured from the list is passed on unchanged, so ShowImageActivity gets
        // exactly the extras the row set.
        Activity image = open(ShowImageActivity.class, show);
        image.findViewById(R.id.collection).performClick();
        idleUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(UserApi.isCollected(server.store(), "1001", "wallpaper", "1301"));

        // 下载 saves the shown picture (the layout's placeholder until Glide loads) and counts the download
        Gallery gallery = Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        image.findViewById(R.id.down).performClick();
        // The toast and the gallery are read right after the click, with no wait; only the
        // download count below is waited for.
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
        // Exactly one picture was inserted, under the display name 壁纸.
        assertEquals(List.of("壁纸"), gallery.names);
        assertTrue(gallery.saved.size() > 0);
        // The count is read back from the store's wallpapers list: field down goes from 12 to 13.
        idleUntil(() -> "13".equals(Store.str(server.store().find("wallpapers", "id", "1301"), "down")));
    }

    @Test
    public void wallpapersRetryAFailedPageAndStartOverOnANewView() {
        // Eleven wallpapers, ids 1310 to 1320 with down 0, bring the list to the 14 rows that
        // retryFailedPage checks for.
        for (int i = 0; i < 11; i++) {
            JsonObject w = new JsonObject();
            w.addProperty("id", String.valueOf(1310 + i));
            w.addProperty("down", "0");
            server.store().list("wallpapers").add(w);
        }
        View p = page(3);
        idleUntil(() -> text(p).contains("下载次数:12"));
        failNext("Newindex/wallpaper");
        ServerAndEventTest.retryFailedPage(p.findViewById(R.id.list), 14);

        // the pager drops the page's view when it moves far away and makes it anew on return
        ViewPager vp = more.findViewById(R.id.vp);
        // Jumping to page 6 without animation, then idling, lets the pager let go of page 3's view
        // before the jump back.
        vp.setCurrentItem(6, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        vp.setCurrentItem(3, false);
        Fragment f = (Fragment) ((androidx.fragment.app.FragmentPagerAdapter) vp.getAdapter()).getItem(3);
        // f.getView() != p shows the view was built anew, and 下载次数:12 shows the new view loaded
        // its first page again.
        idleUntil(() -> f.getView() != null && f.getView() != p && text(f.getView()).contains("下载次数:12"));
    }

    /** The system's wallpaper: the bitmap set last; setting fails while failSet holds. */
    @Implements(WallpaperManager.class)
    public static class FakeWallpaperManager {
        /**
         * Static, so it lasts beyond a single test; every test that uses this shadow sets current
         * before it starts.
         */
        static Bitmap current;
        /**
         * While true, setBitmap throws an IOException and leaves current as it was.
         */
        static boolean failSet;

        @Implementation
        protected static WallpaperManager getInstance(Context context) {
            // WallpaperManager has no public constructor, so one is built by reflection; this way
            // the calls below go to this shadow instead of finding a null manager.
            return ReflectionHelpers.callConstructor(WallpaperManager.class);
        }

        @Implementation
        protected int getDesiredMinimumWidth() {
            return 0;
        }

        @Implementation
        protected int getDesiredMinimumHeight() {
            return 0;
        }

        @Implementation
        protected Drawable getDrawable() {
            return null;
        }

        @Implementation
        protected void setBitmap(Bitmap bitmap) throws IOException {
            // Throwing before the assignment is what keeps the old wallpaper when a set fails.
            if (failSet) {
                throw new IOException("not set");
            }
            current = bitmap;
        }

        @Implementation
        protected void clear() {
            // clear forgets the current bitmap entirely.
            current = null;
        }
    }

    @Test
    @Config(shadows = FakeWallpaperManager.class)
    public void setWallpaperNeedsTheLoadedImageAndAFailedSetKeepsTheOld() {
        // A separate 2x2 bitmap marks the wallpaper from before, so each failed set can be checked
        // by identity.
        Bitmap old = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        FakeWallpaperManager.current = old;
        // Both statics are reset here because they keep their values from earlier tests.
        FakeWallpaperManager.failSet = false;
        Intent show = intent(ShowImageActivity.class).putExtra("id", "1301").putExtra("iscollect", "0")
                .putExtra("pic", server.store().root + "files/seed/wallpaper1301.png");
        // an image that has not loaded (here one that cannot load) leaves nothing to set
        Activity blank = open(ShowImageActivity.class, new Intent(show).putExtra("pic", server.store().root + "files/seed/none.png"));
        blank.findViewById(R.id.setting).performClick();
        // The same 设置失败 toast covers both a picture that never loaded and a set that threw.
        assertEquals("设置失败", toast());
        assertEquals(old, FakeWallpaperManager.current);

        Activity image = open(ShowImageActivity.class, show);
        ImageView picture = image.findViewById(R.id.image);
        // The set is only tried once the ImageView holds a BitmapDrawable, that is, after the
        // picture has loaded.
        idleUntil(() -> picture.getDrawable() instanceof BitmapDrawable);
        FakeWallpaperManager.failSet = true;
        image.findViewById(R.id.setting).performClick();
        assertEquals("设置失败", toast());
        assertEquals(old, FakeWallpaperManager.current);

        FakeWallpaperManager.failSet = false;
        image.findViewById(R.id.setting).performClick();
        assertEquals("设置成功", toast());
        // A successful set stores the very bitmap that the ImageView shows.
        assertEquals(((BitmapDrawable) picture.getDrawable()).getBitmap(), FakeWallpaperManager.current);
    }

    /** The system gallery, which Robolectric does not have: keeps the names and the bytes of the saved pictures. */
    public static class Gallery extends ContentProvider {
        /**
         * Display names in the order they were inserted; the list's size also gives the next
         * picture its id.
         */
        final List<String> names = new ArrayList<>();
        /**
         * One stream is shared by every inserted picture, so the bytes of several saves run
         * together in it.
         */
        final ByteArrayOutputStream saved = new ByteArrayOutputStream();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            names.add(values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            // Ids start at 1: the first insert returns the given uri with /1 appended.
            Uri picture = ContentUris.withAppendedId(uri, names.size());
            // the bytes written to the new picture's uri (Robolectric's resolver has no file descriptors for it)
            shadowOf(getContext().getContentResolver()).registerOutputStream(picture, saved);
            return picture;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Always reports one changed row, whatever was asked for.
            return 1;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The gallery answers no query: it returns null.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Test
    public void newsOpenTheirPage() {
        View p = page(4);
        idleUntil(() -> text(p).contains("游戏助手2.0版本上线"));
        Intent open = clickRow(p, R.id.list, 0);
        assertEquals(WebActivity.class.getName(), open.getComponent().getClassName());
        // The news row opens a seeded html page in WebActivity, with the address built from the
        // store's root.
        assertEquals(server.store().root + "files/seed/news1.html", open.getStringExtra("url"));
    }

    @Test
    public void followUsShowsLinksAndCodes() {
        View p = page(5);
        idleUntil(() -> text(p).contains("官方QQ群 | 官方微信公众号"));
        p.findViewById(R.id.wx_text).performClick();
        Intent code = started(more);
        assertEquals(CopyCodeActivity.class.getName(), code.getComponent().getClassName());
        assertEquals("微信公众号", code.getStringExtra("name"));
        // getIntExtra falls back to 0 when the extra is missing, and that would not equal the
        // mipmap id.
        assertEquals(R.mipmap.wx_code_image, code.getIntExtra("image", 0));
    }

    @Test
    public void videoGridOpensAVideo() {
        View p = page(6);
        idleUntil(() -> text(p).contains("龙城霸业攻城实况"));
        Intent open = clickRow(p, R.id.list, 0);
        assertEquals(VideoActivity.class.getName(), open.getComponent().getClassName());
        // Only the .mp4 ending is checked, so the test does not depend on where the video is
        // served from.
        assertTrue(open.getStringExtra("url").endsWith(".mp4"));
    }

    @Test
    public void opinionsListTopic6AndOpenAPost() {
        View p = page(7);
        idleUntil(() -> text(p).contains("希望调整一下骑兵强度。"));
        // This page lists topic 6 only: the 骑兵 post appears, while the 剑侠情缘 post that the 关注 tab
        // shows does not.
        assertFalse(text(p).contains("剑侠情缘新区求组队，一起升级。"));
        Intent open = clickRow(p, R.id.list, 0);
        assertEquals(Post2DetailActivity.class.getName(), open.getComponent().getClassName());
        // Row 0 here is post 303, not the 301 at the top of the community page.
        assertEquals("303", open.getStringExtra("pid"));
    }
}
