/*
 * Tests the trade home and the per-type market screens by reading titles straight from each list's
 * BaseQuickAdapter data and comparing them with the test server's deals. The helpers click and
 * idle, read the started intent's class, and wait for an exact title order, falling back to
 * assertEquals so a mismatch prints both lists. Filter tests open a panel, make a choice, then
 * open screen_li and press down_search to run the query. The paging tests copy listing 503 ten
 * times in the store so the results run past one page.
 */
package com.bellebex.aide.deal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bellebex.aide.AppTest;
import com.bellebex.aide.R;
import com.bellebex.aide.domain.DealListDataResult;
import com.bellebex.aide.domain.DealScreenGameResult;
import com.bellebex.aide.ui.activity.DealActivity;
import com.bellebex.aide.ui.activity.DealDetalisActivity;
import com.bellebex.aide.ui.activity.DealMyHome;
import com.bellebex.aide.ui.activity.DealSelectGameActivity;
import com.bellebex.aide.ui.activity.DealUserActivity;
import com.bellebex.aide.ui.activity.LoginActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The trading home and the account / equipment markets (issue 13). */
public class DealMarketTest extends AppTest {

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // The condition is true from the start, so this is a single idle step after the click.
        idleUntil(() -> true);
    }

    private static String startedClass(Activity a) {
        return started(a).getComponent().getClassName();
    }

    /** The titles the list holds, in order. */
    @SuppressWarnings("unchecked")
    private static List<String> titles(Activity a, int listId) {
        List<String> out = new ArrayList<>();
        RecyclerView list = a.findViewById(listId);
        for (Object o : ((BaseQuickAdapter) list.getAdapter()).getData()) {
            // Every item is cast to ListsBean; an item of another type would throw
            // ClassCastException.
            out.add(((DealListDataResult.CBean.ListsBean) o).getTitle());
        }
        return out;
    }

    /** Waits until the list holds these titles, in this order. */
    private static void expectTitles(Activity a, int listId, String... expected) {
        try {
            // List.of keeps the order, so the same titles in another order do not match.
            idleUntil(() -> titles(a, listId).equals(List.of(expected)));
        } catch (AssertionError e) {
            // Reached when the wait gives up, this prints the expected and actual lists.
            assertEquals(List.of(expected), titles(a, listId));
        }
    }

    @Test
    public void dealHomeListsListingsAndOpensItsEntries() {
        DealActivity a = open(DealActivity.class, intent(DealActivity.class));
        idleUntil(() -> screenText(a).contains("五星名将账号"));
        // Each home row shows game, server and price joined by " | ".
        assertTrue(screenText(a), screenText(a).contains("三国战纪 | 群雄3服 | 120"));
        assertEquals(List.of("五星名将账号", "稀有坐骑转让", "满级战士号出售"), titles(a, R.id.list));

        RecyclerView list = a.findViewById(R.id.list);
        // Row 1 holds the second title, and it must open the detail for deal 502.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent detail = started(a);
        assertEquals(DealDetalisActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("502", detail.getStringExtra("id"));

        click(a, R.id.user_deal);
        Intent market = started(a);
        assertEquals(DealUserActivity.class.getName(), market.getComponent().getClassName());
        // The account market gets type "1", and the equipment market below gets "2".
        assertEquals("1", market.getStringExtra("type"));
        click(a, R.id.equipment_deal);
        assertEquals("2", started(a).getStringExtra("type"));

        // selling and my trading ask for a login first
        click(a, R.id.consignment_deal);
        // A guest is sent to LoginActivity for both selling and my trading.
        assertEquals(LoginActivity.class.getName(), startedClass(a));
        click(a, R.id.my_deal);
        assertEquals(LoginActivity.class.getName(), startedClass(a));
        loginAs("1001", "13800000000", "123456");
        click(a, R.id.consignment_deal);
        assertEquals(DealSelectGameActivity.class.getName(), startedClass(a));
        click(a, R.id.my_deal);
        assertEquals(DealMyHome.class.getName(), startedClass(a));
    }

    @Test
    public void accountMarketShowsHotListingsAndFiltersByGameSortAndPrice() {
        DealUserActivity a = open(DealUserActivity.class, intent(DealUserActivity.class).putExtra("type", "1"));
        expectTitles(a, R.id.hot_list, "满级战士号出售");

        // all account listings, dearest first
        click(a, R.id.text2);
        click(a, R.id.rank_high);
        // Choosing the highest-price order relabels the text2 tab.
        assertEquals("价格最高", ((TextView) a.findViewById(R.id.text2)).getText().toString());
        click(a, R.id.screen_li);
        click(a, R.id.down_search);
        // Under that order, 501 comes before 503.
        expectTitles(a, R.id.screen_list, "满级战士号出售", "五星名将账号");
        RecyclerView list = a.findViewById(R.id.screen_list);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent detail = started(a);
        // Row 1 is listing 503, and the screen passes its own type on to the detail.
        assertEquals("503", detail.getStringExtra("id"));
        assertEquals("1", detail.getStringExtra("type"));

        // a price range
        click(a, R.id.text3);
        ((EditText) a.findViewById(R.id.min_money)).setText("100");
        ((EditText) a.findViewById(R.id.max_money)).setText("200");
        click(a, R.id.money_sure);
        click(a, R.id.screen_li);
        click(a, R.id.down_search);
        // The 100 to 200 range leaves only 503.
        expectTitles(a, R.id.screen_list, "五星名将账号");

        // a game from the games the stand-in offers, no price bound
        click(a, R.id.text3);
        ((EditText) a.findViewById(R.id.min_money)).setText("");
        ((EditText) a.findViewById(R.id.max_money)).setText("");
        click(a, R.id.money_sure);
        click(a, R.id.screen_li);
        click(a, R.id.text1);
        RecyclerView games = a.findViewById(R.id.screen_game_list);
        idleUntil(() -> games.getAdapter().getItemCount() > 0);
        int pos = -1;
        List<?> data = ((BaseQuickAdapter) games.getAdapter()).getData();
        for (int i = 0; i < data.size(); i++) {
            // Finds the game's row by name, because its place in the game list comes from the
            // server's data.
            if ("龙城霸业".equals(((DealScreenGameResult.CBean) data.get(i)).getGamename())) pos = i;
        }
        // The lambda below needs an effectively final copy of the position.
        final int p = pos;
        idleUntil(() -> games.findViewHolderForAdapterPosition(p) != null);
        games.findViewHolderForAdapterPosition(p).itemView.performClick();
        assertEquals("龙城霸业", ((TextView) a.findViewById(R.id.text1)).getText().toString());
        click(a, R.id.screen_li);
        click(a, R.id.down_search);
        // The chosen game leaves only listing 501.
        expectTitles(a, R.id.screen_list, "满级战士号出售");

        // search words
        click(a, R.id.text1);
        click(a, R.id.screen_li);
        ((EditText) a.findViewById(R.id.key_edit)).setText("名将");
        click(a, R.id.down_search);
        // With the words "名将" the query returns an empty list.
        expectTitles(a, R.id.screen_list);
    }

    @Test
    public void equipmentMarketListsOnlyEquipment() {
        DealUserActivity a = open(DealUserActivity.class, intent(DealUserActivity.class).putExtra("type", "2"));
        expectTitles(a, R.id.hot_list, "稀有坐骑转让");
        click(a, R.id.down_search);
        expectTitles(a, R.id.screen_list, "稀有坐骑转让");
        assertFalse(screenText(a).contains("满级战士号出售"));
    }

    @Test
    public void theMarketLoadsTheNextPageAtTheEndOfTheList() {
        for (int i = 1; i <= 10; i++) {
            com.google.gson.JsonObject d = server.store().find("deals", "id", "503").deepCopy();
            // Ids 5101 to 5110, each a copy of 503 with a numbered title, give the account market
            // twelve listings.
            d.addProperty("id", String.valueOf(5100 + i));
            d.addProperty("title", "批量账号" + i);
            server.store().list("deals").add(d);
        }
        DealUserActivity a = open(DealUserActivity.class, intent(DealUserActivity.class).putExtra("type", "1"));
        click(a, R.id.down_search);
        idleUntil(() -> titles(a, R.id.screen_list).size() == 10);
        // A page holds ten rows, and the last copy added heads the first page.
        assertEquals("批量账号10", titles(a, R.id.screen_list).get(0));
        RecyclerView list = a.findViewById(R.id.screen_list);
        // Scrolling to the last row makes the list load the next page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idleUntil(() -> titles(a, R.id.screen_list).size() == 12);
        // The second page adds the two original account listings at positions 10 and 11.
        assertEquals(List.of("五星名将账号", "满级战士号出售"), titles(a, R.id.screen_list).subList(10, 12));
    }

    /** Scrolls to the end with the next page's request dropped: the footer offers a retry, and a click brings that page. */
    private void nextPageFailsThenLoadsOnRetry(Activity a, int listId, int rows) {
        RecyclerView list = a.findViewById(listId);
        // Waits for the full first page before failNext, so only the next page's request is
        // dropped.
        idleUntil(() -> titles(a, listId).size() == 10);
        failNext("Transaction/transactionlists");
        retryThePage(list, rows);
    }

    @Test
    public void aFailedNextPageIsLoadedAgainFromTheFooter() {
        for (int i = 1; i <= 10; i++) {
            com.google.gson.JsonObject d = server.store().find("deals", "id", "503").deepCopy();
            // Ten copies give the home list 13 listings and the account market 12.
            d.addProperty("id", String.valueOf(5100 + i));
            server.store().list("deals").add(d);
        }
        // The home list ends with 13 rows: its three listings plus the ten copies.
        nextPageFailsThenLoadsOnRetry(open(DealActivity.class, intent(DealActivity.class)), R.id.list, 13);
        DealUserActivity a = open(DealUserActivity.class, intent(DealUserActivity.class).putExtra("type", "1"));
        click(a, R.id.down_search);
        // The account market ends with 12 rows: two account listings plus the ten copies.
        nextPageFailsThenLoadsOnRetry(a, R.id.screen_list, 12);
    }
}
