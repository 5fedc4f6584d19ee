// Stand-in for the app's backend (the "Assassin" server, which cannot be had): the game detail area (detail,
// "换一换" games, a game's servers, the download address, game collect, game comments with their likes,
// downvotes, photos and replies) and the share links of games, videos, posts and lives.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

public class GameApi {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    public static void register(Backend b) {
        b.on("game2/gameDetails", GameApi::details);
        b.on("game/gamechange", GameApi::change);
        b.on("game2/detailserver", GameApi::servers);
        b.on("one/game", GameApi::download);
        b.on("home/collect", GameApi::collect);
        b.on("Commentsgame2/get", GameApi::comments);
        b.on("Commentsgame2/good", GameApi::good);
        b.on("Commentsgame2/downvote", GameApi::downvote);
        b.on("Commentsgame2/commit", GameApi::commit);
        b.on("Commentsgame/commit", GameApi::reply);
        b.on("Commentsgame2/listscomments", GameApi::replies);
        b.on("Userexpand/makeshareurlgame", GameApi::shareGame);
        b.on("Userexpand/makeshareurlvideo", GameApi::shareVideo);
        b.on("Userexpand/makeshareurlcomments", GameApi::sharePost);
        b.on("Userexpand/makeshareurllive", GameApi::shareLive);
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    /** The user who sends a request: uid, else username / uname (login name or phone); null when not logged in. */
    static JsonObject sender(Request r) {
        Store s = r.store;
        JsonObject u = s.userById(r.get("uid"));
        if (u == null) u = s.userByName(r.get("username"));
        if (u == null) u = s.userByName(r.get("uname"));
        return u;
    }

    /** game2/gameDetails: gid. GameDetail c: the game with its photos, videos (resources), guides (gonglue), gift text (card). */
    static Object details(Request r) {
        Store s = r.store;
        JsonObject g = s.find("games", "gid", r.get("gid"));
        if (g == null) return Backend.fail("游戏不存在");
        String gid = Store.str(g, "gid");
        JsonObject c = Store.pick(g, "gamename", "pic1", "apkname", "typeword", "excerpt", "box_content", "photo");
        c.addProperty("id", gid);
        if (!c.has("photo")) c.add("photo", new JsonArray());
        StringBuilder card = new StringBuilder();
        for (JsonElement e : s.filter("gifts", "gid", gid)) {
            JsonObject gift = e.getAsJsonObject();
            if (card.length() > 0) card.append('\n');
            card.append(Store.str(gift, "name")).append("：").append(Store.str(gift, "content"));
        }
        c.addProperty("card", card.toString());
        JsonArray resources = new JsonArray();
        for (JsonElement e : s.filter("videos", "gameid", gid)) {
            resources.add(Store.pick(e.getAsJsonObject(), "pic", "url"));
        }
        c.add("resources", resources);
        JsonArray gonglue = new JsonArray();
        for (JsonElement e : s.filter("gonglue", "gid", gid)) {
            gonglue.add(Store.pick(e.getAsJsonObject(), "post_title", "post_keywords", "openurl", "isOpen"));
        }
        c.add("gonglue", gonglue);
        return Backend.ok("", c);
    }

    /**
     * game/gamechange: gid. A top-level list of up to 4 other games (id, gamename, pic1); each call starts one game
     * further on, so "换一换" shows another set when there are more than 4.
     */
    static Object change(Request r) {
        Store s = r.store;
        JsonArray others = new JsonArray();
        for (JsonElement e : s.list("games")) {
            if (!Store.str(e.getAsJsonObject(), "gid").equals(r.get("gid"))) others.add(e);
        }
        JsonObject turns = s.obj("gamechange");
        String key = r.get("gid", "");
        int turn = turns.has(key) ? turns.get(key).getAsInt() : 0;
        turns.addProperty(key, turn + 1);
        JsonArray out = new JsonArray();
        for (int i = 0; i < Math.min(4, others.size()); i++) {
            JsonObject g = others.get((turn + i) % others.size()).getAsJsonObject();
            JsonObject o = Store.pick(g, "gamename", "pic1");
            o.addProperty("id", Store.str(g, "gid"));
            out.add(o);
        }
        return out;
    }

    /** game2/detailserver (GET): gid. A top-level list of the game's servers (NewServerResult), start_time2 in epoch seconds. */
    static Object servers(Request r) {
        Store s = r.store;
        JsonObject g = s.find("games", "gid", r.get("gid"));
        JsonArray out = new JsonArray();
        if (g == null) return out;
        for (JsonElement e : s.filter("servers", "gid", Store.str(g, "gid"))) {
            JsonObject sv = e.getAsJsonObject();
            String start = Store.str(sv, "start_time");
            JsonObject o = new JsonObject();
            o.addProperty("servername", Store.str(sv, "servername"));
            o.addProperty("title", Store.str(g, "gamename") + " " + Store.str(sv, "servername"));
            o.addProperty("content", Store.str(g, "gamename") + " " + Store.str(sv, "servername") + " 正式开区");
            o.addProperty("start_time", start);
            o.addProperty("start_time2", String.valueOf(
                    LocalDateTime.parse(start, TIME).atZone(ZoneId.systemDefault()).toEpochSecond()));
            out.add(o);
        }
        return out;
    }

