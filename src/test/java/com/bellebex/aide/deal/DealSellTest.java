/*
 * Walks the sell flow screen by screen under Robolectric, where a started activity is only
 * recorded, not launched. Each test reads the recorded intent with started(), opens the next
 * screen itself with open(), and hands results back with receiveResult. formOne picks the game and
 * kind and returns the first account form, fillFormOne completes it, and the tests then fill the
 * second form, attach files written by photo(), submit and inspect the new deal in the server's
 * store. The order is fixed: the second form is opened with the intent that the first one emits
 * after a valid Next.
 */
package com.bellebex.aide.deal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bellebex.aide.AppTest;
import com.bellebex.aide.R;
import com.bellebex.aide.domain.DealScreenGameResult;
import com.bellebex.aide.domain.DealServerResult;
import com.bellebex.aide.ui.activity.DealDetalisActivity;
import com.bellebex.aide.ui.activity.DealFeeDescription;
import com.bellebex.aide.ui.activity.DealInformationWriteOne;
import com.bellebex.aide.ui.activity.DealInformationWriteTwo;
import com.bellebex.aide.ui.activity.DealSelectGameActivity;
import com.bellebex.aide.ui.activity.DealSelectType;
import com.bellebex.aide.ui.activity.DealServerSelect;
import com.bellebex.aide.ui.activity.DealSumbitResult;
import com.bellebex.aide.ui.activity.DealUserActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.donkingliang.imageselector.ImageSelectorActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Selling: game, kind, account details with the server, price and photos, the upload and its result (issue 13). */
public class DealSellTest extends AppTest {

    /**
     * Waits for the holder at pos because RecyclerView binds rows only after layout; clicking any
     * earlier would hit null.
     */
    private static void clickRow(RecyclerView list, int pos) {
        idleUntil(() -> list.findViewHolderForAdapterPosition(pos) != null);
        list.findViewHolderForAdapterPosition(pos).itemView.performClick();
    }

    private DealInformationWriteOne formOne() {
        DealSelectGameActivity games = open(DealSelectGameActivity.class, intent(DealSelectGameActivity.class));
        RecyclerView grid = games.findViewById(R.id.list);
        idleUntil(() -> grid.getAdapter().getItemCount() > 0);
        List<?> data = ((BaseQuickAdapter) grid.getAdapter()).getData();
        int pos = 0;
        while (!"剑侠情缘".equals(((DealScreenGameResult.CBean) data.get(pos)).getGamename())) pos++;
        clickRow(grid, pos);
        Intent next = started(games);
        assertEquals(DealSelectType.class.getName(), next.getComponent().getClassName());

        DealSelectType kind = open(DealSelectType.class, next);
        // Opening the selector and tapping child 1 of the wheel picks 装备, which the intent below
        // is expected to carry onward as type "2".
        kind.findViewById(R.id.li_select).performClick();
        ((ViewGroup) kind.findViewById(R.id.wheelview)).getChildAt(1).performClick();
        kind.findViewById(R.id.sure).performClick();
        assertEquals("装备", ((TextView) kind.findViewById(R.id.type)).getText().toString());
        // jump passes gamename and type to the first form, and both extras are checked before it
        // is opened.
        kind.findViewById(R.id.jump).performClick();
        Intent one = started(kind);
        assertEquals(DealInformationWriteOne.class.getName(), one.getComponent().getClassName());
        assertEquals("剑侠情缘", one.getStringExtra("gamename"));
        assertEquals("2", one.getStringExtra("type"));
        return open(DealInformationWriteOne.class, one);
    }

