/*
 * Feeds WeChat SDK responses to the app's two entry activities the way WeChat delivers them, and
 * checks the toast, the login state and the stored records. fromWeChat builds each intent through
 * the SDK's own sending channel, from a context posing as WeChat's package, so the entries parse
 * real SDK intents. Login responses go through token and user-info calls to the local server, and
 * a test can make those handlers fail.
 */
package com.bellebex.aide.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import com.bellebex.aide.AppTest;
import com.bellebex.aide.MyApplication;
import com.bellebex.aide.util.Util;
import com.bellebex.aide.wxapi.WXEntryActivity;
import com.bellebex.aide.wxapi.WXPayEntryActivity;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** WeChat's answers as WeChat hands them to the app's entry screens (issue 16). */
public class WXEntryTest extends AppTest {

    /**
     * The intent WeChat sends back: the response's bundle through the SDK's own channel (MMessageActV2, as sent
     * from the package com.tencent.mm), with the token WeChat adds.
     */
    private Intent fromWeChat(Class<?> entry, BaseResp resp) {
        // A context whose package name reads as WeChat's, so the channel marks the sender
        // accordingly.
        Context wechat = new ContextWrapper(context) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        Bundle bundle = new Bundle();
        // Writes the response into the bundle under the SDK's own keys.
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = context.getPackageName();
        args.targetClassName = entry.getName();
        args.bundle = bundle;
        args.content = "weixin://sendresp?appid=";
        assertTrue(MMessageActV2.send(wechat, args));
        // send starts an activity, which the shadow application queues; the intent is taken from
        // the queue and given the token extra.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return sent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
    }

    @Test
    public void anAuthCodeLogsTheUserInThroughTheTokenAndUserInfoCalls() {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "authcode42";
        open(WXEntryActivity.class, fromWeChat(WXEntryActivity.class, resp));
        idleUntil(() -> Util.isLogin(context));
        // The app keeps openid and unionid in static fields after login.
        assertTrue(MyApplication.openid.startsWith("oStandin"));
        assertTrue(MyApplication.unionid.startsWith("uStandin"));
        // The username is a fixed prefix plus the openid's last four characters, e.g. an openid
        // ending "1a2b" gives the prefix followed by "1a2b".
        assertEquals("微信用户" + MyApplication.openid.substring(MyApplication.openid.length() - 4), Util.getUsername(context));
        assertTrue(Util.getHeadUrl(context).endsWith("wx_" + MyApplication.openid + ".png"));
        // the code was exchanged once, at the stand-in
        assertEquals(1, server.store().list("wxtokens").size());
    }

    @Test
    public void aTokenOrUserInfoThatWeChatRefusesLogsNobodyIn() {
        // the token call answers with an error page, then with WeChat's error object (the code was used before)
        failNext("sns/oauth2/access_token");
        JsonObject used = new JsonObject();
        used.addProperty("code", "authcode42");
        server.store().list("wxtokens").add(used);
        // Two logins with the same code: the first meets the failing call, the second the used
        // code.
        for (int i = 0; i < 2; i++) {
            loginWith("authcode42");
        }
        // the user info call refuses the token
        server.on("sns/userinfo", r -> {
            JsonObject e = new JsonObject();
            e.addProperty("errcode", 40001);
            e.addProperty("errmsg", "invalid credential");
            return e;
        });
        loginWith("authcode43");
    }

    private void loginWith(String code) {
        // Reset so the wait matches this attempt's failure toast, not an earlier one.
        ShadowToast.reset();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        open(WXEntryActivity.class, fromWeChat(WXEntryActivity.class, resp));
        idleUntil(() -> "登录失败".equals(toast()));
        assertFalse(Util.isLogin(context));
    }

    @Test
    public void aShareResponseAndACancelledOneAreShown() {
        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        shared.errCode = BaseResp.ErrCode.ERR_OK;
        open(WXEntryActivity.class, fromWeChat(WXEntryActivity.class, shared));
        // The toast is checked right after open, with no idling.
        assertEquals("发送成功", toast());

        SendAuth.Resp cancelled = new SendAuth.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        open(WXEntryActivity.class, fromWeChat(WXEntryActivity.class, cancelled));
        assertEquals("发送取消", toast());
        // A cancelled auth response logs nobody in.
        assertTrue(!Util.isLogin(context));
    }

    @Test
    public void aWeChatPayResultIsShownAsWeChatReportsIt() {
        PayResp cancelled = new PayResp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        cancelled.prepayId = "standin20001";
        WXPayEntryActivity a = open(WXPayEntryActivity.class, fromWeChat(WXPayEntryActivity.class, cancelled));
        assertEquals("您取消了支付!", toast());
        // The pay entry finishes itself after showing the result.
        assertTrue(a.isFinishing());

        PayResp failed = new PayResp();
        failed.errCode = BaseResp.ErrCode.ERR_COMM;
        open(WXPayEntryActivity.class, fromWeChat(WXPayEntryActivity.class, failed));
        assertEquals("支付失败!", toast());

        // only when WeChat itself (here: this test) says so
        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        open(WXPayEntryActivity.class, fromWeChat(WXPayEntryActivity.class, paid));
        // The success toast depends only on the errCode in the response.
        assertEquals("支付成功!", toast());
    }
}