    /** one/game: gid, cpsuser. ABCResult c = the apk address; the game's download count goes up by one. */
    static Object download(Request r) {
        JsonObject g = r.store.find("games", "gid", r.get("gid"));
        if (g == null) {
            JsonObject o = Backend.fail("游戏不存在");
            o.addProperty("a", "-1");
            return o;
        }
        String n = Store.str(g, "downloadnum");
        g.addProperty("downloadnum", String.valueOf((n == null ? 0 : Long.parseLong(n)) + 1));
        return Backend.ok("", Store.str(g, "download_url"));
    }

    /**
     * home/collect: uname, gameid, action. action 0 cancels; action 1 collects, or cancels when the game is already
     * collected (GameDetailActivity sends 1 each time, as a toggle). Kept in "collects" (type "game").
     */
    static Object collect(Request r) {
        Store s = r.store;
        JsonObject u = s.userByName(r.get("uname"));
        if (u == null) return Backend.fail("请先登录");
        JsonObject g = s.find("games", "gid", r.get("gameid"));
        if (g == null) return Backend.fail("游戏不存在");
        String uid = Store.str(u, "id");
        String gid = Store.str(g, "gid");
        boolean collected = UserApi.isCollected(s, uid, "game", gid);
        if ("0".equals(r.get("action")) || collected) {
            if (!collected) return Backend.fail("未收藏该游戏");
            UserApi.setCollected(s, uid, "game", gid, false);
            return Backend.ok("取消收藏成功", (JsonElement) null);
        }
        UserApi.setCollected(s, uid, "game", gid, true);
        return Backend.ok("收藏成功", (JsonElement) null);
    }

    // ---- comments -----------------------------------------------------------------------------

    private static int count(Store s, String cid, String kind) {
        int n = 0;
        for (JsonElement e : s.filter("gamevotes", "cid", cid)) {
            if (kind.equals(Store.str(e.getAsJsonObject(), "kind"))) n++;
        }
        return n;
    }

    private static JsonObject vote(Store s, String uid, String cid, String kind) {
        for (JsonElement e : s.filter("gamevotes", "cid", cid)) {
            JsonObject v = e.getAsJsonObject();
            if (kind.equals(Store.str(v, "kind")) && uid != null && uid.equals(Store.str(v, "uid"))) return v;
        }
        return null;
    }

    /** The replies of a comment (or of a reply), oldest first. */
    private static JsonArray repliesOf(Store s, String cid) {
        return s.filter("gamecomments", "pid", cid);
    }

    /**
     * One comment as CommentsResult / CommentTwoListResult read it: the writer (full_name = nickname, avatar), counts
     * of likes, downvotes and replies, whether the viewer liked / downvoted it, photo addresses, and the first two
     * replies (listscomments).
     */
    static JsonObject commentItem(Store s, JsonObject c, String viewerUid) {
        String id = Store.str(c, "id");
        JsonObject u = s.userById(Store.str(c, "uid"));
        JsonObject o = Store.pick(c, "id", "content", "createtime");
        o.addProperty("uid", Store.str(c, "uid"));
        o.addProperty("full_name", u == null ? "" : Store.str(u, "nicename"));
        o.addProperty("avatar", u == null ? "" : Store.str(u, "avatar"));
        o.add("pic", c.has("pic") ? c.get("pic").deepCopy() : new JsonArray());
        o.addProperty("good", String.valueOf(count(s, id, "good")));
        o.addProperty("downvote", String.valueOf(count(s, id, "bad")));
        o.addProperty("isgood", vote(s, viewerUid, id, "good") != null ? 1 : 0);
        o.addProperty("isdownvote", vote(s, viewerUid, id, "bad") != null ? 1 : 0);
        JsonArray replies = repliesOf(s, id);
        o.addProperty("number_reply", String.valueOf(replies.size()));
        JsonArray first = new JsonArray();
        for (JsonElement e : Store.slice(replies, 1, 2)) {
            JsonObject reply = e.getAsJsonObject();
            JsonObject ru = s.userById(Store.str(reply, "uid"));
            JsonObject f = new JsonObject();
            f.addProperty("full_name", ru == null ? "" : Store.str(ru, "nicename"));
            f.addProperty("content", Store.str(reply, "content"));
            first.add(f);
        }
        o.add("listscomments", first);
        return o;
    }

