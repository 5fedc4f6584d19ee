// Stand-in for the app's backend (the "Assassin" server, which cannot be had): the pages around the home screen
// (post lists by topic and of followed users, post slides, topics, the open-server list with its time filter,
// lives, wallpapers with collect and download count, app news, follow-us links, server merges, event collections).
package server;

import static server.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class HomePagesApi {

    public static void register(Backend b) {
        addNewServers(b.store());
        b.on("Commentsv2/lists", HomePagesApi::posts);
        b.on("Commentsv2/mylists", HomePagesApi::followedPosts);
        b.on("home/mvSlide", HomePagesApi::postSlides);
        b.on("Commentsv2/topiclists", HomePagesApi::topics);
        b.on("game/getserver", HomePagesApi::servers);
        b.on("live/index", HomePagesApi::lives);
        b.on("Newindex/wallpaper", HomePagesApi::wallpapers);
        b.on("Newindex/collect", HomePagesApi::collectWallpaper);
        b.on("Newindex/wallpaperdown", HomePagesApi::wallpaperDown);
        b.on("Newindex/news", r -> boxMessages(r, "news"));
        b.on("Newindex/hot", r -> boxMessages(r, "followus"));
        b.on("Newindex/hequ", r -> boxMessages(r, "hequ"));
        b.on("Newindex/hejihuodong", HomePagesApi::compilation);
        b.on("Newindex/hejiloists", HomePagesApi::compilation);
    }

    /** The seed's "newservers" (day = days from today, hour) join "servers" with start_time = that date and hour. */
    private static void addNewServers(Store s) {
        for (JsonElement e : s.list("newservers")) {
            JsonObject sv = e.getAsJsonObject().deepCopy();
            String day = LocalDate.now().plusDays(sv.get("day").getAsLong()).toString();
            sv.addProperty("start_time", day + " " + Store.str(sv, "hour"));
            sv.remove("day");
            sv.remove("hour");
            s.list("servers").add(sv);
        }
    }

    // ---- posts --------------------------------------------------------------------------------

    /** One post as PostList2Result.ListsBean reads it. */
    public static JsonObject postItem(Store s, JsonObject post, String viewerUid) {
        String id = Store.str(post, "id");
        JsonObject u = s.userById(Store.str(post, "uid"));
        JsonObject topic = s.find("topics", "id", Store.str(post, "topicid"));
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("uid", text(post, "uid"));
        o.addProperty("comments_id", id);
        o.addProperty("full_name", u == null ? "" : text(u, "username"));
        o.addProperty("user_nicename", u == null ? "" : text(u, "nicename"));
        o.addProperty("avatar", u == null ? "" : text(u, "avatar"));
        o.addProperty("adminpic", u == null ? "" : text(u, "pic"));
        o.addProperty("grouptitle", u == null ? "" : text(u, "grouptitle"));
        o.addProperty("color", u == null ? "" : text(u, "color"));
        o.addProperty("title", topic == null ? "" : text(topic, "title"));
        o.addProperty("title2", text(post, "title"));
        o.addProperty("content", text(post, "content"));
        o.addProperty("createtime", text(post, "createtime"));
        o.addProperty("topicid", text(post, "topicid"));
        o.addProperty("top", "1".equals(Store.str(post, "top")) ? "1" : "0");
        o.addProperty("lou", "");
        JsonArray pics = new JsonArray();
        JsonElement pic = post.get("pic");
        if (pic != null && pic.isJsonArray()) {
            for (JsonElement p : pic.getAsJsonArray()) {
                JsonObject one = new JsonObject();
                one.addProperty("url", p.isJsonObject() ? Store.str(p.getAsJsonObject(), "url") : p.getAsString());
                pics.add(one);
            }
        }
        o.add("pic", pics);
        String good = Store.str(post, "good");
        o.addProperty("good", good == null ? "0" : good);
        o.addProperty("newgood", good == null ? "0" : good);
        boolean liked = false;
        for (JsonElement e : s.filter("postgoods", "post_id", id)) {
            if (viewerUid != null && viewerUid.equals(Store.str(e.getAsJsonObject(), "uid"))) liked = true;
        }
        o.addProperty("is_good", liked ? "1" : "0");
        String look = Store.str(post, "look");
        o.addProperty("look", look == null ? "0" : look);
        String share = Store.str(post, "share");
        o.addProperty("share", share == null ? "0" : share);
        o.addProperty("total", String.valueOf(s.filter("postcomments", "post_id", id).size()));
        return o;
    }

    /** The posts that pass, pinned (top) first, then newest first. */
    private static List<JsonObject> sorted(List<JsonObject> posts) {
        posts.sort(Comparator.comparing((JsonObject p) -> "1".equals(Store.str(p, "top")) ? 1 : 0)
                .thenComparing(p -> text(p, "createtime")).reversed());
        return posts;
    }

    private static Object postPage(Request r, List<JsonObject> posts, JsonObject viewer) {
        Store s = r.store;
        String viewerUid = viewer == null ? null : Store.str(viewer, "id");
        JsonArray all = new JsonArray();
        for (JsonObject p : sorted(posts)) all.add(p);
        int p = UserApi.p(r);
        JsonArray items = new JsonArray();
        for (JsonElement e : Store.slice(all, p, 10)) items.add(postItem(s, e.getAsJsonObject(), viewerUid));
        return Backend.ok("", UserApi.page(all, items, p, 10));
    }

    /**
     * Commentsv2/lists: uname, p, topicid ("0" or empty = every topic), type ("2" = only the pinned notices).
     * PostList2Result, 10 a page.
     */
    static Object posts(Request r) {
        Store s = r.store;
        String topic = r.get("topicid", "0");
        boolean notices = "2".equals(r.get("type"));
        List<JsonObject> posts = new ArrayList<>();
        for (JsonElement e : s.list("posts")) {
            JsonObject p = e.getAsJsonObject();
            if (!"0".equals(topic) && !topic.equals(Store.str(p, "topicid"))) continue;
            if (notices && !"1".equals(Store.str(p, "top"))) continue;
            posts.add(p);
        }
        return postPage(r, posts, s.userByName(r.get("uname")));
    }

    /** Commentsv2/mylists: uname, p. The posts of the users that uname follows. */
    static Object followedPosts(Request r) {
        Store s = r.store;
        JsonObject u = s.userByName(r.get("uname"));
        if (u == null) return Backend.fail("请先登录");
        List<String> followed = new ArrayList<>();
        for (JsonElement e : s.filter("follows", "uid", Store.str(u, "id"))) {
            followed.add(Store.str(e.getAsJsonObject(), "touid"));
        }
        List<JsonObject> posts = new ArrayList<>();
        for (JsonElement e : s.list("posts")) {
            if (followed.contains(Store.str(e.getAsJsonObject(), "uid"))) posts.add(e.getAsJsonObject());
        }
        return postPage(r, posts, u);
    }

    /** home/mvSlide: a top-level list of MainImageResult (type 1 post / 2 game / 3 web ...). */
    static Object postSlides(Request r) {
        return r.store.list("postslides").deepCopy();
    }

    /** Commentsv2/topiclists: TopicResult c = [{id, title, pic}]. */
    static Object topics(Request r) {
        return Backend.ok("", r.store.list("topics").deepCopy());
    }

    // ---- open servers -------------------------------------------------------------------------

    /**
     * game/getserver: page, time (3 today, 2 yesterday, 4 before yesterday; anything else = all), cpsId, type.
     * ServerResult {now_page, total_page, server: [..]}, latest first, 10 a page.
     */
    static Object servers(Request r) {
        Store s = r.store;
        LocalDate today = LocalDate.now();
        String time = r.get("time", "");
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : s.list("servers")) {
            JsonObject sv = e.getAsJsonObject();
            String start = text(sv, "start_time");
            if (start.length() < 10) continue;
            LocalDate day = LocalDate.parse(start.substring(0, 10));
            boolean pass;
            switch (time) {
                case "3":
                    pass = day.equals(today);
                    break;
                case "2":
                    pass = day.equals(today.minusDays(1));
                    break;
                case "4":
                    pass = day.isBefore(today.minusDays(1));
                    break;
                default:
                    pass = true;
            }
            if (pass) list.add(sv);
        }
        list.sort(Comparator.comparing((JsonObject sv) -> text(sv, "start_time")).reversed());
        JsonArray all = new JsonArray();
        for (JsonObject sv : list) {
            JsonObject g = s.find("games", "gid", Store.str(sv, "gid"));
            if (g == null) continue;
            JsonObject o = Store.pick(sv, "gid", "servername", "start_time");
            o.addProperty("gamename", Store.str(g, "gamename"));
            o.addProperty("pic", Store.str(g, "pic1"));
            all.add(o);
        }
        int page = r.page();
        JsonObject out = new JsonObject();
        out.addProperty("now_page", page);
        out.addProperty("total_page", Store.totalPages(all, 10));
        out.add("server", Store.slice(all, page, 10));
        return out;
    }

    // ---- lives, wallpapers, news --------------------------------------------------------------

    /** live/index: pagecode. LiveResult {now_page, total_page, lists}. */
    static Object lives(Request r) {
        return Store.page(r.store.list("lives"), r.page(), 10);
    }

    /** Newindex/wallpaper (GET): pagecode, uname. WallpaperResult: id, pic, down (downloads), iscollect for uname. */
    static Object wallpapers(Request r) {
        Store s = r.store;
        JsonObject u = s.userByName(r.get("uname"));
        JsonArray all = new JsonArray();
        for (JsonElement e : s.list("wallpapers")) {
            JsonObject w = e.getAsJsonObject();
            JsonObject o = Store.pick(w, "id", "pic", "down");
            boolean collected = u != null && UserApi.isCollected(s, Store.str(u, "id"), "wallpaper", Store.str(w, "id"));
            o.addProperty("iscollect", collected ? "1" : "0");
            all.add(o);
        }
        return Store.page(all, r.page(), 12);
    }

    /** Newindex/collect (GET): wallpaper_id, uname. Collects the wallpaper; a collected one stays collected. */
    static Object collectWallpaper(Request r) {
        Store s = r.store;
        JsonObject u = s.userByName(r.get("uname"));
        if (u == null) return Backend.fail("请先登录");
        JsonObject w = s.find("wallpapers", "id", r.get("wallpaper_id"));
        if (w == null) return Backend.fail("壁纸不存在");
        String uid = Store.str(u, "id");
        String id = Store.str(w, "id");
        UserApi.setCollected(s, uid, "wallpaper", id, true);
        return Backend.ok("收藏成功", "1");
    }

    /** Newindex/wallpaperdown (GET): wallpaper_id, uname. One more download; c = the new count. */
    static Object wallpaperDown(Request r) {
        JsonObject w = r.store.find("wallpapers", "id", r.get("wallpaper_id"));
        if (w == null) return Backend.fail("壁纸不存在");
        String down = Store.str(w, "down");
        String n = String.valueOf((down == null || down.isEmpty() ? 0 : Integer.parseInt(down)) + 1);
        w.addProperty("down", n);
        return Backend.ok("", n);
    }

    /**
     * Newindex/news (app news), Newindex/hot (follow-us links), Newindex/hequ (server merges), GET, pagecode.
     * BoxMessgaeResult: post_title, post_date, openurl, ginfo {gamename, pic1} of the item's game.
     */
    static Object boxMessages(Request r, String list) {
        Store s = r.store;
        JsonArray all = new JsonArray();
        for (JsonElement e : s.list(list)) {
            JsonObject m = e.getAsJsonObject();
            JsonObject o = Store.pick(m, "post_title", "post_date", "openurl");
            JsonObject g = s.find("games", "gid", Store.str(m, "gid"));
            JsonObject ginfo = new JsonObject();
            ginfo.addProperty("gamename", g == null ? "" : Store.str(g, "gamename"));
            ginfo.addProperty("pic1", g == null ? "" : Store.str(g, "pic1"));
            o.add("ginfo", ginfo);
            all.add(o);
        }
        return Store.page(all, r.page(), 10);
    }

    // ---- event collections --------------------------------------------------------------------

    /**
     * Newindex/hejihuodong (GET: type, cpsId, pagecode): the current event collection; Newindex/hejiloists: the one
     * of id. GameClassResult {now_page, total_page, compilation {pic1, post_excerpt}, compilation_game: [..]}.
     */
    static Object compilation(Request r) {
        Store s = r.store;
        JsonArray list = s.list("compilations");
        JsonObject c = r.get("id") != null ? s.find("compilations", "id", r.get("id"))
                : list.size() > 0 ? list.get(0).getAsJsonObject() : null;
        if (c == null) return Backend.fail("活动不存在");
        JsonArray games = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("games")) {
            JsonObject item = e.getAsJsonObject();
            JsonObject g = s.find("games", "gid", Store.str(item, "gid"));
            if (g == null) continue;
            JsonObject o = Store.pick(g, "gamename", "pic1", "excerpt", "box_content");
            o.addProperty("gameid", Store.str(g, "gid"));
            o.addProperty("box_discount", text(item, "box_discount"));
            o.addProperty("ishot", "1".equals(Store.str(item, "ishot")) ? "1" : "0");
            o.add("fuli", item.has("fuli") ? item.get("fuli").deepCopy() : new JsonArray());
            games.add(o);
        }
        int page = r.page();
        JsonObject out = new JsonObject();
        out.addProperty("now_page", page);
        out.addProperty("total_page", Store.totalPages(games, 10));
        out.add("compilation", Store.pick(c, "pic1", "post_excerpt"));
        out.add("compilation_game", Store.slice(games, page, 10));
        return out;
    }
}
