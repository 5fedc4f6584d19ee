// Stand-in for the app's backend (the "Assassin" server, which cannot be had): the trading area (the market of
// account / equipment listings, a listing's detail, collect and browse records, publishing a listing with its
// photos, price change, take down and put up again, my orders / sales / listings, the game and server pickers)
// and the order calls of the pay dialog (Transactionpay/alipay, Transactionpay/wxpay), which only make an unpaid
// order: no order is ever reported paid here.
package server;

import static server.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Serves the trading routes by mapping each path in register to a handler that reads request
 * parameters, reads or edits JSON records in the shared Store (the "deals", "dealorders",
 * "dealviews" and "collects" lists among them) and answers through Backend.ok or Backend.fail.
 * Most list handlers walk their store array from the end, so the newest records come first, then
 * cut ten to a page with Store.slice and describe the page with Store.page. A listing's state is
 * its "status" string: submit sets it on sale, takeDown sets it taken down and putUp puts it back
 * on sale.
 */
public class DealApi {

    public static void register(Backend b) {
        b.on("Transaction/transactionlists", DealApi::market);
        b.on("Transaction/transactionlistshot", DealApi::hot);
        b.on("Transaction/details", DealApi::details);
        b.on("Transaction/collectionjiaoyi", DealApi::collect);
        b.on("Transaction/recordingid", DealApi::deleteRecord);
        b.on("Transaction/my_order", DealApi::myOrders);
        b.on("Transaction/delorderid", DealApi::deleteOrder);
        b.on("Transaction/my_sell", DealApi::mySales);
        b.on("Transaction/collectionlists", DealApi::collected);
        b.on("Transaction/collectionclear", DealApi::clearCollected);
        b.on("Transaction/recordinglists", DealApi::records);
        b.on("Transaction/recordingclear", DealApi::clearRecords);
        b.on("Transaction/server", DealApi::servers);
        b.on("Transaction/submit", DealApi::submit);
        b.on("Transaction/offdesc", r -> Backend.ok("", r.store.list("dealoffreasons").deepCopy()));
        b.on("Transaction/offtransaction", DealApi::takeDown);
        b.on("Transaction/editmoney", DealApi::changePrice);
        b.on("Transaction/trades", DealApi::myListings);
        b.on("Transaction/uptransaction", DealApi::putUp);
        b.on("Transaction/security_question", r -> Backend.ok("", r.store.list("dealquestions").deepCopy()));
        b.on("Newindex/game_search", DealApi::games);
        b.on("Transactionpay/alipay", r -> order(r, false));
        b.on("Transactionpay/wxpay", r -> order(r, true));
    }

    /** Listing status: "0" under review, "1" on sale, "2" sold, "3" taken down. */
    private static final String[] STATUS = {"审核中", "出售中", "已出售", "已下架"};

    private static double money(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    private static String statusText(JsonObject deal) {
        String st = text(deal, "status");
        return st.matches("[0-3]") ? STATUS[Integer.parseInt(st)] : "";
    }

    private static String pic1(Store s, JsonObject deal) {
        JsonObject g = s.find("games", "gid", Store.str(deal, "gid"));
        if (g == null) g = s.find("games", "gamename", Store.str(deal, "gamename"));
        return g == null ? "" : text(g, "pic1");
    }

    private static JsonObject listItem(Store s, JsonObject d) {
        JsonObject o = Store.pick(d, "id", "gamename", "title", "server", "prices");
        o.addProperty("pic1", pic1(s, d));
        return o;
    }

    private static JsonObject pageOf(JsonArray all, JsonArray items, int p, int size) {
        JsonObject c = Store.page(all, p, size);
        c.add("lists", items);
        return Backend.ok("", c);
    }

    private static Object dealPage(Request r, List<JsonObject> deals) {
        JsonArray all = new JsonArray();
        for (JsonObject d : deals) all.add(d);
        int p = r.page();
        JsonArray items = new JsonArray();
        for (JsonElement e : Store.slice(all, p, 10)) items.add(listItem(r.store, e.getAsJsonObject()));
        return pageOf(all, items, p, 10);
    }

    private static List<JsonObject> onSale(Store s, String paytype) {
        List<JsonObject> out = new ArrayList<>();
        JsonArray all = s.list("deals");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject d = all.get(i).getAsJsonObject();
            if (!"1".equals(Store.str(d, "status"))) continue;
            if (("1".equals(paytype) || "2".equals(paytype)) && !paytype.equals(Store.str(d, "type"))) continue;
            out.add(d);
        }
        return out;
    }