    private static String viewerUid(Request r) {
        JsonObject u = sender(r);
        return u == null ? null : Store.str(u, "id");
    }

    /** Commentsgame2/get: gid, uid, username, pagecode. The game's comments (not replies), newest first, 10 a page. */
    static Object comments(Request r) {
        Store s = r.store;
        String gid = r.get("gid", "");
        JsonArray top = new JsonArray();
        JsonArray all = s.filter("gamecomments", "gid", gid);
        for (int i = all.size() - 1; i >= 0; i--) {
            if ("0".equals(Store.str(all.get(i).getAsJsonObject(), "pid"))) top.add(all.get(i));
        }
        String viewer = viewerUid(r);
        JsonArray lists = new JsonArray();
        for (JsonElement e : Store.slice(top, r.page(), 10)) lists.add(commentItem(s, e.getAsJsonObject(), viewer));
        JsonObject c = Store.page(top, r.page(), 10);
        c.add("lists", lists);
        return Backend.ok("", c);
    }

    private static Object toggleVote(Request r, String kind) {
        Store s = r.store;
        JsonObject u = s.userById(r.get("uid"));
        if (u == null) return Backend.fail("请先登录");
        String cid = r.get("comments_id");
        if (s.find("gamecomments", "id", cid) == null) return Backend.fail("评论不存在");
        String uid = Store.str(u, "id");
        JsonObject v = vote(s, uid, cid, kind);
        String word = "good".equals(kind) ? "点赞" : "踩";
        if ("0".equals(r.get("action"))) {
            if (v == null) return Backend.fail("还没有" + word);
            s.list("gamevotes").remove(v);
            return Backend.ok("已取消" + word, String.valueOf(count(s, cid, kind)));
        }
        if (v != null) return Backend.fail("已经" + word + "过了");
        JsonObject nv = new JsonObject();
        nv.addProperty("uid", uid);
        nv.addProperty("cid", cid);
        nv.addProperty("kind", kind);
        s.list("gamevotes").add(nv);
        return Backend.ok(word + "成功", String.valueOf(count(s, cid, kind)));
    }

    /** Commentsgame2/good: action (1 like, 0 undo), comments_id, uid. c = the new like count. */
    static Object good(Request r) {
        return toggleVote(r, "good");
    }

    /** Commentsgame2/downvote: action (1 downvote, 0 undo), comments_id, uid. c = the new downvote count. */
    static Object downvote(Request r) {
        return toggleVote(r, "bad");
    }

    /** Adds a comment (pid "0") or a reply to the store; tells the owner of the comment replied to. */
    private static JsonObject addComment(Store s, JsonObject u, String gid, String pid, String content, String score, JsonArray pics) {
        JsonObject c = new JsonObject();
        c.addProperty("id", s.newId());
        c.addProperty("gid", gid);
        c.addProperty("uid", Store.str(u, "id"));
        c.addProperty("pid", pid);
        c.addProperty("content", content);
        c.addProperty("createtime", now());
        c.addProperty("score", score);
        c.add("pic", pics);
        s.list("gamecomments").add(c);
        JsonObject parent = s.find("gamecomments", "id", pid);
        JsonObject owner = parent == null ? null : s.userById(Store.str(parent, "uid"));
        if (owner != null && !Store.str(owner, "id").equals(Store.str(u, "id"))) {
            JsonObject g = s.find("games", "gid", gid);
            JsonObject extras = new JsonObject();
            extras.addProperty("type", "game");
            extras.addProperty("id", gid);
            extras.addProperty("post_id", gid);
            extras.addProperty("this", Store.str(c, "id"));
            MessageApi.notify(s, Store.str(owner, "username"), u, g == null ? "" : Store.str(g, "gamename"), content, extras);
        }
        return c;
    }

    /**
     * Commentsgame2/commit: a new game comment. Sent as multipart by CommentSendActivity (content, gid, uid, username,
     * type1, appid, up to 9 files "personal_image[]"), as a form (pid, content, uid, username) or encrypted
     * (gid, pid, score, content, uid, username). pid other than "0" makes it a reply of that comment.
     */
    static Object commit(Request r) {
        Store s = r.store;
        JsonObject u = sender(r);
        if (u == null) return Backend.fail("请先登录");
        String content = r.get("content", "").trim();
        if (content.isEmpty()) return Backend.fail("评论内容不能为空");
        if (r.files.size() > 9) return Backend.fail("最多上传9张图片");
        String pid = r.get("pid", "0");
        String gid = r.get("gid");
        JsonObject parent = "0".equals(pid) ? null : s.find("gamecomments", "id", pid);
        if (!"0".equals(pid) && parent == null) return Backend.fail("评论不存在");
        if (parent != null) gid = Store.str(parent, "gid");
        if (s.find("games", "gid", gid) == null) return Backend.fail("游戏不存在");
        JsonArray pics = new JsonArray();
        for (Request.Upload f : r.files) {
            if (f.bytes.length > 0) pics.add(s.saveFile(f.filename, f.contentType, f.bytes));
        }
        addComment(s, u, gid, pid, content, r.get("score", "0"), pics);
        return Backend.ok("评论成功", (JsonElement) null);
    }

