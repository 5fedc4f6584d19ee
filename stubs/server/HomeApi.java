// Stand-in for the app's backend (the "Assassin" server, which cannot be had): the start and home area
// (splash image, push registration, version check, launch ad, unread count, home page data).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

public class HomeApi {

    public static void register(Backend b) {
        b.on("user/getloading", HomeApi::loading);
        b.on("Getjpush/start", HomeApi::jpush);
        b.on("Update/versionCode", HomeApi::version);
        b.on("home/appad", HomeApi::appad);
        b.on("Xiaoxi/weidu", HomeApi::unread);
        b.on("Newindex/index2", HomeApi::index);
    }

    /** user/getloading: ABCResult with b = splash image address, c = the game it opens. */
    static Object loading(Request r) {
        JsonObject l = r.store.obj("loading");
        return Backend.ok(Store.str(l, "pic"), Store.str(l, "gid"));
    }

    /** Getjpush/start: registration_id, device_type, username, software_type; kept in "jpush". */
    static Object jpush(Request r) {
        Store s = r.store;
        String id = r.get("registration_id", "");
        JsonObject reg = s.find("jpush", "registration_id", id);
        if (reg == null) {
            reg = new JsonObject();
            s.list("jpush").add(reg);
        }
        reg.addProperty("registration_id", id);
        reg.addProperty("device_type", r.get("device_type", ""));
        reg.addProperty("username", r.get("username", ""));
        reg.addProperty("software_type", r.get("software_type", ""));
        return Backend.ok("ok", (JsonElement) null);
    }

    /** Update/versionCode: UpdateResult c = version (number), text, download_url. */
    static Object version(Request r) {
        return Backend.ok("", r.store.obj("version").deepCopy());
    }

    /** home/appad: a MainImageResult (flat): type "1" post / "2" game / "3" web, tid, gid, slide_pic, slide_url. null when no ad. */
    static Object appad(Request r) {
        JsonElement ad = r.store.data.get("appad");
        return ad == null ? JsonNull.INSTANCE : ad.deepCopy();
    }

    /** Xiaoxi/weidu: username. c = how many of that user's messages are unread. */
    static Object unread(Request r) {
        int n = 0;
        for (JsonElement e : r.store.filter("messages", "username", r.get("username", ""))) {
            if (!"1".equals(Store.str(e.getAsJsonObject(), "read"))) n++;
        }
        return Backend.ok("", String.valueOf(n));
    }

    /** The fields of a game the home rows show (pic1 icon, typeword, downloadnum, gamesize). */
    static JsonObject gameCard(JsonObject g) {
        JsonObject o = Store.pick(g, "gid", "gamename", "pic1", "typeword", "downloadnum", "gamesize");
        o.addProperty("id", Store.str(g, "gid"));
        o.addProperty("gameid", Store.str(g, "gid"));
        o.addProperty("pic", Store.str(g, "pic1"));
        return o;
    }

    /**
     * Newindex/index2 (GET): type, cpsId, pagecode. A NewMainData: slide, today, newuser, doudou, server (the game
     * of the first server in "servers"), hotgame (games marked hot, paged by pagecode), transactionhot (deals marked
     * hot), msg (newest deals first), mingren, video (id = the video's game).
     */
    static Object index(Request r) {
        Store s = r.store;
        JsonObject home = s.obj("home");
        JsonObject o = new JsonObject();
        o.add("slide", s.list("slides").deepCopy());

        JsonObject today = s.find("games", "gid", Store.str(home, "today"));
        if (today != null) o.add("today", gameCard(today));
        if (home.has("newuser")) o.add("newuser", home.get("newuser").deepCopy());
        if (home.has("doudou")) o.add("doudou", home.get("doudou").deepCopy());

        for (JsonElement e : s.list("servers")) {
            JsonObject g = s.find("games", "gid", Store.str(e.getAsJsonObject(), "gid"));
            if (g == null) continue;
            JsonObject card = gameCard(g);
            card.addProperty("servername", Store.str(e.getAsJsonObject(), "servername"));
            card.addProperty("start_time", Store.str(e.getAsJsonObject(), "start_time"));
            o.add("server", card);
            break;
        }

        JsonArray hot = new JsonArray();
        for (JsonElement e : s.filter("games", "hot", "1")) hot.add(gameCard(e.getAsJsonObject()));
        o.add("hotgame", Store.slice(hot, r.page(), 8));

        JsonArray deals = new JsonArray();
        JsonArray msg = new JsonArray();
        JsonArray all = s.list("deals");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject d = all.get(i).getAsJsonObject();
            if (msg.size() < 5) msg.add(Store.pick(d, "id", "originator_name", "gamename"));
        }
        for (JsonElement e : s.filter("deals", "hot", "1")) {
            JsonObject d = e.getAsJsonObject();
            JsonObject g = s.find("games", "gid", Store.str(d, "gid"));
            JsonObject card = g != null ? gameCard(g) : new JsonObject();
            card.addProperty("id", Store.str(d, "id"));
            card.addProperty("gamename", Store.str(d, "gamename"));
            card.addProperty("title", Store.str(d, "title"));
            card.addProperty("prices", Store.str(d, "prices"));
            deals.add(card);
        }
        o.add("transactionhot", deals);
        o.add("msg", msg);
        o.add("mingren", s.list("mingren").deepCopy());

        JsonArray videos = new JsonArray();
        for (JsonElement e : Store.slice(s.list("videos"), 1, 4)) {
            // the home page opens a video's game (GameFragment puts id as "gid"), so id is the game's
            JsonObject v = Store.pick(e.getAsJsonObject(), "pic", "url", "description");
            v.addProperty("id", Store.str(e.getAsJsonObject(), "gameid"));
            videos.add(v);
        }
        o.add("video", videos);
        return o;
    }
}
