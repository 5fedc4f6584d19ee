/*
 * Drives the fans, follows and person screens against the test backend, logged in as user 1001
 * before each test. Users and follow links are added to the store's "users" and "follows" lists
 * and read back through the lists and pages. Following from a person's page is checked three ways:
 * in the store, in the follows list, and in the fans count when the page is reopened. A row tap is
 * checked by the intent it launches, which carries the other user's uid and username.
 */
package com.bellebex.aide.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.bellebex.aide.R;
import com.bellebex.aide.ui.activity.FansActivity;
import com.bellebex.aide.ui.activity.PersonActivity;
import com.bellebex.aide.ui.activity.VideoSearchResultActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Fans and follows, another user's page, following and unfollowing. */
public class FansPersonTest extends UserAppTest {

    @Before
    public void logIn() {
        // Every test acts as user 1001.
        loginAs("1001", "13800000000", "123456");
    }

    @Test
    public void fansListOpensTheFansPage() {
        FansActivity fans = open(FansActivity.class, intent(FansActivity.class));
        BaseQuickAdapter<?, ?> list = listOf(fans.findViewById(R.id.rv));
        // User 1001 starts with one fan, user 1002.
        assertEquals(1, list.getData().size());
        assertEquals("游戏达人", ((TextView) row(list, 0).findViewById(R.id.tv_username)).getText().toString());
        row(list, 0).performClick();
        Intent person = started(fans);
        assertEquals(PersonActivity.class.getName(), person.getComponent().getClassName());
        assertEquals("1002", person.getStringExtra("uid"));
        assertEquals("13900000000", person.getStringExtra("username"));
    }

    @Test
    public void aFailedPageIsAskedForAgainAndARefreshCanBeScrolled() {
        // Eleven users, ids 1100 to 1110, each following 1001; each username is "1370000" plus the
        // id, e.g. 13700001100.
        for (int i = 0; i < 11; i++) {
            JsonObject u = new JsonObject();
            u.addProperty("id", String.valueOf(1100 + i));
            u.addProperty("username", "1370000" + (1100 + i));
            u.addProperty("nicename", "粉丝" + i);
            server.store().list("users").add(u);
            JsonObject f = new JsonObject();
            f.addProperty("uid", String.valueOf(1100 + i));
            f.addProperty("touid", "1001");
            server.store().list("follows").add(f);
        }
        failPage("Userexpand/fans", 2);
        FansActivity fans = open(FansActivity.class, intent(FansActivity.class));
        RecyclerView rv = fans.findViewById(R.id.rv);
        assertEquals(10, listOf(rv).getData().size());
        // 12 rows after the retry: the 11 added plus the existing fan, who is last, at index 11.
        retryThePage(rv, 12);
        idleUntil(() -> {
            rv.scrollToPosition(11);
            return texts(rv).contains("游戏达人");
        });

        // a pull to refresh, and a scroll before its reply is in
        pullToRefresh(fans.findViewById(R.id.refresh));
        // The scroll comes before the refresh's reply arrives; once the refresh ends the list
        // holds only the first page again, 10 rows.
        rv.scrollBy(0, -2000);
        idleUntil(() -> !((SwipeRefreshLayout) fans.findViewById(R.id.refresh)).isRefreshing());
        assertEquals(10, listOf(rv).getData().size());
    }

    @Test
    public void followAndUnfollowSeenInListsAndCounts() {
        Intent toPerson = intent(PersonActivity.class).putExtra("uid", "1002").putExtra("username", "13900000000");
        PersonActivity person = open(PersonActivity.class, toPerson);
        idleUntil(() -> text(person, R.id.tv_nickname).equals("游戏达人"));
        // User 1001 doesn't follow 1002 yet.
        assertEquals("0", text(person, R.id.tv_num_fans));
        assertEquals("关注", text(person, R.id.tv_care));
        assertEquals("关注成功", clickForToast(person.findViewById(R.id.tv_care)));
        assertEquals("已关注", text(person, R.id.tv_care));

        // TYPE_CARE switches FansActivity to the users 1001 follows.
        FansActivity follows = open(FansActivity.class, intent(FansActivity.class).putExtra("type", FansActivity.TYPE_CARE));
        BaseQuickAdapter<?, ?> list = listOf(follows.findViewById(R.id.rv));
        assertEquals("游戏达人", ((TextView) row(list, 0).findViewById(R.id.tv_username)).getText().toString());
        row(list, 0).performClick();
        assertEquals("1002", started(follows).getStringExtra("uid"));

        PersonActivity again = open(PersonActivity.class, toPerson);
        // The fans count loads after the page opens, so it is waited for.
        idleUntil(() -> text(again, R.id.tv_num_fans).equals("1"));
        assertEquals("已关注", text(again, R.id.tv_care));
        assertEquals("已取消关注", clickForToast(again.findViewById(R.id.tv_care)));
        assertEquals("关注", text(again, R.id.tv_care));
        // Unfollowing removes 1001's only follow row.
        assertEquals(0, server.store().filter("follows", "uid", "1001").size());
    }

    @Test
    public void personPageShowsVideosPostsAndLikes() {
        PersonActivity person = open(PersonActivity.class,
                intent(PersonActivity.class).putExtra("uid", "1002").putExtra("username", "13900000000"));
        ViewPager pages = person.findViewById(R.id.vp_person);
        androidx.fragment.app.FragmentPagerAdapter adapter = (androidx.fragment.app.FragmentPagerAdapter) pages.getAdapter();
        // 作品: the user's own videos
        assertEquals(2, listOf(adapter.getItem(0).getView()).getData().size());
        // 动态: the user's posts
        pages.setCurrentItem(1);
        BaseQuickAdapter<?, ?> posts = listOf(adapter.getItem(1).getView());
        assertEquals(2, posts.getData().size());
        // 喜欢: the videos the user collected
        pages.setCurrentItem(2);
        assertEquals(1, listOf(adapter.getItem(2).getView()).getData().size());
    }

    @Test
    public void videoSearchResultOpensThePersonWithTheUser() {
        VideoSearchResultActivity search = open(VideoSearchResultActivity.class,
                intent(VideoSearchResultActivity.class).putExtra("describe", "龙城").putExtra("type", 2));
        BaseQuickAdapter<?, ?> list = listOf(search.getWindow().getDecorView());
        // Row 0's user icon must be bound for getViewByPosition to return it.
        list.getViewByPosition(0, R.id.iv_user).performClick();
        Intent person = started(search);
        assertEquals(PersonActivity.class.getName(), person.getComponent().getClassName());
        assertEquals("1002", person.getStringExtra("uid"));
        assertNotNull(person.getStringExtra("username"));
    }
}
