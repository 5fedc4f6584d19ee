/*
 * Opens the home page inside MainActivity, via MainScreenTest.openMain, and checks where each
 * card, list row, banner page, activity image and shortcut leads, judged by the started intent's
 * class and one string extra. The main field holds the screen opened by openHome, and clickRow
 * reads it, so openHome must run first. One test removes the home "today" block from the server
 * store to check that the server card fills in on its own.
 */
package com.bellebex.aide.home;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bellebex.aide.AppTest;
import com.bellebex.aide.R;
import com.bellebex.aide.ui.activity.CheatSumActivity;
import com.bellebex.aide.ui.activity.DealDetalisActivity;
import com.bellebex.aide.ui.activity.GameDetailActivity;
import com.bellebex.aide.ui.activity.HuoDongActivity;
import com.bellebex.aide.ui.activity.MainActivity;
import com.bellebex.aide.ui.activity.MainSumFragmentActivity;
import com.bellebex.aide.ui.activity.ServerActivity;
import com.bellebex.aide.ui.activity.VideoListActivity;
import com.bellebex.aide.ui.activity.WebActivity;

import org.junit.Test;

/** The home page (GameFragment): its cards and rows open their screens, its shortcuts theirs. */
public class HomePageTest extends HomeAppTest {

    /**
     * The screen under test; set by openHome or directly, and read by clickRow.
     */
    private MainActivity main;

    /**
     * Waits for the given text so the home data has arrived before anything is clicked.
     */
    private MainActivity openHome(String shows) {
        main = MainScreenTest.openMain(context);
        idleUntil(() -> screenText(main).contains(shows));
        return main;
    }

    /**
     * Waits for the view holder at that adapter position to exist, clicks it, and returns the
     * intent it started.
     */
    private Intent clickRow(int listId, int position) {
        RecyclerView rv = main.findViewById(listId);
        idleUntil(() -> rv.findViewHolderForAdapterPosition(position) != null);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        return started(main);
    }

    private static void assertOpens(Class<?> cls, String key, String value, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        assertEquals(value, intent.getStringExtra(key));
    }

    @Test
    public void cardsAndRowsOpenTheirScreens() {
        openHome("剑侠情缘");
        // today's game (home.today 102) and the server card (first server: 双线188服 of 龙城霸业 101)
        assertEquals("剑侠情缘", ((android.widget.TextView) main.findViewById(R.id.today_game_name)).getText().toString());
        assertEquals("龙城霸业", ((android.widget.TextView) main.findViewById(R.id.server_game_name)).getText().toString());
        main.findViewById(R.id.today_jump).performClick();
        assertOpens(GameDetailActivity.class, "gid", "102", started(main));
        main.findViewById(R.id.server_jump).performClick();
        assertOpens(GameDetailActivity.class, "gid", "101", started(main));

        // Row 1 of game_list opens game 102, row 0 of deal_list deal 501, and row 0 of video_list
        // game 101.
        assertOpens(GameDetailActivity.class, "gid", "102", clickRow(R.id.game_list, 1));
        assertOpens(DealDetalisActivity.class, "id", "501", clickRow(R.id.deal_list, 0));
        assertOpens(GameDetailActivity.class, "gid", "101", clickRow(R.id.video_list, 0));

        // The banner cb_tab keeps its pages in a RecyclerView inside it, found by findRecycler.
        ViewGroup banner = main.findViewById(R.id.cb_tab);
        RecyclerView pages = findRecycler(banner);
        idleUntil(() -> pages.findViewHolderForAdapterPosition(0) != null);
        pages.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertOpens(GameDetailActivity.class, "gid", "101", started(main));

        main.findViewById(R.id.huodong_image).performClick();
        // The activity image opens WebActivity on newuser.html under the store's root url.
        assertOpens(WebActivity.class, "url", server.store().root + "files/seed/newuser.html", started(main));
    }

    /**
     * Depth-first search: v itself is checked first, then its children in order; the first
     * RecyclerView found wins, and null means none.
     */
    static RecyclerView findRecycler(View v) {
        if (v instanceof RecyclerView) {
            return (RecyclerView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = findRecycler(((ViewGroup) v).getChildAt(i));
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    @Test
    public void shortcutsOpenTheirScreens() {
        openHome("剑侠情缘");
        // ids and screens are paired by index: re1 through re5 must open these five activities in
        // turn.
        int[] ids = {R.id.re1, R.id.re2, R.id.re3, R.id.re4, R.id.re5};
        Class<?>[] screens = {MainSumFragmentActivity.class, ServerActivity.class, CheatSumActivity.class,
                HuoDongActivity.class, VideoListActivity.class};
        for (int i = 0; i < ids.length; i++) {
            main.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), started(main).getComponent().getClassName());
        }
    }

    @Test
    public void serverCardShowsItsOwnGameWithoutTodayBlock() {
        // With no today block the today name stays empty, so the wait is on the server card's
        // name, which must still be 龙城霸业.
        server.store().obj("home").remove("today");
        main = MainScreenTest.openMain(context);
        android.widget.TextView name = main.findViewById(R.id.server_game_name);
        idleUntil(() -> name.getText().length() > 0);
        assertEquals("龙城霸业", name.getText().toString());
        assertEquals("", ((android.widget.TextView) main.findViewById(R.id.today_game_name)).getText().toString());
    }
}
