// Stand-in for the app's backend (the "Assassin" server, which cannot be had): the user centre (daily sign-in,
// fans and follows, follow/unfollow, my gift codes, my collected games / posts / videos, the announcement lists
// and the daily and junior tasks with their rewards).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;

public class UserApi {

    public static void register(Backend b) {
        b.on("qiandao/qiandao", UserApi::sign);
        b.on("Userexpand/fans", UserApi::fans);
        b.on("Userexpand/collect", UserApi::follows);
        b.on("Userexpand/attention", UserApi::attention);
        b.on("user/mygift", UserApi::myGifts);
        b.on("Userexpand/collectiongame", UserApi::collectedGames);
        b.on("Userexpand/collectioncomments", UserApi::collectedPosts);
        b.on("Userexpand/collectionvideo", UserApi::collectedVideos);
        b.on("Information/activitys", r -> events(r, "1"));
        b.on("Information/beauty", r -> events(r, "2"));
        b.on("Task/daily", r -> tasks(r, "1"));
        b.on("Task/Junior", r -> tasks(r, "2"));
        b.on("Task/achieve", UserApi::achieve);
    }

    // ---- collections (list "collects": uid, type game|post|video|wallpaper, tid, time) ----------

    private static JsonObject collectItem(Store s, String uid, String type, String tid) {
        for (JsonElement e : s.filter("collects", "uid", uid)) {
            JsonObject c = e.getAsJsonObject();
            if (type.equals(Store.str(c, "type")) && tid != null && tid.equals(Store.str(c, "tid"))) return c;
        }
        return null;
    }

    /** True when user uid has collected the thing of that type ("game", "post", "video", "wallpaper") and id. */
    public static boolean isCollected(Store s, String uid, String type, String tid) {
        return collectItem(s, uid, type, tid) != null;
    }

    /** Adds (on) or removes the collect; true when something changed. */
    public static boolean setCollected(Store s, String uid, String type, String tid, boolean on) {
        JsonObject c = collectItem(s, uid, type, tid);
        if (on == (c != null)) return false;
        if (on) {
            c = new JsonObject();
            c.addProperty("uid", uid);
            c.addProperty("type", type);
            c.addProperty("tid", tid);
            c.addProperty("time", GameApi.now());
            s.list("collects").add(c);
        } else {
            s.list("collects").remove(c);
        }
        return true;
    }

    /** The collects of uid of that type, newest first. */
    static JsonArray collected(Store s, String uid, String type) {
        JsonArray out = new JsonArray();
        JsonArray all = s.filter("collects", "uid", uid);
        for (int i = all.size() - 1; i >= 0; i--) {
            if (type.equals(Store.str(all.get(i).getAsJsonObject(), "type"))) out.add(all.get(i));
        }
        return out;
    }