    // ---- the market ---------------------------------------------------------------------------

    /**
     * Transaction/transactionlists (GET): paytype (0 all, 1 account, 2 equipment), order (0 newest, 1 price high
     * first, 2 price low first), title (search words), pagecode, gamename, lowmoney, highmoney. Listings on sale.
     */
    static Object market(Request r) {
        Store s = r.store;
        String game = r.get("gamename", "");
        String words = r.get("title", "").trim();
        double low = money(r.get("lowmoney", "-1"));
        double high = money(r.get("highmoney", "-1"));
        List<JsonObject> deals = new ArrayList<>();
        for (JsonObject d : onSale(s, r.get("paytype", "0"))) {
            if (!game.isEmpty() && !game.startsWith("全部") && !game.equals(Store.str(d, "gamename"))) continue;
            if (!words.isEmpty() && !text(d, "title").contains(words) && !text(d, "gamename").contains(words)) continue;
            double price = money(text(d, "prices"));
            if (low >= 0 && price < low || high >= 0 && price > high) continue;
            deals.add(d);
        }
        String order = r.get("order", "0");
        if ("1".equals(order)) deals.sort(Comparator.comparing((JsonObject d) -> money(text(d, "prices"))).reversed());
        if ("2".equals(order)) deals.sort(Comparator.comparing((JsonObject d) -> money(text(d, "prices"))));
        return dealPage(r, deals);
    }

    /** Transaction/transactionlistshot (GET): pagecode, paytype. The hot listings on sale. */
    static Object hot(Request r) {
        List<JsonObject> deals = new ArrayList<>();
        for (JsonObject d : onSale(r.store, r.get("paytype", "0"))) {
            if ("1".equals(Store.str(d, "hot"))) deals.add(d);
        }
        return dealPage(r, deals);
    }

    /**
     * Transaction/details (GET): transaction_id, uid. DealDetailsResult; time = days since it was made. A logged-in
     * viewer's visit is kept as a browse record ("dealviews").
     */
    static Object details(Request r) {
        Store s = r.store;
        JsonObject d = s.find("deals", "id", r.get("transaction_id"));
        if (d == null) return Backend.fail("商品不存在");
        String id = Store.str(d, "id");
        JsonObject u = s.userById(r.get("uid"));
        if (u != null) {
            removeView(s, Store.str(u, "id"), id);
            JsonObject view = new JsonObject();
            view.addProperty("uid", Store.str(u, "id"));
            view.addProperty("deal_id", id);
            view.addProperty("time", GameApi.now());
            s.list("dealviews").add(view);
        }
        JsonObject c = Store.pick(d, "gid", "title", "prices", "server", "profession", "rolename", "describe");
        for (String k : new String[]{"gid", "server", "profession", "rolename", "describe"}) {
            if (!c.has(k)) c.addProperty(k, "");
        }
        String made = text(d, "createtime");
        long days = made.length() < 10 ? 0 : Math.max(0, ChronoUnit.DAYS.between(LocalDate.parse(made.substring(0, 10)), LocalDate.now()));
        c.addProperty("time", String.valueOf(days));
        c.addProperty("uptime", made.length() < 10 ? "" : made.substring(0, 10));
        JsonArray pics = new JsonArray();
        if (d.has("pic") && d.get("pic").isJsonArray()) pics = d.getAsJsonArray("pic").deepCopy();
        if (pics.size() == 0) pics.add(pic1(s, d));
        c.add("pic", pics);
        c.addProperty("collect", u != null && UserApi.isCollected(s, Store.str(u, "id"), "deal", id) ? "1" : "0");
        c.addProperty("idcard", text(d, "security_user_id_card").isEmpty() ? "0" : "1");
        c.addProperty("qq", text(d, "security_qq").isEmpty() ? "0" : "1");
        c.addProperty("tel", text(d, "security_tel").isEmpty() ? "0" : "1");
        JsonArray like = new JsonArray();
        for (JsonObject o : onSale(s, "0")) {
            if (like.size() >= 4 || id.equals(Store.str(o, "id"))) continue;
            JsonObject one = Store.pick(o, "id", "title", "server", "prices");
            one.addProperty("pic", pic1(s, o));
            like.add(one);
        }
        c.add("cnxh", like);
        return Backend.ok("", c);
    }

