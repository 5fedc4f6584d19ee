// Stand-in for the app's backend (the "Assassin" server, which cannot be had): the orders for pinning a post
// (Alipay/alipay, Wxpay/wxpay; unpaid orders only, never reported paid) and stand-ins of WeChat's OAuth replies
// that WXEntryActivity reads (sns/oauth2/access_token and sns/userinfo, served under the stand-in's root).
package server;

import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class PayApi {

    public static void register(Backend b) {
        b.on("Alipay/alipay", r -> topOrder(r, false));
        b.on("Wxpay/wxpay", r -> topOrder(r, true));
        b.on("sns/oauth2/access_token", PayApi::accessToken);
        b.on("sns/userinfo", PayApi::userInfo);
    }

    private static String enc(String v) {
        return URLEncoder.encode(v, StandardCharsets.UTF_8);
    }

    /** An Alipay app-pay order string for the order (what PayTask.payV2 is given); unsigned. */
    static String alipayOrder(String orderId, String amount, String subject) {
        JsonObject biz = new JsonObject();
        biz.addProperty("out_trade_no", orderId);
        biz.addProperty("total_amount", amount);
        biz.addProperty("subject", subject);
        biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
        return "app_id=&biz_content=" + enc(biz.toString()) + "&charset=utf-8&method=alipay.trade.app.pay"
                + "&sign_type=RSA2&timestamp=" + enc(GameApi.now()) + "&version=1.0&sign=";
    }

    /** WeChat pay parameters (JSON text with the keys PayReq is filled from) for the order; placeholder ids, unsigned. */
    static String wxParams(String orderId) {
        JsonObject o = new JsonObject();
        o.addProperty("appid", "wxstandin");
        o.addProperty("partnerid", "standin");
        o.addProperty("prepayid", "standin" + orderId);
        o.addProperty("noncestr", Integer.toHexString(orderId.hashCode()));
        o.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        o.addProperty("package", "Sign=WXPay");
        o.addProperty("sign", "unsigned");
        return o.toString();
    }

    private static JsonObject reply(boolean wx, boolean ok, String msg, String data) {
        JsonObject o = new JsonObject();
        o.addProperty(wx ? "code" : "z", ok ? "1" : "0");
        o.addProperty(wx ? "msg" : "b", msg);
        if (data != null) o.addProperty(wx ? "data" : "c", data);
        return o;
    }

    /**
     * Alipay/alipay and Wxpay/wxpay (encrypted): b (amount), c (username), day, tid (the post), x (the app's order
     * number, Alipay only). The post's writer orders pinning for day days at the price of home/paytype; an unpaid
     * order is kept in "toporders". Replies as ResultCode.parseAlipayJson ({z, b, c}) / parseWXJson ({code, msg, data}).
     */
    static Object topOrder(Request r, boolean wx) {
        Store s = r.store;
        JsonObject u = s.userByName(r.get("c"));
        if (u == null) return reply(wx, false, "请先登录", null);
        JsonObject post = s.find("posts", "id", r.get("tid"));
        if (post == null) return reply(wx, false, "帖子不存在", null);
        if (!Store.str(u, "id").equals(Store.str(post, "uid"))) return reply(wx, false, "只能为自己的帖子购买置顶", null);
        JsonObject price = s.find("topprices", "day", r.get("day"));
        if (price == null) return reply(wx, false, "请选择置顶天数", null);
        String amount = Store.str(price, "amount");
        try {
            if (Double.parseDouble(r.get("b", "")) != Double.parseDouble(amount)) return reply(wx, false, "价格已变动，请刷新后重试", null);
        } catch (NumberFormatException e) {
            return reply(wx, false, "价格已变动，请刷新后重试", null);
        }
        JsonObject order = new JsonObject();
        String id = s.newId();
        order.addProperty("id", id);
        order.addProperty("orderid", r.get("x", id));
        order.addProperty("uid", Store.str(u, "id"));
        order.addProperty("tid", Store.str(post, "id"));
        order.addProperty("day", Store.str(price, "day"));
        order.addProperty("amount", amount);
        order.addProperty("payway", wx ? "wx" : "zfb");
        order.addProperty("status", "0");
        order.addProperty("time", GameApi.now());
        s.list("toporders").add(order);
        String data = wx ? wxParams(id) : alipayOrder(Store.str(order, "orderid"), amount, "帖子置顶" + Store.str(price, "day") + "天");
        return reply(wx, true, "下单成功", data);
    }

    private static JsonObject wxError(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", code);
        o.addProperty("errmsg", msg);
        return o;
    }

    /**
     * sns/oauth2/access_token: appid, secret, code, grant_type. The WeixinInfo keys (access_token, expires_in,
     * refresh_token, openid, scope, unionid), the openid made from the code; a code is good once ("wxtokens").
     */
    static Object accessToken(Request r) {
        Store s = r.store;
        // Any non-empty code is accepted, and appid, secret and grant_type are never checked here,
        // unlike WeChat, which rejects a code it did not issue or a wrong appid or secret.
        String code = r.get("code", "");
        if (code.isEmpty()) return wxError(40029, "invalid code");
        if (s.find("wxtokens", "code", code) != null) return wxError(40163, "code been used");
        String openid = "oStandin" + Integer.toHexString(code.hashCode());
        JsonObject t = new JsonObject();
        t.addProperty("code", code);
        t.addProperty("access_token", "standin_at_" + s.newId());
        t.addProperty("openid", openid);
        s.list("wxtokens").add(t);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", Store.str(t, "access_token"));
        // expires_in is reported, but the stored token never lapses here, so userInfo accepts it
        // at any later time. WeChat's access token stops working after that many seconds.
        o.addProperty("expires_in", 7200);
        o.addProperty("refresh_token", "standin_rt_" + s.newId());
        o.addProperty("openid", openid);
        o.addProperty("scope", "snsapi_userinfo");
        o.addProperty("unionid", "uStandin" + Integer.toHexString(code.hashCode()));
        return o;
    }

    /** sns/userinfo: access_token, openid. WeChatUserInfo (nickname, headimgurl) of that token's user. */
    static Object userInfo(Request r) {
        Store s = r.store;
        JsonObject t = s.find("wxtokens", "access_token", r.get("access_token"));
        if (t == null || !Store.str(t, "openid").equals(r.get("openid"))) {
            return wxError(40001, "invalid credential, access_token is invalid or not latest");
        }
        String openid = Store.str(t, "openid");
        JsonObject o = new JsonObject();
        o.addProperty("openid", openid);
        o.addProperty("nickname", "微信用户" + openid.substring(openid.length() - 4));
        o.addProperty("sex", 0);
        o.addProperty("headimgurl", s.root + "files/seed/wx_" + openid + ".png");
        o.addProperty("unionid", "uStandin" + openid.substring("oStandin".length()));
        return o;
    }
}