    private void fillFormOne(DealInformationWriteOne a) {
        // the server comes from DealServerSelect
        a.findViewById(R.id.server).performClick();
        Intent pick = started(a);
        assertEquals(DealServerSelect.class.getName(), pick.getComponent().getClassName());
        DealServerSelect servers = open(DealServerSelect.class, pick);
        RecyclerView list = servers.findViewById(R.id.list);
        idleUntil(() -> list.getAdapter().getItemCount() > 0);
        List<?> data = ((BaseQuickAdapter) list.getAdapter()).getData();
        int pos = 0;
        while (!"新区12服".equals(((DealServerResult.CBean) data.get(pos)).getServername())) pos++;
        clickRow(list, pos);
        // Confirming sets result code 200 on the server screen. Because the two activities are not
        // linked, the test passes the original request intent and that result to the form by hand.
        servers.findViewById(R.id.sure).performClick();
        assertEquals(200, shadowOf(servers).getResultCode());
        shadowOf(a).receiveResult(pick, 200, shadowOf(servers).getResultIntent());
        assertEquals("新区12服", ((TextView) a.findViewById(R.id.server)).getText().toString());

        type(a, R.id.username, "jx_player");
        type(a, R.id.userpass, "pass123");
        type(a, R.id.security_name, "张三");
        type(a, R.id.security_user_id_card, "110101199001011234");
        type(a, R.id.security_qq, "12345678");
        type(a, R.id.security_tel, "13800000000");
        // the security question from the stand-in's list
        a.findViewById(R.id.security_question).performClick();
        // The security question comes from an AlertDialog list. Item 0 is picked, and only a
        // non-empty label is checked, because the exact wording comes from that list.
        ListView questions = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        questions.performItemClick(questions.getAdapter().getView(0, null, questions), 0, 0);
        assertTrue(((TextView) a.findViewById(R.id.security_question)).getText().length() > 0);
        type(a, R.id.security_answer, "答案");
    }