    // ---- collect and browse records ------------------------------------------------------------

    /** Transaction/collectionjiaoyi (GET): transaction_id, uid. Toggles: a "1" now collected, a "2" no longer. */
    static Object collect(Request r) {
        Store s = r.store;
        JsonObject u = s.userById(r.get("uid"));
        if (u == null) return Backend.fail("请先登录");
        JsonObject d = s.find("deals", "id", r.get("transaction_id"));
        if (d == null) return Backend.fail("商品不存在");
        String uid = Store.str(u, "id");
        String id = Store.str(d, "id");
        if (UserApi.isCollected(s, uid, "deal", id)) {
            UserApi.setCollected(s, uid, "deal", id, false);
            JsonObject o = Backend.ok("已取消收藏", "");
            o.addProperty("a", "2");
            return o;
        }
        UserApi.setCollected(s, uid, "deal", id, true);
        return Backend.ok("收藏成功", "");
    }

    private static boolean removeView(Store s, String uid, String dealId) {
        boolean found = false;
        for (JsonElement e : s.filter("dealviews", "deal_id", dealId)) {
            if (uid.equals(Store.str(e.getAsJsonObject(), "uid"))) {
                s.list("dealviews").remove(e);
                found = true;
            }
        }
        return found;
    }

    /** Transaction/recordingid (GET): id (listing), uid. Deletes that browse record. */
    static Object deleteRecord(Request r) {
        Store s = r.store;
        JsonObject u = s.userById(r.get("uid"));
        if (u == null) return Backend.fail("请先登录");
        if (!removeView(s, Store.str(u, "id"), r.get("id", ""))) return Backend.fail("记录不存在");
        return Backend.ok("删除成功", "");
    }

    /** A listing as DealMyCollectionResult.ListsBean: collect_id = the listing, collect / recording = counts. */
    private static JsonObject savedItem(Store s, JsonObject d) {
        String id = Store.str(d, "id");
        JsonObject o = Store.pick(d, "id", "gamename", "server", "prices", "status");
        o.addProperty("collect_id", id);
        o.addProperty("pic1", pic1(s, d));
        int collects = 0;
        for (JsonElement e : s.filter("collects", "tid", id)) {
            if ("deal".equals(Store.str(e.getAsJsonObject(), "type"))) collects++;
        }
        o.addProperty("collect", String.valueOf(collects));
        o.addProperty("recording", String.valueOf(s.filter("dealviews", "deal_id", id).size()));
        o.addProperty("str_status", statusText(d));
        return o;
    }

    private static Object savedPage(Request r, List<JsonObject> deals) {
        JsonArray all = new JsonArray();
        for (JsonObject d : deals) all.add(d);
        int p = r.page();
        JsonArray items = new JsonArray();
        for (JsonElement e : Store.slice(all, p, 10)) items.add(savedItem(r.store, e.getAsJsonObject()));
        return pageOf(all, items, p, 10);
    }

    /** Transaction/collectionlists (GET): pagecode, uid. The collected listings, newest first. */
    static Object collected(Request r) {
        Store s = r.store;
        JsonObject u = s.userById(r.get("uid"));
        if (u == null) return Backend.fail("请先登录");
        List<JsonObject> deals = new ArrayList<>();
        for (JsonElement e : UserApi.collected(s, Store.str(u, "id"), "deal")) {
            JsonObject d = s.find("deals", "id", Store.str(e.getAsJsonObject(), "tid"));
            if (d != null) deals.add(d);
        }
        return savedPage(r, deals);
    }

    /** Transaction/collectionclear (GET): uid. */
    static Object clearCollected(Request r) {
        Store s = r.store;
        JsonObject u = s.userById(r.get("uid"));
        if (u == null) return Backend.fail("请先登录");
        for (JsonElement e : UserApi.collected(s, Store.str(u, "id"), "deal")) s.list("collects").remove(e);
        return Backend.ok("已清空收藏", "");
    }

