/*
 * Checks the two tabs of ServerActivity, new servers and server merges, which page through one
 * RecyclerView, and the game list of HuoDongActivity. addServers and addMerges each add eleven
 * rows, so each tab has 13 rows in all and must load a second page to show them. The static
 * helpers scrollUntil and retryFailedPage are shared with MorePagesTest. retryFailedPage expects
 * that a request has already been failed with failNext, and then checks that the retry fills the
 * list to exactly n rows.
 */
package com.bellebex.aide.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.bellebex.aide.AppTest;
import com.bellebex.aide.R;
import com.bellebex.aide.ui.activity.GameDetailActivity;
import com.bellebex.aide.ui.activity.HuoDongActivity;
import com.bellebex.aide.ui.activity.ServerActivity;
import com.bellebex.aide.ui.activity.WebActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.time.LocalDate;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** ServerActivity (new servers and server merges, each paging) and HuoDongActivity (the event's games). */
public class ServerAndEventTest extends HomeAppTest {

    /** Scrolls the list to its end until it holds n rows. */
    static List<?> scrollUntil(RecyclerView rv, int n) {
        // Each poll scrolls to the last adapter position, which is what brings the next page in.
        // getItemCount may count views beyond the data, such as the load-more row, so the stop
        // test uses getData instead.
        idleUntil(() -> {
            BaseQuickAdapter<?, ?> a = (BaseQuickAdapter<?, ?>) rv.getAdapter();
            rv.scrollToPosition(a.getItemCount() - 1);
            // The test is >= so the wait ends at the first poll with enough rows; retryFailedPage
            // then asserts the exact size, which catches a page added twice.
            return a.getData().size() >= n;
        });
        // The adapter is read again here, so the data returned is the data after the last load.
        return ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData();
    }

    /** Taps the retry of the failed page at the list's end; scrolling on brings the list to n rows, and no more. */
    static void retryFailedPage(RecyclerView rv, int n) {
        // retryAtTheEnd must find the retry of the failed page at the end of the list. The exact
        // count afterwards shows the page was added once: for example 13 rows, not 13 plus a
        // repeated page.
        retryAtTheEnd(rv);
        assertEquals(n, scrollUntil(rv, n).size());
    }

    /** Eleven more servers opening today: 13 in all. */
    private void addServers() {
        // All eleven start today at hours 00 to 09 (i % 10; i = 10 wraps to 00) and belong to game
        // 103.
        String today = LocalDate.now().toString();
        for (int i = 0; i < 11; i++) {
            JsonObject sv = new JsonObject();
            sv.addProperty("id", String.valueOf(2100 + i));
            sv.addProperty("gid", "103");
            sv.addProperty("servername", "测试" + i + "服");
            sv.addProperty("start_time", today + " 0" + (i % 10) + ":00");
            server.store().list("servers").add(sv);
        }
    }

    /** Eleven more server merges: 13 in all. */
    private void addMerges() {
        for (int i = 0; i < 11; i++) {
            JsonObject m = new JsonObject();
            m.addProperty("post_title", "合区" + i);
            // Dates run 2024-05-01 to 05-09 and then repeat (i % 9 + 1 gives 1 to 9), so the title
            // is what tells one added merge from another; each added merge links to its own hequ_i
            // page.
            m.addProperty("post_date", "2024-05-0" + (i % 9 + 1));
            m.addProperty("openurl", server.store().root + "files/seed/hequ_" + i + ".html");
            m.addProperty("gid", "101");
            server.store().list("hequ").add(m);
        }
    }

    @Test
    public void newServersPageAndOpenTheirGame() {
        addServers();
        ServerActivity screen = open(ServerActivity.class, intent(ServerActivity.class));
        RecyclerView rv = screen.findViewById(R.id.list);
        idleUntil(() -> screenText(screen).contains("双线189服 正式开区"));
        // Thirteen rows means the first page and at least one more were loaded.
        assertEquals(13, scrollUntil(rv, 13).size());
        rv.scrollToPosition(0);
        idleUntil(() -> rv.findViewHolderForAdapterPosition(0) != null);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = started(screen);
        assertEquals(GameDetailActivity.class.getName(), open.getComponent().getClassName());
        // Row 0 is a server of game 101, so it comes before the added servers of game 103.
        assertEquals("101", open.getStringExtra("gid"));
    }

    @Test
    public void serverMergesPageWithoutRepeats() {
        addMerges();
        ServerActivity screen = open(ServerActivity.class, intent(ServerActivity.class));
        // the tabs share their paging state: the first tab's reply is in before the user switches
        idleUntil(() -> screenText(screen).contains("双线189服 正式开区"));
        ((android.widget.RadioButton) screen.findViewById(R.id.server2)).setChecked(true);
        // 双线180-185服 正式开区 belongs to the merges tab, so its appearance shows that tab's first page
        // has arrived.
        idleUntil(() -> screenText(screen).contains("双线180-185服 正式开区"));
        RecyclerView rv = screen.findViewById(R.id.list);
        List<?> rows = scrollUntil(rv, 13);
        Set<String> titles = new HashSet<>();
        for (Object row : rows) {
            titles.add(((com.bellebex.aide.domain.BoxMessgaeResult.ListsBean) row).getPost_title());
        }
        assertEquals(13, rows.size());
        // Thirteen distinct titles across thirteen rows: no page was appended twice after the tab
        // switch.
        assertEquals(13, titles.size());
        rv.scrollToPosition(0);
        idleUntil(() -> rv.findViewHolderForAdapterPosition(0) != null);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = started(screen);
        assertEquals(WebActivity.class.getName(), open.getComponent().getClassName());
        // Row 0 opens hequ1.html, a page from the existing data rather than one of the added
        // hequ_i pages.
        assertEquals(server.store().root + "files/seed/hequ1.html", open.getStringExtra("url"));
    }

    @Test
    public void failedPagesOfBothTabsOfferARetry() {
        addServers();
        addMerges();
        ServerActivity screen = open(ServerActivity.class, intent(ServerActivity.class));
        RecyclerView rv = screen.findViewById(R.id.list);
        idleUntil(() -> screenText(screen).contains("双线189服 正式开区"));
        // Each tab asks its own endpoint, game/getserver or Newindex/hequ, and each fails once, so
        // retry is checked on both tabs.
        failNext("game/getserver");
        retryFailedPage(rv, 13);

        ((android.widget.RadioButton) screen.findViewById(R.id.server2)).setChecked(true);
        idleUntil(() -> screenText(screen).contains("双线180-185服 正式开区"));
        failNext("Newindex/hequ");
        retryFailedPage(rv, 13);
    }

    @Test
    public void eventShowsItsGamesAndOpensOne() {
        HuoDongActivity screen = open(HuoDongActivity.class, intent(HuoDongActivity.class));
        idleUntil(() -> screenText(screen).contains("精选好游合集，福利多多，天天有活动。"));
        RecyclerView rv = screen.findViewById(R.id.Collection_list);
        // The game at position 1 must be bound before it is tapped; its Intent carries gid 102.
        idleUntil(() -> screenText(screen).contains("龙城霸业") && rv.findViewHolderForAdapterPosition(1) != null);
        assertTrue(screenText(screen).contains("0.1折"));
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = started(screen);
        assertEquals(GameDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("102", open.getStringExtra("gid"));
    }
}
