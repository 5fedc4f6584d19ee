// Stand-in for the app's backend (the "Assassin" server, which cannot be had): the message area (system and user
// messages of the logged-in user, marking one read) and notify(), which the other areas call when something
// happens to a user's post, video or comment. Xiaoxi/weidu (the unread count) is in HomeApi.
package server;

import static server.Store.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class MessageApi {

    public static void register(Backend b) {
        b.on("Xiaoxi/listnews", MessageApi::list);
        b.on("Xiaoxi/readnews", MessageApi::read);
    }

    /**
     * Adds an unread user message (type 2) for username: title = what was commented on, content = the comment,
     * extras as MessageFragment reads them ({type "tiezi"|"视频"|"game", id, post_id, this}).
     */
    public static void notify(Store s, String username, String title, String content, JsonObject extras) {
        notify(s, username, null, title, content, extras);
    }

    /** As notify above; from (the sender's user object, may be null) gives the name and avatar shown. */
    public static void notify(Store s, String username, JsonObject from, String title, String content, JsonObject extras) {
        JsonObject m = new JsonObject();
        m.addProperty("id", s.newId());
        m.addProperty("username", username);
        m.addProperty("type", "2");
        m.addProperty("title", title == null ? "" : title);
        m.addProperty("content", content == null ? "" : content);
        m.addProperty("addtime", GameApi.now());
        m.addProperty("read", "0");
        m.add("extras", extras == null ? new JsonObject() : extras.deepCopy());
        if (from != null) m.addProperty("from", Store.str(from, "id"));
        s.list("messages").add(m);
    }

    /** One message as MessageListResult.CBean: status "0" unread / "1" read; user messages carry the sender and extras. */
    static JsonObject item(Store s, JsonObject m) {
        JsonObject o = new JsonObject();
        o.addProperty("id", text(m, "id"));
        o.addProperty("status", "1".equals(Store.str(m, "read")) ? "1" : "0");
        o.addProperty("addtime", text(m, "addtime"));
        o.addProperty("content", text(m, "content"));
        o.addProperty("lou", "");
        if ("2".equals(Store.str(m, "type"))) {
            JsonObject from = s.userById(Store.str(m, "from"));
            o.addProperty("title", "");
            o.addProperty("title2", text(m, "title"));
            o.addProperty("content2", text(m, "content"));
            o.addProperty("full_name", from == null ? "" : text(from, "nicename"));
            o.addProperty("avatar", from == null ? "" : text(from, "avatar"));
            o.addProperty("grouptitle", from == null ? "" : text(from, "grouptitle"));
            o.addProperty("color", from == null ? "" : text(from, "color"));
            o.addProperty("pic", from == null ? "" : text(from, "pic"));
            JsonObject extras = m.has("extras") && m.get("extras").isJsonObject()
                    ? m.getAsJsonObject("extras").deepCopy() : new JsonObject();
            for (String k : new String[]{"type", "id", "post_id", "this"}) {
                if (!extras.has(k)) extras.addProperty(k, "");
            }
            o.add("extras", extras);
            JsonObject c = s.find("postcomments", "id", Store.str(extras, "this"));
            if ("tiezi".equals(Store.str(extras, "type")) && c != null) o.addProperty("lou", text(c, "lou"));
        } else {
            o.addProperty("title", text(m, "title"));
            o.addProperty("title2", "");
            o.addProperty("content2", "");
            o.addProperty("full_name", "系统消息");
            o.addProperty("adduser", "系统消息");
            o.addProperty("avatar", "");
            o.addProperty("grouptitle", "");
            o.addProperty("color", "");
            o.addProperty("pic", "");
        }
        return o;
    }

    /** Xiaoxi/listnews: username, pagecode, type (1 system, 2 user). {nowpage, allpage, c: [..]}, newest first, 10 a page. */
    static Object list(Request r) {
        Store s = r.store;
        JsonObject u = s.userByName(r.get("username"));
        if (u == null) return Backend.fail("请先登录");
        String type = r.get("type", "1");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : s.filter("messages", "username", Store.str(u, "username"))) {
            if (type.equals(Store.str(e.getAsJsonObject(), "type"))) mine.add(e.getAsJsonObject());
        }
        mine.sort(Comparator.comparing((JsonObject m) -> text(m, "addtime")).reversed());
        JsonArray all = new JsonArray();
        for (JsonObject m : mine) all.add(m);
        JsonArray c = new JsonArray();
        for (JsonElement e : Store.slice(all, r.page(), 10)) c.add(item(s, e.getAsJsonObject()));
        JsonObject o = Backend.ok("", c);
        o.addProperty("nowpage", r.page());
        o.addProperty("allpage", Store.totalPages(all, 10));
        return o;
    }

    /** Xiaoxi/readnews: username, id. Marks the message read; c = how many are still unread. */
    static Object read(Request r) {
        Store s = r.store;
        JsonObject u = s.userByName(r.get("username"));
        if (u == null) return Backend.fail("请先登录");
        JsonObject m = s.find("messages", "id", r.get("id"));
        if (m == null || !Store.str(u, "username").equals(Store.str(m, "username"))) return Backend.fail("消息不存在");
        m.addProperty("read", "1");
        int unread = 0;
        for (JsonElement e : s.filter("messages", "username", Store.str(u, "username"))) {
            if (!"1".equals(Store.str(e.getAsJsonObject(), "read"))) unread++;
        }
        return Backend.ok("", String.valueOf(unread));
    }
}