    /** Transaction/recordinglists (GET): pagecode, uid. The browsed listings, last seen first. */
    static Object records(Request r) {
        Store s = r.store;
        JsonObject u = s.userById(r.get("uid"));
        if (u == null) return Backend.fail("请先登录");
        JsonArray views = s.filter("dealviews", "uid", Store.str(u, "id"));
        List<JsonObject> deals = new ArrayList<>();
        for (int i = views.size() - 1; i >= 0; i--) {
            JsonObject d = s.find("deals", "id", Store.str(views.get(i).getAsJsonObject(), "deal_id"));
            if (d != null) deals.add(d);
        }
        return savedPage(r, deals);
    }

    /** Transaction/recordingclear (GET): uid. */
    static Object clearRecords(Request r) {
        Store s = r.store;
        JsonObject u = s.userById(r.get("uid"));
        if (u == null) return Backend.fail("请先登录");
        for (JsonElement e : s.filter("dealviews", "uid", Store.str(u, "id"))) s.list("dealviews").remove(e);
        return Backend.ok("已清空浏览记录", "");
    }

    // ---- orders ------------------------------------------------------------------------------

    /** An order as DealOrderResult.ListsBean: the listing's game, title and price, datetime, the order's state. */
    private static JsonObject orderItem(Store s, JsonObject order) {
        JsonObject d = s.find("deals", "id", Store.str(order, "deal_id"));
        JsonObject o = new JsonObject();
        o.addProperty("id", text(order, "id"));
        o.addProperty("gamename", d == null ? "" : text(d, "gamename"));
        o.addProperty("pic1", d == null ? "" : pic1(s, d));
        o.addProperty("title", d == null ? "" : text(d, "title"));
        o.addProperty("server", d == null ? "" : text(d, "server"));
        o.addProperty("prices", text(order, "prices"));
        o.addProperty("datetime", text(order, "datetime"));
        o.addProperty("str_status", "1".equals(Store.str(order, "status")) ? "已付款" : "待付款");
        return o;
    }

    private static Object orderPage(Request r, JsonArray all) {
        int p = r.page();
        JsonArray items = new JsonArray();
        for (JsonElement e : Store.slice(all, p, 10)) items.add(orderItem(r.store, e.getAsJsonObject()));
        return pageOf(all, items, p, 10);
    }

    /** The orders where uid is the buyer ("uid") or the seller ("seller"), not deleted by that side, newest first. */
    private static JsonArray orders(Store s, String side, String uid) {
        JsonArray out = new JsonArray();
        JsonArray all = s.filter("dealorders", side, uid);
        for (int i = all.size() - 1; i >= 0; i--) {
            if (!"1".equals(Store.str(all.get(i).getAsJsonObject(), side + "_del"))) out.add(all.get(i));
        }
        return out;
    }

    /**
     * Transaction/my_order (GET): pagecode, model, uid. model 0: my orders (已购买); 1, 2, 3: my listings under
     * review, on sale, sold.
     */
    static Object myOrders(Request r) {
        Store s = r.store;
        JsonObject u = s.userById(r.get("uid"));
        if (u == null) return Backend.fail("请先登录");
        String uid = Store.str(u, "id");
        String model = r.get("model", "0");
        if ("0".equals(model)) return orderPage(r, orders(s, "uid", uid));
        String status = "1".equals(model) ? "0" : "2".equals(model) ? "1" : "2";
        JsonArray all = new JsonArray();
        JsonArray mine = s.filter("deals", "uid", uid);
        for (int i = mine.size() - 1; i >= 0; i--) {
            if (status.equals(Store.str(mine.get(i).getAsJsonObject(), "status"))) all.add(mine.get(i));
        }
        int p = r.page();
        JsonArray items = new JsonArray();
        for (JsonElement e : Store.slice(all, p, 10)) {
            JsonObject d = e.getAsJsonObject();
            JsonObject o = listItem(s, d);
            o.addProperty("datetime", text(d, "createtime"));
            o.addProperty("str_status", statusText(d));
            items.add(o);
        }
        return pageOf(all, items, p, 10);
    }

    /** Transaction/my_sell (GET): pagecode, uid. The orders others made on my listings. */
    static Object mySales(Request r) {
        JsonObject u = r.store.userById(r.get("uid"));
        if (u == null) return Backend.fail("请先登录");
        return orderPage(r, orders(r.store, "seller", Store.str(u, "id")));
    }

