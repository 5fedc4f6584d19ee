/*
 * Drives the trade-listing detail screen against the test server's deals. The tests check what the
 * screen shows, which intents and dialogs its controls open, and what it writes back: browse
 * records, collect records and refusal toasts when buying. Most tests open a listing by id and
 * wait for its title text. Failure cases use failNext to drop one details request, then wait until
 * the server's handler for that path is the saved one again before acting.
 */
package com.bellebex.aide.deal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bellebex.aide.AppTest;
import com.bellebex.aide.R;
import com.bellebex.aide.ui.DealTradeNotes;
import com.bellebex.aide.ui.activity.DealDetalisActivity;
import com.bellebex.aide.ui.activity.ImageActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Backend;

/** A listing's detail: photos, tabs, notes, collect, the visit recorded, and the buy refusals (issue 13). */
public class DealDetailTest extends AppTest {

    private DealDetalisActivity openListing(String id, String title) {
        // The "type" extra "1" is sent with the id, and the method returns only after the title
        // appears, so callers see the loaded listing.
        DealDetalisActivity a = open(DealDetalisActivity.class, intent(DealDetalisActivity.class).putExtra("id", id).putExtra("type", "1"));
        idleUntil(() -> screenText(a).contains(title));
        return a;
    }

    private static RecyclerView firstList(View v) {
        // Depth-first search in child order that returns the first RecyclerView found, or null
        // when the tree holds none; it is used to reach the list inside the banner view cb_tab.
        if (v instanceof RecyclerView) return (RecyclerView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = firstList(((ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }

    @Test
    public void listingShowsDetailPhotosTabsAndNotesAndRecordsTheVisit() {
        loginAs("1001", "13800000000", "123456");
        DealDetalisActivity a = openListing("501", "满级战士号出售");
        String text = screenText(a);
        assertTrue(text, text.contains("288"));
        assertTrue(text, text.contains("区服: 双线188服"));
        assertTrue(text, text.contains("角色名: 刀锋战神"));
        assertTrue(text, text.contains("已绑定身份证"));
        assertTrue(text, text.contains("已绑定手机号"));
        assertTrue(text, text.contains("未绑定邮箱"));
        assertTrue(text, text.contains("上架时间: 2024-05-18"));
        // the visit is kept as the viewer's browse record
        assertEquals(1, server.store().filter("dealviews", "uid", "1001").size());

        // the seller's description tab
        a.findViewById(R.id.text2).performClick();
        // Clicking text2 switches to the description tab, whose text then appears on screen.
        assertTrue(screenText(a).contains("满级战士，全身神装。"));

        // a photo opens the gallery on it
        RecyclerView banner = firstList(a.findViewById(R.id.cb_tab));
        banner.scrollToPosition(1);
        // RecyclerView has a holder only for laid-out rows, so the test scrolls to the second
        // photo and waits for its holder before clicking.
        idleUntil(() -> banner.findViewHolderForAdapterPosition(1) != null);
        banner.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent images = started(a);
        assertEquals(ImageActivity.class.getName(), images.getComponent().getClassName());
        assertEquals(2, images.getStringArrayExtra("imgurl").length);
        assertTrue(images.getStringArrayExtra("imgurl")[1].endsWith("deal501_2.png"));
        // Both photo URLs go to the gallery, with index 1 for the second photo that was tapped.
        assertEquals(1, images.getIntExtra("index", -1));

        // the two notices; the second links to the trading rules
        a.findViewById(R.id.lin_dialog1).performClick();
        Dialog d1 = latestDialog();
        d1.findViewById(R.id.sure).performClick();
        // The sure button must dismiss the first notice.
        assertTrue(!d1.isShowing());
        a.findViewById(R.id.lin_dialog2).performClick();
        Dialog d2 = latestDialog();
        TextView notice = d2.findViewById(R.id.text);
        assertTrue(notice.getText().toString().endsWith("点击查看更多"));
        ((Spanned) notice.getText()).getSpans(0, notice.length(), ClickableSpan.class)[0].onClick(notice);
        // The notes activity is looked for on the application's shadow, where this start is
        // recorded.
        Intent notes = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DealTradeNotes.class.getName(), notes.getComponent().getClassName());
        open(DealTradeNotes.class, notes);

        // "you may like" reloads the screen with that listing
        RecyclerView like = a.findViewById(R.id.list);
        idleUntil(() -> like.findViewHolderForAdapterPosition(0) != null);
        like.findViewHolderForAdapterPosition(0).itemView.performClick();
        idleUntil(() -> "五星名将账号".equals(((TextView) a.findViewById(R.id.title)).getText().toString()));
        // Opening another listing from "you may like" adds a second browse record for the viewer.
        assertEquals(2, server.store().filter("dealviews", "uid", "1001").size());
    }

    @Test
    public void collectTogglesAndNeedsALogin() {
        DealDetalisActivity guest = openListing("502", "稀有坐骑转让");
        guest.findViewById(R.id.collection).performClick();
        // String.valueOf turns a missing toast into "null", so the check can run before any toast
        // without a NullPointerException.
        idleUntil(() -> "请先登录".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        loginAs("1001", "13800000000", "123456");
        DealDetalisActivity a = openListing("502", "稀有坐骑转让");
        a.findViewById(R.id.collection).performClick();
        idleUntil(() -> "收藏成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The collect icon must now be drawn from the filled deal_details_collection2 resource.
        assertEquals(R.mipmap.deal_details_collection2, shadowOf(((android.widget.ImageView) a.findViewById(R.id.collection)).getDrawable()).getCreatedFromResId());
        JsonObject item = server.store().find("collects", "tid", "502");
        assertNotNull(item);
        assertEquals("1001", item.get("uid").getAsString());

        a.findViewById(R.id.collection).performClick();
        idleUntil(() -> "已取消收藏".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // A second click removes the collect record for this listing.
        assertNull(server.store().find("collects", "tid", "502"));
    }

    private void tryToBuy(String id, String title) {
        DealDetalisActivity a = openListing(id, title);
        // The buy button opens the pay dialog, and choosing Alipay is where each refusal must
        // surface as a toast.
        a.findViewById(R.id.show_dialog).performClick();
        Dialog pay = latestDialog();
        pay.findViewById(R.id.btn_alipay).performClick();
    }

    private static void expectToast(String text) {
        try {
            // When the wait gives up with an AssertionError, assertEquals reports the expected and
            // actual toast text instead.
            idleUntil(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        } catch (AssertionError e) {
            assertEquals(text, ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void buyingIsRefusedWithoutLoginForOnesOwnAndForASoldListing() {
        tryToBuy("502", "稀有坐骑转让");
        expectToast("请先登录");

        loginAs("1001", "13800000000", "123456");
        tryToBuy("503", "五星名将账号");
        // Listing 503 is published by user 1001, so buying it is refused.
        expectToast("不能购买自己发布的商品");

        // Setting status "2" directly on the stored deal makes the listing count as sold on the
        // next load.
        server.store().find("deals", "id", "502").addProperty("status", "2");
        tryToBuy("502", "稀有坐骑转让");
        expectToast("该商品已出售");
        // None of the three refused attempts may create an order.
        assertEquals(0, server.store().list("dealorders").size());
    }

    @Test
    public void buyBeforeTheListingHasLoadedDoesNothing() {
        Backend.Handler details = server.handler("Transaction/details");
        // The first details request fails, so the screen has no listing loaded.
        failNext("Transaction/details");
        DealDetalisActivity a = open(DealDetalisActivity.class, intent(DealDetalisActivity.class).putExtra("id", "501"));
        a.findViewById(R.id.show_dialog).performClick();
        // Waits until the failed request has been used up before the second click.
        idleUntil(() -> server.handler("Transaction/details") == details);
        a.findViewById(R.id.show_dialog).performClick();
        // Neither click may show the pay dialog while no listing has loaded.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aFailedReloadKeepsCollectAndBuyOnTheListingShown() {
        loginAs("1001", "13800000000", "123456");
        DealDetalisActivity a = openListing("501", "满级战士号出售");
        Backend.Handler details = server.handler("Transaction/details");
        failNext("Transaction/details");
        row(a.findViewById(R.id.list), 0).performClick();
        // Tapping the first "you may like" row starts a reload that fails.
        idleUntil(() -> server.handler("Transaction/details") == details);
        a.findViewById(R.id.collection).performClick();
        idleUntil(() -> "收藏成功".equals(toast()));
        assertNotNull(server.store().find("collects", "tid", "501"));
        // The collect still goes to listing 501, the one shown, and not to the listing whose
        // reload failed.
        assertNull(server.store().find("collects", "tid", "503"));
        assertEquals("满级战士号出售", text(a, R.id.title));
        a.findViewById(R.id.show_dialog).performClick();
        // The pay dialog still shows 501's price of 288.
        assertEquals("288", ((TextView) latestDialog().findViewById(R.id.tv_price)).getText().toString());
    }
}