    /** Commentsgame/commit (encrypted): gid, pid (the comment or reply answered), content, uid, username. */
    static Object reply(Request r) {
        Store s = r.store;
        JsonObject u = sender(r);
        if (u == null) return Backend.fail("请先登录");
        String content = r.get("content", "").trim();
        if (content.isEmpty()) return Backend.fail("回复内容不能为空");
        JsonObject parent = s.find("gamecomments", "id", r.get("pid"));
        if (parent == null) return Backend.fail("评论不存在");
        addComment(s, u, Store.str(parent, "gid"), Store.str(parent, "id"), content, "0", new JsonArray());
        return Backend.ok("回复成功", (JsonElement) null);
    }

    /**
     * Commentsgame2/listscomments: comments_id, pagecode (uid, username). The replies of that comment, oldest first,
     * 10 a page, each with its own first replies. Asked as a form (NetWork.getCommentTwo, CommentTwoListResult) or
     * encrypted (GetDataImpl.getSecondCommentUrl, CommentsResult), whose reply GetDataImpl reads as plain text.
     */
    static Object replies(Request r) {
        Store s = r.store;
        r.plainReply = true;
        JsonObject parent = s.find("gamecomments", "id", r.get("comments_id"));
        if (parent == null) return Backend.fail("评论不存在");
        String viewer = viewerUid(r);
        JsonArray all = repliesOf(s, Store.str(parent, "id"));
        JsonArray lists = new JsonArray();
        for (JsonElement e : Store.slice(all, r.page(), 10)) lists.add(commentItem(s, e.getAsJsonObject(), viewer));
        JsonObject c = Store.page(all, r.page(), 10);
        c.add("lists", lists);
        return Backend.ok("", c);
    }

    // ---- share links --------------------------------------------------------------------------

    private static JsonObject share(Store s, String kind, String id, String title, String description, String pic) {
        JsonObject c = new JsonObject();
        c.addProperty("title", title);
        c.addProperty("description", description);
        c.addProperty("pic", pic);
        c.addProperty("url", s.root + "files/seed/share_" + kind + "_" + id + ".html");
        return Backend.ok("", c);
    }

    /** Userexpand//makeshareurlgame: id (gid), uname. ShareResult c: title, description, pic, url (a page of the stand-in). */
    static Object shareGame(Request r) {
        JsonObject g = r.store.find("games", "gid", r.get("id"));
        if (g == null) return Backend.fail("游戏不存在");
        return share(r.store, "game", Store.str(g, "gid"), Store.str(g, "gamename"), Store.str(g, "excerpt"), Store.str(g, "pic1"));
    }

    /** Userexpand//makeshareurlvideo: id (video id), uname. */
    static Object shareVideo(Request r) {
        JsonObject v = r.store.find("videos", "id", r.get("id"));
        if (v == null) return Backend.fail("视频不存在");
        return share(r.store, "video", Store.str(v, "id"), Store.str(v, "description"), Store.str(v, "description"), Store.str(v, "pic"));
    }

    /** Userexpand//makeshareurlcomments: id (post id), uname. */
    static Object sharePost(Request r) {
        Store s = r.store;
        JsonObject p = s.find("posts", "id", r.get("id"));
        if (p == null) return Backend.fail("帖子不存在");
        String pic = "";
        JsonElement pics = p.get("pic");
        if (pics != null && pics.isJsonArray() && pics.getAsJsonArray().size() > 0) {
            pic = Store.str(pics.getAsJsonArray().get(0).getAsJsonObject(), "url");
        } else {
            JsonObject u = s.userById(Store.str(p, "uid"));
            if (u != null) pic = Store.str(u, "avatar");
        }
        return share(s, "post", Store.str(p, "id"), Store.str(p, "title"), Store.str(p, "content"), pic);
    }

    /** Userexpand//makeshareurllive: id (live id), uname. */
    static Object shareLive(Request r) {
        JsonObject l = r.store.find("lives", "id", r.get("id"));
        if (l == null) return Backend.fail("直播不存在");
        return share(r.store, "live", Store.str(l, "id"), Store.str(l, "live_title"), Store.str(l, "live_info"), Store.str(l, "live_pic"));
    }
}