    /** Transaction/delorderid (GET): transaction_id (an order), uid. Takes the order off the buyer's or seller's list. */
    static Object deleteOrder(Request r) {
        Store s = r.store;
        JsonObject u = s.userById(r.get("uid"));
        if (u == null) return Backend.fail("请先登录");
        JsonObject order = s.find("dealorders", "id", r.get("transaction_id"));
        String uid = Store.str(u, "id");
        if (order == null) return Backend.fail("订单不存在");
        if (uid.equals(Store.str(order, "uid"))) {
            order.addProperty("uid_del", "1");
        } else if (uid.equals(Store.str(order, "seller"))) {
            order.addProperty("seller_del", "1");
        } else {
            return Backend.fail("订单不存在");
        }
        return Backend.ok("删除成功", "");
    }

    /**
     * Transactionpay/alipay and Transactionpay/wxpay (encrypted): z (pay way), b (price), c (username), tt (the
     * listing), os, k, j. Makes (or reuses) the buyer's unpaid order ("dealorders", status "0") and answers
     * {a, b, c}: c = the Alipay order string, or the WeChat pay parameters (JSON text). Never reports it paid.
     */
    static Object order(Request r, boolean wx) {
        Store s = r.store;
        JsonObject u = s.userByName(r.get("c"));
        if (u == null) return Backend.fail("请先登录");
        JsonObject d = s.find("deals", "id", r.get("tt"));
        if (d == null) return Backend.fail("商品不存在");
        String uid = Store.str(u, "id");
        if (uid.equals(Store.str(d, "uid"))) return Backend.fail("不能购买自己发布的商品");
        if ("2".equals(Store.str(d, "status"))) return Backend.fail("该商品已出售");
        if (!"1".equals(Store.str(d, "status"))) return Backend.fail("该商品未在出售中");
        if (money(r.get("b", "")) != money(text(d, "prices"))) return Backend.fail("商品价格已变动，请刷新后重试");
        JsonObject order = null;
        for (JsonElement e : s.filter("dealorders", "deal_id", Store.str(d, "id"))) {
            JsonObject o = e.getAsJsonObject();
            if (uid.equals(Store.str(o, "uid")) && "0".equals(Store.str(o, "status"))) order = o;
        }
        if (order == null) {
            order = new JsonObject();
            order.addProperty("id", s.newId());
            order.addProperty("deal_id", Store.str(d, "id"));
            order.addProperty("uid", uid);
            order.addProperty("seller", Store.str(d, "uid"));
            order.addProperty("status", "0");
            s.list("dealorders").add(order);
        }
        order.addProperty("prices", text(d, "prices"));
        order.addProperty("payway", wx ? "wx" : r.get("z", "zfb"));
        order.addProperty("datetime", GameApi.now());
        String subject = text(d, "gamename") + " " + text(d, "title");
        String c = wx ? PayApi.wxParams(Store.str(order, "id"))
                : PayApi.alipayOrder(Store.str(order, "id"), text(d, "prices"), subject);
        return Backend.ok("下单成功", c);
    }

    // ---- my listings -------------------------------------------------------------------------

    /** The listing of that id owned by uid, or null. */
    private static JsonObject own(Request r) {
        JsonObject d = r.store.find("deals", "id", r.get("transaction_id"));
        return d != null && r.get("uid", "").equals(Store.str(d, "uid")) ? d : null;
    }

    /** Transaction/trades (GET): pagecode, uid. My listings under review or on sale (DealMyReleaseResult). */
    static Object myListings(Request r) {
        Store s = r.store;
        JsonObject u = s.userById(r.get("uid"));
        if (u == null) return Backend.fail("请先登录");
        JsonArray all = new JsonArray();
        JsonArray mine = s.filter("deals", "uid", Store.str(u, "id"));
        for (int i = mine.size() - 1; i >= 0; i--) {
            String st = Store.str(mine.get(i).getAsJsonObject(), "status");
            if ("0".equals(st) || "1".equals(st)) all.add(mine.get(i));
        }
        int p = r.page();
        JsonArray items = new JsonArray();
        for (JsonElement e : Store.slice(all, p, 10)) {
            JsonObject o = listItem(s, e.getAsJsonObject());
            o.addProperty("str_status", statusText(e.getAsJsonObject()));
            items.add(o);
        }
        return pageOf(all, items, p, 10);
    }

    /** Transaction/offtransaction (GET): transaction_id, off_desc, uid. The seller takes the listing down. */
    static Object takeDown(Request r) {
        JsonObject d = own(r);
        if (d == null) return Backend.fail("商品不存在");
        if ("2".equals(Store.str(d, "status"))) return Backend.fail("该商品已出售");
        d.addProperty("status", "3");
        d.addProperty("off_desc", r.get("off_desc", ""));
        return Backend.ok("下架成功", "");
    }

