/*
 * Checks the logged-in user's own trading screens against the test server's in-memory store. Each
 * test logs in as user 1001, seeds rows with order() or saved(), opens a screen and drives its
 * views, then checks both the rendered text and the store. The store is shared state that a test
 * may also change mid-run, as when a listing's status is switched between two tab clicks. The
 * private helpers hold the repeated steps: expectText waits for asynchronously loaded text,
 * deleteFirstRow runs a row's delete and its confirmation dialog, and
 * nextPageFailsThenLoadsOnRetry drops one page request and recovers it from the list footer.
 */
package com.bellebex.aide.deal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.bellebex.aide.AppTest;
import com.bellebex.aide.R;
import com.bellebex.aide.ui.activity.DealMyBrowse;
import com.bellebex.aide.ui.activity.DealMyCollection;
import com.bellebex.aide.ui.activity.DealMyHome;
import com.bellebex.aide.ui.activity.DealMyOrder;
import com.bellebex.aide.ui.activity.DealMySales;
import com.bellebex.aide.ui.activity.DealMyrelease;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;

import org.junit.Test;

/** My trading: orders, sales, collected and browsed listings, my listings with price change and take-down (issue 13). */
public class DealMyTest extends AppTest {

    /**
     * Appends an order to the store's dealorders list with status "0", which the orders test
     * expects to render as 待付款. The buyer goes into uid and the seller into seller, so one seeded
     * order can appear under my orders for the buyer and under my sales for the seller.
     */
    private void order(String id, String buyer, String seller, String dealId, String price) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("deal_id", dealId);
        o.addProperty("uid", buyer);
        o.addProperty("seller", seller);
        o.addProperty("status", "0");
        o.addProperty("prices", price);
        o.addProperty("datetime", "2024-05-21 12:00");
        server.store().list("dealorders").add(o);
    }

    /**
     * Appends a saved listing to the named store list. A collects row carries type "deal" with the
     * listing id in tid, while any other list, such as dealviews, keeps the id in deal_id. The
     * later find and filter calls depend on exactly these keys.
     */
    private void saved(String list, String uid, String dealId) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", uid);
        if (list.equals("collects")) {
            o.addProperty("type", "deal");
            o.addProperty("tid", dealId);
        } else {
            o.addProperty("deal_id", dealId);
        }
        o.addProperty("time", "2024-05-21 12:00");
        server.store().list(list).add(o);
    }

    /**
     * Waits for text to appear on screen. If idleUntil gives up with an AssertionError, the
     * assertEquals against the whole screen text fails instead, so the failure message shows what
     * the screen actually contained.
     */
    private static void expectText(Activity a, String text) {
        try {
            idleUntil(() -> screenText(a).contains(text));
        } catch (AssertionError e) {
            assertEquals(text, screenText(a));
        }
    }

    /** Taps a child view of the first row, then confirms the delete dialog. */
    private static void deleteFirstRow(Activity a) {
        RecyclerView list = a.findViewById(R.id.list);
        // The holder at position 0 exists only once the list has bound its first row, so clicking
        // before then would dereference null.
        idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete).performClick();
        // The second click goes to the delete button inside the confirmation dialog, not to the
        // row's own button.
        latestDialog().findViewById(R.id.delete).performClick();
    }

    /** Scrolls to the end with the next page's request dropped: the footer offers a retry, and a click brings that page. */
    private void nextPageFailsThenLoadsOnRetry(Activity a, String path, int rows) {
        RecyclerView list = a.findViewById(R.id.list);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        // A page holds 10 rows, so with 11 seeded the first load stops at 10 and reaching the end
        // must request page 2. failNext drops exactly that request, and retryThePage is given the
        // full count expected once the footer retry succeeds.
        idleUntil(() -> adapter.getData().size() == 10);
        failNext(path);
        retryThePage(list, rows);
    }

    @Test
    public void myHomeOpensEachList() {
        loginAs("1001", "13800000000", "123456");
        DealMyHome a = open(DealMyHome.class, intent(DealMyHome.class));
        // ids and screens are parallel arrays: the button at index i must start the activity at
        // index i. started(a) is read after every click, so each launch is checked on its own.
        int[] ids = {R.id.my_order, R.id.my_sales, R.id.my_release, R.id.my_collection, R.id.my_browse};
        Class<?>[] screens = {DealMyOrder.class, DealMySales.class, DealMyrelease.class, DealMyCollection.class, DealMyBrowse.class};
        for (int i = 0; i < ids.length; i++) {
            a.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), started(a).getComponent().getClassName());
        }
    }

    @Test
    public void myOrdersShowTheFourStatesAndAnOrderIsDeleted() {
        loginAs("1001", "13800000000", "123456");
        // Order 9001 is a purchase by 1001 of listing 501, which the rows below expect to show as
        // 龙城霸业 on server 双线188服.
        order("9001", "1001", "1002", "501", "288");
        DealMyOrder a = open(DealMyOrder.class, intent(DealMyOrder.class));
        expectText(a, "龙城霸业");
        String text = screenText(a);
        assertTrue(text, text.contains("区服:双线188服"));
        assertTrue(text, text.contains("待付款"));
        assertTrue(text, text.contains("交易时间:2024-05-21 12:00"));

        // Deleting marks the stored order with uid_del "1" instead of removing it, which is why
        // find can still return it afterwards.
        deleteFirstRow(a);
        idleUntil(() -> "删除成功".equals(toast()));
        assertFalse(screenText(a).contains("龙城霸业"));
        assertEquals("1", server.store().find("dealorders", "id", "9001").get("uid_del").getAsString());

        // my listing 503 is on sale; then sold
        a.findViewById(R.id.rad3).performClick();
        expectText(a, "三国战纪");
        assertTrue(screenText(a).contains("出售中"));
        assertTrue(screenText(a).contains("区服:群雄3服"));
        // The status is set directly on the stored listing between tab clicks, so the 已出售 tab can
        // only show the change by fetching fresh data.
        server.store().find("deals", "id", "503").addProperty("status", "2");
        a.findViewById(R.id.rad4).performClick();
        // the tab itself reads 已出售 too: wait for the row's
        idleUntil(() -> texts(a.getWindow().getDecorView()).stream().filter("已出售"::equals).count() == 2);
        // After the change to status "2", listing 503 must no longer appear under the rad2 tab.
        a.findViewById(R.id.rad2).performClick();
        idleUntil(() -> !screenText(a).contains("三国战纪"));
    }

    @Test
    public void mySalesListOrdersOnMyListings() {
        loginAs("1001", "13800000000", "123456");
        // Order 9002 sells 1001's listing 503 to 1002, while 9003 is a purchase by 1001 of listing
        // 502. Only the first belongs on the sales screen, so 剑侠情缘 from listing 502 must be
        // absent.
        order("9002", "1002", "1001", "503", "120");
        order("9003", "1001", "1002", "502", "66");
        DealMySales a = open(DealMySales.class, intent(DealMySales.class));
        expectText(a, "三国战纪");
        assertTrue(screenText(a).contains("区服:群雄3服"));
        assertFalse(screenText(a).contains("剑侠情缘"));
    }

    @Test
    public void collectedAndBrowsedListingsAreDeletedAndCleared() {
        loginAs("1001", "13800000000", "123456");
        // The test expects the first collection row to be listing 502 (剑侠情缘), so deleting that row
        // removes the collects entry whose tid is 502.
        saved("collects", "1001", "501");
        saved("collects", "1001", "502");
        DealMyCollection c = open(DealMyCollection.class, intent(DealMyCollection.class));
        expectText(c, "剑侠情缘");
        assertTrue(screenText(c).contains("区服:新区12服"));
        assertTrue(screenText(c).contains("区服:双线188服"));
        deleteFirstRow(c);
        idleUntil(() -> !screenText(c).contains("剑侠情缘"));
        assertNull(server.store().find("collects", "tid", "502"));
        // Clearing must remove every collects row of type deal, including 501, not only the row
        // that was on screen.
        c.findViewById(R.id.clear).performClick();
        idleUntil(() -> !screenText(c).contains("龙城霸业"));
        assertEquals(0, server.store().filter("collects", "type", "deal").size());

        // Two browse entries belong to 1001 and one to 1002. The 1002 entry must neither show nor
        // be cleared, which is why exactly one row is left in dealviews at the end.
        saved("dealviews", "1001", "501");
        saved("dealviews", "1001", "503");
        saved("dealviews", "1002", "502");
        DealMyBrowse b = open(DealMyBrowse.class, intent(DealMyBrowse.class));
        expectText(b, "三国战纪");
        assertTrue(screenText(b).contains("区服:双线188服"));
        assertFalse(screenText(b).contains("剑侠情缘"));
        // The first browse row is listing 503 (三国战纪); deleting it leaves one of 1001's two
        // entries.
        deleteFirstRow(b);
        idleUntil(() -> !screenText(b).contains("三国战纪"));
        assertEquals(1, server.store().filter("dealviews", "uid", "1001").size());
        b.findViewById(R.id.clear).performClick();
        idleUntil(() -> !screenText(b).contains("龙城霸业"));
        assertEquals(0, server.store().filter("dealviews", "uid", "1001").size());
        assertEquals(1, server.store().list("dealviews").size());
    }

    @Test
    public void myListingGetsANewPriceAndIsTakenDownWithAReason() {
        loginAs("1001", "13800000000", "123456");
        // Listing 503 belongs to 1001 and shows as 五星名将账号 priced 120, the value the price dialog
        // is expected to start with.
        DealMyrelease a = open(DealMyrelease.class, intent(DealMyrelease.class));
        expectText(a, "五星名将账号");
        RecyclerView list = a.findViewById(R.id.list);
        idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null);

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.change_value).performClick();
        Dialog price = latestDialog();
        assertEquals("120", ((EditText) price.findViewById(R.id.edit)).getText().toString());
        ((EditText) price.findViewById(R.id.edit)).setText("150");
        price.findViewById(R.id.sure).performClick();
        idleUntil(() -> "改价成功".equals(toast()));
        assertEquals("150", server.store().find("deals", "id", "503").get("prices").getAsString());
        expectText(a, "150");

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.off).performClick();
        Dialog off = latestDialog();
        RecyclerView reasons = off.findViewById(R.id.list);
        // The reasons load inside the dialog, so the test waits until the holder at position 1
        // exists, meaning at least two reasons have been bound.
        idleUntil(() -> reasons.findViewHolderForAdapterPosition(1) != null);
        // The reason at position 1 becomes off_desc 不想卖了, and confirming moves the listing's
        // status to "3", after which it leaves the list.
        reasons.findViewHolderForAdapterPosition(1).itemView.performClick();
        off.findViewById(R.id.sure).performClick();
        idleUntil(() -> "下架成功".equals(toast()));
        JsonObject deal = server.store().find("deals", "id", "503");
        assertEquals("3", deal.get("status").getAsString());
        assertEquals("不想卖了", deal.get("off_desc").getAsString());
        idleUntil(() -> !screenText(a).contains("五星名将账号"));
    }

    @Test
    public void aFailedNextPageOfMyListsIsLoadedAgainFromTheFooter() {
        loginAs("1001", "13800000000", "123456");
        // Each pass seeds one order bought by 1001, one sold by 1001, one collect and one browse
        // entry. That gives all four lists 11 rows, one more than a page.
        for (int i = 0; i < 11; i++) {
            order("95" + i, "1001", "1002", "501", "288");
            order("96" + i, "1002", "1001", "503", "120");
            saved("collects", "1001", "501");
            saved("dealviews", "1001", "501");
        }
        // Each screen requests its pages on its own path, and that path is what failNext drops.
        nextPageFailsThenLoadsOnRetry(open(DealMyOrder.class, intent(DealMyOrder.class)), "Transaction/my_order", 11);
        nextPageFailsThenLoadsOnRetry(open(DealMySales.class, intent(DealMySales.class)), "Transaction/my_sell", 11);
        nextPageFailsThenLoadsOnRetry(open(DealMyCollection.class, intent(DealMyCollection.class)), "Transaction/collectionlists", 11);
        nextPageFailsThenLoadsOnRetry(open(DealMyBrowse.class, intent(DealMyBrowse.class)), "Transaction/recordinglists", 11);
    }

    @Test
    public void takingDownBeforeTheReasonsHaveLoadedDoesNothing() {
        loginAs("1001", "13800000000", "123456");
        // The reasons request is made to fail, so the take-down dialog opens with nothing to pick.
        failNext("Transaction/offdesc");
        DealMyrelease a = open(DealMyrelease.class, intent(DealMyrelease.class));
        expectText(a, "五星名将账号");
        row(a.findViewById(R.id.list), 0).findViewById(R.id.off).performClick();
        Dialog off = latestDialog();
        // Confirming with no reason chosen must leave the dialog open. idleUntil(() -> true) lets
        // pending work run first, and the listing's status stays "1".
        off.findViewById(R.id.sure).performClick();
        idleUntil(() -> true);
        assertTrue(off.isShowing());
        assertEquals("1", server.store().find("deals", "id", "503").get("status").getAsString());
    }
}