    /** The page asked for by "p" (the user-centre lists), else pagecode/page. */
    static int p(Request r) {
        try {
            return Math.max(1, Integer.parseInt(r.get("p", String.valueOf(r.page())).trim()));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /** A page object whose "lists" are the given items (already built) of page p of all. */
    static JsonObject page(JsonArray all, JsonArray items, int p, int size) {
        JsonObject c = Store.page(all, p, size);
        c.add("lists", items);
        return c;
    }

    // ---- sign-in ----------------------------------------------------------------------------

    /** qiandao/qiandao: username. Once a day per user (list "signs": uid, day). */
    static Object sign(Request r) {
        Store s = r.store;
        JsonObject u = s.userByName(r.get("username"));
        if (u == null) return Backend.fail("请先登录");
        String uid = Store.str(u, "id");
        String today = LocalDate.now().toString();
        if (signedOn(s, uid, today)) return Backend.fail("今天已经签到过了，明天再来吧");
        JsonObject sign = new JsonObject();
        sign.addProperty("uid", uid);
        sign.addProperty("day", today);
        s.list("signs").add(sign);
        return Backend.ok("签到成功", (JsonElement) null);
    }

    static boolean signedOn(Store s, String uid, String day) {
        for (JsonElement e : s.filter("signs", "uid", uid)) {
            if (day.equals(Store.str(e.getAsJsonObject(), "day"))) return true;
        }
        return false;
    }

    // ---- fans and follows ---------------------------------------------------------------------

    private static JsonObject fanItem(JsonObject other) {
        JsonObject o = new JsonObject();
        o.addProperty("user_id", Store.str(other, "id"));
        o.addProperty("collect_id", Store.str(other, "id"));
        o.addProperty("username", Store.str(other, "username"));
        o.addProperty("username2", Store.str(other, "nicename"));
        o.addProperty("pic", Store.str(other, "avatar"));
        return o;
    }

    private static Object people(Request r, boolean fans) {
        Store s = r.store;
        JsonObject u = s.userByName(r.get("uname"));
        if (u == null) return Backend.fail("请先登录");
        String id = Store.str(u, "id");
        JsonArray all = new JsonArray();
        JsonArray follows = s.list("follows");
        for (int i = follows.size() - 1; i >= 0; i--) {
            JsonObject f = follows.get(i).getAsJsonObject();
            String me = Store.str(f, fans ? "touid" : "uid");
            JsonObject other = s.userById(Store.str(f, fans ? "uid" : "touid"));
            if (id.equals(me) && other != null) all.add(fanItem(other));
        }
        int p = p(r);
        return Backend.ok("", page(all, Store.slice(all, p, 10), p, 10));
    }

    /** Userexpand/fans: uname, p. Who follows uname (FansResult), newest first. */
    static Object fans(Request r) {
        return people(r, true);
    }

    /** Userexpand/collect: uname, p. Whom uname follows (FansResult), newest first. */
    static Object follows(Request r) {
        return people(r, false);
    }

    /** Userexpand/attention: uname, action (1 follow, 0 unfollow), user_id. Kept in "follows" (uid follows touid). */
    static Object attention(Request r) {
        Store s = r.store;
        JsonObject u = s.userByName(r.get("uname"));
        if (u == null) return Backend.fail("请先登录");
        JsonObject other = s.userById(r.get("user_id"));
        if (other == null) return Backend.fail("用户不存在");
        String uid = Store.str(u, "id");
        String touid = Store.str(other, "id");
        if (uid.equals(touid)) return Backend.fail("不能关注自己");
        JsonObject f = null;
        for (JsonElement e : s.filter("follows", "uid", uid)) {
            if (touid.equals(Store.str(e.getAsJsonObject(), "touid"))) f = e.getAsJsonObject();
        }
        if ("0".equals(r.get("action"))) {
            if (f != null) s.list("follows").remove(f);
            return Backend.ok("已取消关注", (JsonElement) null);
        }
        if (f == null) {
            f = new JsonObject();
            f.addProperty("uid", uid);
            f.addProperty("touid", touid);
            s.list("follows").add(f);
        }
        return Backend.ok("关注成功", (JsonElement) null);
    }

    // ---- my gifts and collections -------------------------------------------------------------

    /** user/mygift: uid, pagecode. The gift codes the user got (list "mygifts": uid, gift_id, code, time), newest first. */
    static Object myGifts(Request r) {
        Store s = r.store;
        JsonObject u = s.userById(r.get("uid"));
        if (u == null) return Backend.fail("请先登录");
        JsonArray mine = s.filter("mygifts", "uid", Store.str(u, "id"));
        JsonArray all = new JsonArray();
        for (int i = mine.size() - 1; i >= 0; i--) {
            JsonObject m = mine.get(i).getAsJsonObject();
            JsonObject gift = s.find("gifts", "id", Store.str(m, "gift_id"));
            JsonObject o = new JsonObject();
            o.addProperty("name", gift == null ? "" : Store.str(gift, "name"));
            o.addProperty("card_image", gift == null ? "" : Store.str(gift, "card_image"));
            o.addProperty("card_info", Store.str(m, "code"));
            o.addProperty("time", Store.str(m, "time"));
            all.add(o);
        }
        int p = r.page();
        return Backend.ok("", page(all, Store.slice(all, p, 10), p, 10));
    }

    /** Userexpand/collectiongame: uname, p. CollectGameResult: collect_id (gid), gamename, pic, time. */
    static Object collectedGames(Request r) {
        Store s = r.store;
        JsonObject u = s.userByName(r.get("uname"));
        if (u == null) return Backend.fail("请先登录");
        JsonArray all = new JsonArray();
        for (JsonElement e : collected(s, Store.str(u, "id"), "game")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject g = s.find("games", "gid", Store.str(c, "tid"));
            if (g == null) continue;
            JsonObject o = new JsonObject();
            o.addProperty("collect_id", Store.str(g, "gid"));
            o.addProperty("gamename", Store.str(g, "gamename"));
            o.addProperty("pic", Store.str(g, "pic1"));
            o.addProperty("time", Store.str(c, "time"));
            all.add(o);
        }
        int p = p(r);
        return Backend.ok("", page(all, Store.slice(all, p, 10), p, 10));
    }

    /** Userexpand/collectioncomments: uname, p. PostList2Result items; comments_id is the post's id. */
    static Object collectedPosts(Request r) {
        Store s = r.store;
        JsonObject u = s.userByName(r.get("uname"));
        if (u == null) return Backend.fail("请先登录");
        String uid = Store.str(u, "id");
        JsonArray all = new JsonArray();
        for (JsonElement e : collected(s, uid, "post")) {
            JsonObject post = s.find("posts", "id", Store.str(e.getAsJsonObject(), "tid"));
            if (post != null) all.add(HomePagesApi.postItem(s, post, uid));
        }
        int p = p(r);
        return Backend.ok("", page(all, Store.slice(all, p, 10), p, 10));
    }

    /** Userexpand/collectionvideo: uname (whose collection), p. CollectVideoList: collect_id (video id), collectFlag "1", pic, url. */
    static Object collectedVideos(Request r) {
        Store s = r.store;
        JsonObject u = s.userByName(r.get("uname"));
        if (u == null) return Backend.fail("用户不存在");
        JsonArray all = new JsonArray();
        for (JsonElement e : collected(s, Store.str(u, "id"), "video")) {
            JsonObject v = s.find("videos", "id", Store.str(e.getAsJsonObject(), "tid"));
            if (v == null) continue;
            JsonObject o = Store.pick(v, "pic", "url");
            o.addProperty("collect_id", Store.str(v, "id"));
            o.addProperty("collectFlag", "1");
            all.add(o);
        }
        int p = p(r);
        return Backend.ok("", page(all, Store.slice(all, p, 10), p, 10));
    }

    // ---- announcements ------------------------------------------------------------------------

    /** Information/activitys (type 1, game events) and Information/beauty (type 2, server merges): pagecode. EventBean. */
    static Object events(Request r, String type) {
        JsonArray all = new JsonArray();
        for (JsonElement e : r.store.filter("events", "type", type)) {
            all.add(Store.pick(e.getAsJsonObject(), "post_title", "post_date", "pic1", "openurl"));
        }
        return Store.page(all, r.page(), 10);
    }

    // ---- tasks --------------------------------------------------------------------------------

    /** Whether user u has done the task's rule: today's sign-in / game comment, a bound phone, real name, a follow. */
    private static boolean done(Store s, JsonObject u, JsonObject task) {
        String uid = Store.str(u, "id");
        String today = LocalDate.now().toString();
        switch (String.valueOf(Store.str(task, "rule"))) {
            case "sign":
                return signedOn(s, uid, today);
            case "gamecomment":
                for (JsonElement e : s.filter("gamecomments", "uid", uid)) {
                    String t = Store.str(e.getAsJsonObject(), "createtime");
                    if (t != null && t.startsWith(today)) return true;
                }
                return false;
            case "phone":
                return Store.str(u, "phone") != null && !Store.str(u, "phone").isEmpty();
            case "realname":
                return Store.str(u, "realname") != null && !Store.str(u, "realname").isEmpty();
            case "follow":
                return s.filter("follows", "uid", uid).size() > 0;
            default:
                return false;
        }
    }

    /** The claim of task by uid: for daily tasks (type 1) today's, for junior tasks any. List "taskclaims": uid, id, day. */
    private static boolean claimed(Store s, String uid, JsonObject task) {
        String today = LocalDate.now().toString();
        for (JsonElement e : s.filter("taskclaims", "uid", uid)) {
            JsonObject c = e.getAsJsonObject();
            if (!Store.str(task, "id").equals(Store.str(c, "id"))) continue;
            if (!"1".equals(Store.str(task, "type")) || today.equals(Store.str(c, "day"))) return true;
        }
        return false;
    }

    /** Task/daily (type 1), Task/Junior (type 2): username. c: [{id, title, reward, status 0 todo / 1 claimable / 2 claimed}]. */
    static Object tasks(Request r, String type) {
        Store s = r.store;
        JsonObject u = s.userByName(r.get("username"));
        if (u == null) return Backend.fail("请先登录");
        JsonArray out = new JsonArray();
        for (JsonElement e : s.filter("tasks", "type", type)) {
            JsonObject t = e.getAsJsonObject();
            JsonObject o = Store.pick(t, "id", "title", "reward");
            String status = claimed(s, Store.str(u, "id"), t) ? "2" : done(s, u, t) ? "1" : "0";
            o.addProperty("status", status);
            out.add(o);
        }
        return Backend.ok("", out);
    }

    /** Task/achieve (encrypted): tid (the task list's type), id (task id), username. Adds the reward to the user's ptb. */
    static Object achieve(Request r) {
        Store s = r.store;
        JsonObject u = s.userByName(r.get("username"));
        if (u == null) return Backend.fail("请先登录");
        JsonObject t = s.find("tasks", "id", r.get("id"));
        if (t == null || (r.get("tid") != null && !r.get("tid").equals(Store.str(t, "type")))) return Backend.fail("任务不存在");
        String uid = Store.str(u, "id");
        if (claimed(s, uid, t)) return Backend.fail("奖励已领取");
        if (!done(s, u, t)) return Backend.fail("任务未完成");
        JsonObject c = new JsonObject();
        c.addProperty("uid", uid);
        c.addProperty("id", Store.str(t, "id"));
        c.addProperty("day", LocalDate.now().toString());
        s.list("taskclaims").add(c);
        int reward = Integer.parseInt(Store.str(t, "reward"));
        String ptb = Store.str(u, "ptb");
        int total = (ptb == null || ptb.isEmpty() ? 0 : Integer.parseInt(ptb)) + reward;
        u.addProperty("ptb", String.valueOf(total));
        return Backend.ok("领取成功，获得" + reward + "金币", String.valueOf(total));
    }
}