    /** Transaction/uptransaction (GET): transaction_id, uid. A taken-down listing goes on sale again. */
    static Object putUp(Request r) {
        JsonObject d = own(r);
        if (d == null) return Backend.fail("商品不存在");
        if (!"3".equals(Store.str(d, "status"))) return Backend.fail("该商品不在下架状态");
        d.addProperty("status", "1");
        return Backend.ok("上架成功", "");
    }

    /** Transaction/editmoney (GET): transaction_id, money, uid. c = the new price. */
    static Object changePrice(Request r) {
        JsonObject d = own(r);
        if (d == null) return Backend.fail("商品不存在");
        if ("2".equals(Store.str(d, "status"))) return Backend.fail("该商品已出售");
        String price = r.get("money", "").trim();
        if (money(price) <= 0) return Backend.fail("请输入正确的价格");
        d.addProperty("prices", price);
        return Backend.ok("改价成功", price);
    }

    /**
     * Transaction/submit (multipart): paytype, gamename, originator_name, originator_id, prices, gathering, title,
     * describe, server, username, userpass, security_*, profession, qq, tel, rolename, personal_image[] photos.
     * The listing goes on sale at once (no one reviews here); c = its id.
     */
    static Object submit(Request r) {
        Store s = r.store;
        JsonObject u = s.userById(r.get("originator_id"));
        if (u == null) u = s.userByName(r.get("originator_name"));
        if (u == null) return Backend.fail("请先登录");
        String title = r.get("title", "").trim();
        String price = r.get("prices", "").trim();
        if (r.get("gamename", "").isEmpty() || title.isEmpty()) return Backend.fail("请填写完整的商品信息");
        if (money(price) <= 0) return Backend.fail("请输入正确的价格");
        JsonObject d = new JsonObject();
        String id = s.newId();
        d.addProperty("id", id);
        JsonObject g = s.find("games", "gamename", r.get("gamename"));
        d.addProperty("gid", g == null ? "" : Store.str(g, "gid"));
        d.addProperty("uid", Store.str(u, "id"));
        d.addProperty("type", "2".equals(r.get("paytype")) ? "2" : "1");
        d.addProperty("prices", price);
        d.addProperty("title", title);
        for (String k : new String[]{"gamename", "originator_name", "gathering", "describe", "server", "username",
                "userpass", "security_name", "security_user_id_card", "security_qq", "security_tel",
                "security_question", "security_answer", "profession", "qq", "tel", "rolename"}) {
            d.addProperty(k, r.get(k, ""));
        }
        JsonArray pics = new JsonArray();
        for (Request.Upload f : r.files) pics.add(s.saveFile(f.filename, f.contentType, f.bytes));
        d.add("pic", pics);
        d.addProperty("hot", "0");
        d.addProperty("status", "1");
        d.addProperty("createtime", GameApi.now());
        s.list("deals").add(d);
        return Backend.ok("发布成功", id);
    }

    // ---- pickers -----------------------------------------------------------------------------

    /** Transaction/server (GET): gamename, servername (search words). DealServerResult c = [{id, servername}]. */
    static Object servers(Request r) {
        Store s = r.store;
        JsonObject g = s.find("games", "gamename", r.get("gamename"));
        String words = r.get("servername", "").trim();
        JsonArray out = new JsonArray();
        if (g == null) return Backend.ok("", out);
        for (JsonElement e : s.filter("servers", "gid", Store.str(g, "gid"))) {
            JsonObject sv = e.getAsJsonObject();
            if (text(sv, "servername").contains(words)) out.add(Store.pick(sv, "id", "servername"));
        }
        return Backend.ok("", out);
    }

    /** Newindex/game_search (GET): gamename (words; empty = all). DealScreenGameResult c = [{gamename, pic1}]. */
    static Object games(Request r) {
        String words = r.get("gamename", "").trim();
        JsonArray out = new JsonArray();
        for (JsonElement e : r.store.list("games")) {
            JsonObject g = e.getAsJsonObject();
            if (text(g, "gamename").contains(words)) out.add(Store.pick(g, "gamename", "pic1"));
        }
        return Backend.ok("", out);
    }
}
