/*
 * Covers placing orders for paid items without paying: buying a deal through Alipay or WeChat, and
 * buying a pinned spot for a post. Each test logs in, drives the screen, waits for the order row
 * to appear in the server store with status "0", and checks the toast or the intent handed to the
 * WeChat package. A SecurityManager set before each test and restored after it rejects connections
 * to any host that is not loopback, so an SDK trying to reach the network fails on this machine.
 * Refused hosts are printed once the test ends.
 */
package com.bellebex.aide.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bellebex.aide.AppTest;
import com.bellebex.aide.R;
import com.bellebex.aide.ui.activity.DealDetalisActivity;
import com.bellebex.aide.ui.activity.DealMyOrder;
import com.bellebex.aide.ui.activity.PostBuyTopActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Paying (issue 16): the order made by the stand-in and handed to the served Alipay / WeChat SDK, never paid here;
 * (WeChat's pay result reaching WXPayEntryActivity: WXEntryTest.) No call may leave this machine: a guard refuses
 * every connection to a host other than the loopback one and records it.
 */
public class PayTest extends AppTest {

    /**
     * Static and synchronized because checkConnect can run on any SDK worker thread; it is cleared
     * before each test.
     */
    private static final List<String> refused = Collections.synchronizedList(new ArrayList<>());
    /**
     * The security manager that was in place before the test; unguard puts it back.
     */
    private SecurityManager before;

    @Before
    public void guardNetwork() {
        refused.clear();
        before = System.getSecurityManager();
        // Only checkConnect refuses anything: the empty checkPermission overrides let every other
        // permission check pass, so the guard restricts connections alone.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkPermission(java.security.Permission perm, Object context) {
            }

            @Override
            public void checkConnect(String host, int port) {
                if (!(host.equals("localhost") || host.startsWith("127.") || host.equals("::1") || host.equals("0:0:0:0:0:0:0:1"))) {
                    refused.add(host + ":" + port);
                    throw new SecurityException("no host outside this machine: " + host);
                }
            }

            @Override
            public void checkConnect(String host, int port, Object context) {
                // The context variant applies the same rule.
                checkConnect(host, port);
            }
        });
    }

    @After
    public void unguard() {
        // As an @After method this runs even when the test fails, so the earlier manager comes
        // back for later tests.
        System.setSecurityManager(before);
        if (!refused.isEmpty()) {
            System.out.println("[PayTest] refused connections to hosts outside: " + refused);
        }
    }

    /** A device with WeChat on it: the package the WeChat SDK looks for, with the signature it checks. */
    private void installWeChat() throws Exception {
        // Reads the signature the SDK compares against from its own private field, so the
        // installed package passes that check whatever the value is.
        Field sig = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        sig.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature((String) sig.get(null))};
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        wechat.applicationInfo.metaData = new Bundle();
        // Pay-entry meta-data on the installed package; ShareTest's WeChat install leaves
        // application info unset.
        wechat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntryStandIn");
        shadowOf(context.getPackageManager()).installPackage(wechat);
    }

    /**
     * Waits for the toast; if the wait gives up with an AssertionError, assertEquals reports
     * expected versus actual text instead of a bare timeout.
     */
    private static void expectToast(String text) {
        try {
            idleUntil(() -> text.equals(toast()));
        } catch (AssertionError e) {
            assertEquals(text, toast());
        }
    }

    private Dialog payDialog(String id) {
        // The deal is opened by id, and the pay button is clicked only once the deal's title has
        // loaded.
        DealDetalisActivity a = open(DealDetalisActivity.class, intent(DealDetalisActivity.class).putExtra("id", id));
        idleUntil(() -> screenText(a).contains("满级战士号出售"));
        a.findViewById(R.id.show_dialog).performClick();
        // The latest shown dialog is the one the click opened.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private JsonObject orderOf(String uid) {
        JsonArray orders = server.store().filter("dealorders", "uid", uid);
        // Only the user's first order is examined; null while there is none, which is what the
        // polls wait on.
        return orders.size() == 0 ? null : orders.get(0).getAsJsonObject();
    }

    @Test
    public void alipayGetsTheOrderAndNothingIsPaid() {
        loginAs("1001", "13800000000", "123456");
        Dialog pay = payDialog("501");
        pay.findViewById(R.id.btn_alipay).performClick();
        idleUntil(() -> orderOf("1001") != null);
        JsonObject order = orderOf("1001");
        assertEquals("501", order.get("deal_id").getAsString());
        // Status "0" is an unpaid order, and "zfb" is the payway recorded for Alipay.
        assertEquals("0", order.get("status").getAsString());
        assertEquals("zfb", order.get("payway").getAsString());
        // the served Alipay SDK answers on its worker thread; without Alipay on the device the order is not paid
        expectToast("支付失败");
        // The status is unchanged, the pay dialog stays open and no activity was started.
        assertEquals("0", orderOf("1001").get("status").getAsString());
        assertTrue(pay.isShowing());
        assertNull(nextStarted());
    }

    /**
     * Intents drained by startedFor are kept here, so a later lookup can still find one pulled off
     * the queue earlier.
     */
    private final List<Intent> seen = new ArrayList<>();

    /** The started screen of that package or class among those started so far (WeChat's or the app's). */
    private Intent startedFor(String name) {
        // Drains the started queue into seen, then matches by package or class name: e.g.
        // "com.tencent.mm" matches by package and DealMyOrder's full name by class. If nothing
        // matches, it fails and lists what was seen.
        Intent i;
        while ((i = nextStarted()) != null) seen.add(i);
        for (Intent s : seen) {
            if (s.getComponent() != null && (name.equals(s.getComponent().getPackageName()) || name.equals(s.getComponent().getClassName()))) return s;
        }
        throw new AssertionError(name + " not started: " + seen);
    }

    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void weChatGetsThePayRequestBuiltFromTheOrderAndTheOrderWaitsUnpaid() throws Exception {
        loginAs("1001", "13800000000", "123456");
        Dialog pay = payDialog("501");
        // The dialog shows the deal's price before anything is paid.
        assertEquals("288", ((TextView) pay.findViewById(R.id.tv_price)).getText().toString());
        // no WeChat on the device
        pay.findViewById(R.id.btn_wechat).performClick();
        // Without the package the click only shows a toast, but the order is already stored, and
        // the prepay id must later carry its id.
        expectToast("请安装微信后在进行授权登录");
        String orderId = orderOf("1001").get("id").getAsString();

        installWeChat();
        // Cleared so the second click's outcome is not confused with the earlier toast.
        ShadowToast.reset();
        pay.findViewById(R.id.btn_wechat).performClick();
        // peek leaves the intent in the queue for startedFor to drain.
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent toWeChat = startedFor("com.tencent.mm");
        // The prepay id is a fixed prefix plus the order id, e.g. order id 20001 gives
        // "standin20001".
        assertEquals("standin" + orderId, toWeChat.getStringExtra("_wxapi_payreq_prepayid"));
        assertEquals("wxstandin", toWeChat.getStringExtra("_wxapi_payreq_appid"));
        // the same order, still unpaid, and the order list opens on it
        assertEquals(1, server.store().list("dealorders").size());
        assertEquals("0", orderOf("1001").get("status").getAsString());
        Intent orders = startedFor(DealMyOrder.class.getName());
        // Opens the order list with the intent the app started; it must show the order as awaiting
        // payment, with the game's name.
        DealMyOrder list = open(DealMyOrder.class, orders);
        idleUntil(() -> screenText(list).contains("待付款"));
        assertTrue(screenText(list).contains("龙城霸业"));
    }

    private PostBuyTopActivity pinPost(String tid) {
        PostBuyTopActivity a = open(PostBuyTopActivity.class, intent(PostBuyTopActivity.class).putExtra("tid", tid));
        // Waits for the price list's text, then for the row holder at position 1 to exist before
        // clicking it.
        idleUntil(() -> screenText(a).contains("3天/12.00元"));
        RecyclerView prices = a.findViewById(R.id.rv);
        idleUntil(() -> prices.findViewHolderForAdapterPosition(1) != null);
        // Position 1 is the option the order checks expect: 3 days for 12.00.
        prices.findViewHolderForAdapterPosition(1).itemView.performClick();
        return a;
    }

    @Test
    public void pinningAPostMakesAnUnpaidOrderForEitherWayAndAnotherUsersPostIsRefused() throws Exception {
        loginAs("1001", "13800000000", "123456");
        // Post 301 belongs to another user, and the refusal must come before any top order is
        // written.
        PostBuyTopActivity other = pinPost("301");
        other.findViewById(R.id.iv2).performClick();
        other.findViewById(R.id.tv_pay).performClick();
        expectToast("只能为自己的帖子购买置顶");
        assertEquals(0, server.store().list("toporders").size());

        installWeChat();
        PostBuyTopActivity a = pinPost("302");
        // iv1 selects the way that is recorded as "wx" on the order.
        a.findViewById(R.id.iv1).performClick();
        a.findViewById(R.id.tv_pay).performClick();
        // WeChat is installed first, so this click starts WeChat's screen, and the order row is
        // already written by then.
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        JsonObject wx = server.store().list("toporders").get(0).getAsJsonObject();
        assertEquals("302", wx.get("tid").getAsString());
        assertEquals("3", wx.get("day").getAsString());
        assertEquals("12.00", wx.get("amount").getAsString());
        assertEquals("wx", wx.get("payway").getAsString());
        assertEquals("0", wx.get("status").getAsString());
        Intent toWeChat = nextStarted();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        // Same prepay rule as for deal orders: the fixed prefix plus this top order's id.
        assertEquals("standin" + wx.get("id").getAsString(), toWeChat.getStringExtra("_wxapi_payreq_prepayid"));
    }
}