    /**
     * Writes a few fixed bytes to a cache file, so the upload has a real file path to read.
     */
    private File photo(String name) throws IOException {
        File f = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        }
        return f;
    }

    @Test
    public void sellingAListingPublishesItToMyListingsAndTheMarket() throws Exception {
        loginAs("1001", "13800000000", "123456");
        DealInformationWriteOne one = formOne();
        fillFormOne(one);
        // Next only records a start of the second form once every field of the first has passed
        // its check.
        one.findViewById(R.id.next).performClick();
        Intent next = started(one);
        assertEquals(DealInformationWriteTwo.class.getName(), next.getComponent().getClassName());

        DealInformationWriteTwo two = open(DealInformationWriteTwo.class, next);
        // explain must open the fee description screen.
        two.findViewById(R.id.explain).performClick();
        assertEquals(DealFeeDescription.class.getName(), started(two).getComponent().getClassName());
        type(two, R.id.deal_title, "紫色神兵");
        EditText price = two.findViewById(R.id.deal_value);
        // The fee is worked out when the price field loses focus: 300 is typed, focus moves to the
        // title, and 15.00 is expected, which is 5 percent of 300.
        price.requestFocus();
        price.setText("300");
        two.findViewById(R.id.deal_title).requestFocus();
        assertEquals("15.00", ((TextView) two.findViewById(R.id.procedures_money)).getText().toString());
        type(two, R.id.deal_occupation, "刀客");
        type(two, R.id.deal_nichen, "江湖客");
        type(two, R.id.deal_QQ, "12345678");
        type(two, R.id.edit_context, "神兵一把");
        type(two, R.id.deal_phone, "13800000000");
        two.findViewById(R.id.text_select_photo).performClick();
        Intent select = started(two);
        assertEquals(ImageSelectorActivity.class.getName(), select.getComponent().getClassName());
        // The photo selector is started with a limit of 10 pictures.
        assertEquals(10, select.getIntExtra("max_select_count", 0));
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(photo("a.png").getPath());
        chosen.add(photo("b.png").getPath());
        // Two file paths come back under select_result with RESULT_OK, as if the user had picked
        // them in the selector.
        shadowOf(two).receiveResult(select, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", chosen));

        two.findViewById(R.id.sumbit).performClick();
        // The upload is asynchronous, and the next recorded activity start is how the test knows
        // it has finished.
        idleUntil(() -> shadowOf(two).peekNextStartedActivity() != null);
        Intent result = started(two);
        assertEquals(DealSumbitResult.class.getName(), result.getComponent().getClassName());
        String id = result.getStringExtra("id");
        // The result screen's id extra is the new deal's key in the store. The test then checks
        // the stored fields: the fee as the form showed it, type "2" from the kind picker, the
        // server from the server picker, and both photos in pic.
        JsonObject deal = server.store().find("deals", "id", id);
        assertEquals("紫色神兵", deal.get("title").getAsString());
        assertEquals("300", deal.get("prices").getAsString());
        assertEquals("15.00", deal.get("gathering").getAsString());
        assertEquals("2", deal.get("type").getAsString());
        assertEquals("1001", deal.get("uid").getAsString());
        assertEquals("新区12服", deal.get("server").getAsString());
        assertEquals("jx_player", deal.get("username").getAsString());
        assertEquals(2, deal.getAsJsonArray("pic").size());

        DealSumbitResult done = open(DealSumbitResult.class, result);
        assertTrue(screenText(done), screenText(done).contains("紫色神兵"));
        // The result screen must show the price as 商品价格300.
        assertTrue(screenText(done), screenText(done).contains("商品价格300"));
        // deal_look must open the detail screen for the same id the result screen received.
        done.findViewById(R.id.deal_look).performClick();
        Intent look = started(done);
        assertEquals(DealDetalisActivity.class.getName(), look.getComponent().getClassName());
        assertEquals(id, look.getStringExtra("id"));

        // it is on the equipment market
        DealUserActivity market = open(DealUserActivity.class, intent(DealUserActivity.class).putExtra("type", "2"));
        // down_search triggers the market load, and the new listing must then appear among the
        // type "2" listings.
        market.findViewById(R.id.down_search).performClick();
        idleUntil(() -> screenText(market).contains("紫色神兵"));
    }

    @Test
    public void aSellFormWithAMissingFieldIsRefused() throws Exception {
        loginAs("1001", "13800000000", "123456");
        DealInformationWriteOne one = formOne();
        // Pressing Next with nothing chosen: the server is the first field checked.
        one.findViewById(R.id.next).performClick();
        assertEquals("请选择区服", toast());
        fillFormOne(one);
        // Clearing only the phone after a full fill shows that this field is checked on its own
        // and that it blocks the start of the next screen.
        type(one, R.id.security_tel, "");
        one.findViewById(R.id.next).performClick();
        assertEquals("请输入绑定的手机号", toast());
        assertEquals(null, started(one));
        type(one, R.id.security_tel, "13800000000");
        one.findViewById(R.id.next).performClick();

        DealInformationWriteTwo two = open(DealInformationWriteTwo.class, started(one));
        // An empty second form is refused on the title first. With everything but the phone
        // filled, it is refused on the phone, and the photos are checked last.
        two.findViewById(R.id.sumbit).performClick();
        assertEquals("请填写标题", toast());
        type(two, R.id.deal_title, "紫色神兵");
        type(two, R.id.deal_value, "300");
        type(two, R.id.deal_occupation, "刀客");
        type(two, R.id.deal_nichen, "江湖客");
        type(two, R.id.deal_QQ, "12345678");
        type(two, R.id.edit_context, "神兵一把");
        two.findViewById(R.id.sumbit).performClick();
        assertEquals("请填写手机号码", toast());
        type(two, R.id.deal_phone, "13800000000");
        two.findViewById(R.id.sumbit).performClick();
        assertEquals("请至少上传一张图片", toast());
        // After pending work has run, nothing has been started and the store still holds its 3
        // deals, so no refused submit has written anything.
        idleUntil(() -> true);
        assertEquals(null, started(two));
        assertEquals(3, server.store().list("deals").size());
    }

    @Test
    public void submitTakesThePriceAsTypedWithItsMinimumAndFee() throws Exception {
        loginAs("1001", "13800000000", "123456");
        DealInformationWriteOne one = formOne();
        fillFormOne(one);
        one.findViewById(R.id.next).performClick();
        DealInformationWriteTwo two = open(DealInformationWriteTwo.class, started(one));
        type(two, R.id.deal_title, "紫色神兵");
        type(two, R.id.deal_occupation, "刀客");
        type(two, R.id.deal_nichen, "江湖客");
        type(two, R.id.deal_QQ, "12345678");
        type(two, R.id.edit_context, "神兵一把");
        type(two, R.id.deal_phone, "13800000000");
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(photo("a.png").getPath());
        two.findViewById(R.id.text_select_photo).performClick();
        // The recorded selector intent is the request that the picked path is returned against.
        shadowOf(two).receiveResult(started(two), Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", chosen));

        // a lone point is no price
        EditText price = two.findViewById(R.id.deal_value);
        price.requestFocus();
        // A lone point with focus moved away must still count as no price when submitting.
        price.setText(".");
        two.findViewById(R.id.deal_title).requestFocus();
        two.findViewById(R.id.sumbit).performClick();
        assertEquals("请填写价格", toast());

        // submit while the price field still has focus
        price.requestFocus();
        // 15 is typed and submitted without leaving the field, so the focus handler never runs.
        // The test expects the submit itself to store the raised minimum of 20 and a fee of 10.00.
        price.setText("15");
        two.findViewById(R.id.sumbit).performClick();
        idleUntil(() -> shadowOf(two).peekNextStartedActivity() != null);
        JsonObject deal = server.store().find("deals", "id", started(two).getStringExtra("id"));
        assertEquals("20", deal.get("prices").getAsString());
        assertEquals("10.00", deal.get("gathering").getAsString());
    }
}
