// Stand-in for the app's backend (the "Assassin" server, which cannot be had): the video area (the feed, the
// followed users' videos, comments, replies and danmaku, collect and likes, tags, a user's videos, delete,
// publishing an uploaded video) and the stand-ins of the upload's Aliyun services: the STS credentials reply
// (sts/sts.php) and the OSS PutObject store (ossPut).
package server;

import static server.Store.text;
import static server.Store.num;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public class VideoApi {

    public static void register(Backend b) {
        b.on("videov2/lists", VideoApi::lists);
        b.on("videov2/mylists", VideoApi::followed);
        b.on("videov2/commentslists", VideoApi::comments);
        b.on("videov2/listscomments", VideoApi::replies);
        b.on("videov2/barrage", VideoApi::barrage);
        b.on("videov2/collect", VideoApi::collect);
        b.on("videov2/videogood", VideoApi::good);
        b.on("videov2/goodcommit", VideoApi::commentGood);
        b.on("videov2/commit", VideoApi::commit);
        b.on("videov2/tag", VideoApi::tags);
        b.on("videov2/my", VideoApi::my);
        b.on("Videov2/del", VideoApi::delete);
        b.on("videov2/callbackupload", VideoApi::publish);
        b.on("sts/sts.php", VideoApi::sts);
    }

    private static boolean has(Store s, String list, String key, String value, String uid) {
        for (JsonElement e : s.filter(list, key, value)) {
            if (uid != null && uid.equals(Store.str(e.getAsJsonObject(), "uid"))) return true;
        }
        return false;
    }

    private static String uidOf(JsonObject u) {
        return u == null ? null : Store.str(u, "id");
    }

    /** Published videos only (status "1"; the seed's have none and count as published). */
    private static boolean published(JsonObject v) {
        return !v.has("status") || "1".equals(Store.str(v, "status"));
    }

    /** A page of items as the video beans read it: nowpage, totalpage (numbers), lists. */
    private static JsonObject page(JsonArray all, JsonArray items, int p, int size) {
        JsonObject c = new JsonObject();
        c.addProperty("nowpage", p);
        c.addProperty("totalpage", Store.totalPages(all, size));
        c.add("lists", items);
        return Backend.ok("", c);
    }

    /** One video as VideoResult.ListsBean: writer, game (ginfo), likes (good/newgood, is_good), comments on it (total; replies not counted, as in the danmaku). */
    static JsonObject videoItem(Store s, JsonObject v, String viewerUid) {
        String id = text(v, "id");
        JsonObject u = s.userById(Store.str(v, "uid"));
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("url", text(v, "url"));
        o.addProperty("time", text(v, "time"));
        o.addProperty("description", text(v, "description"));
        o.addProperty("user_id", text(v, "uid"));
        o.addProperty("username", u == null ? "" : text(u, "username"));
        o.addProperty("user_nicename", u == null ? "" : text(u, "nicename"));
        o.addProperty("avatar", u == null ? "" : text(u, "avatar"));
        o.addProperty("admin", u != null && "1".equals(Store.str(u, "usertype")) ? "1" : "0");
        o.addProperty("gameid", v.has("gameid") ? text(v, "gameid") : "0");
        JsonObject g = s.find("games", "gid", Store.str(v, "gameid"));
        if (g != null) {
            JsonObject ginfo = Store.pick(g, "gamename", "pic1", "box_content");
            JsonArray fuli = new JsonArray();
            for (JsonElement e : s.filter("gifts", "gid", Store.str(g, "gid"))) {
                if (fuli.size() < 3) fuli.add(text(e.getAsJsonObject(), "name"));
            }
            ginfo.add("fuli", fuli);
            o.add("ginfo", ginfo);
        }
        String good = String.valueOf(num(v, "good"));
        o.addProperty("good", good);
        o.addProperty("newgood", good);
        o.addProperty("is_good", has(s, "videogoods", "video_id", id, viewerUid) ? "1" : "0");
        o.addProperty("share", String.valueOf(num(v, "share")));
        o.addProperty("total", String.valueOf(topComments(s, id, false).size()));
        return o;
    }

    private static Object videoPage(Request r, List<JsonObject> videos, String viewerUid) {
        JsonArray all = new JsonArray();
        for (JsonObject v : videos) all.add(v);
        int p = UserApi.p(r);
        JsonArray items = new JsonArray();
        for (JsonElement e : Store.slice(all, p, 10)) items.add(videoItem(r.store, e.getAsJsonObject(), viewerUid));
        return page(all, items, p, 10);
    }

    /** The published videos, newest first. */
    private static List<JsonObject> newest(Store s) {
        List<JsonObject> out = new ArrayList<>();
        JsonArray all = s.list("videos");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject v = all.get(i).getAsJsonObject();
            if (published(v)) out.add(v);
        }
        out.sort((a, b) -> text(b, "time").compareTo(text(a, "time")));
        return out;
    }

    /**
     * videov2/lists: p, uname, and videoid (that video first, then the others; "0" = the feed), or tagid (videos
     * of that tag), or description (search words). VideoResult, newest first, 10 a page.
     */
    static Object lists(Request r) {
        Store s = r.store;
        String viewerUid = uidOf(s.userByName(r.get("uname")));
        List<JsonObject> videos = newest(s);
        String videoId = r.get("videoid", "0");
        String tagId = r.get("tagid");
        String words = r.get("description");
        if (!"0".equals(videoId)) {
            JsonObject first = s.find("videos", "id", videoId);
            if (first != null && videos.remove(first)) videos.add(0, first);
        } else if (tagId != null) {
            JsonObject tag = s.find("videotags", "id", tagId);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject v : videos) {
                if (tag != null && text(tag, "tag").equals(text(v, "tag"))) out.add(v);
            }
            videos = out;
        } else if (words != null) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject v : videos) {
                if (text(v, "description").contains(words.trim())) out.add(v);
            }
            videos = out;
        }
        return videoPage(r, videos, viewerUid);
    }

    /** videov2/mylists: p, uname. The videos of the users that uname follows. */
    static Object followed(Request r) {
        Store s = r.store;
        JsonObject u = s.userByName(r.get("uname"));
        if (u == null) return Backend.fail("请先登录");
        List<String> followed = new ArrayList<>();
        for (JsonElement e : s.filter("follows", "uid", uidOf(u))) followed.add(Store.str(e.getAsJsonObject(), "touid"));
        List<JsonObject> videos = new ArrayList<>();
        for (JsonObject v : newest(s)) {
            if (followed.contains(Store.str(v, "uid"))) videos.add(v);
        }
        return videoPage(r, videos, uidOf(u));
    }

    // ---- comments -----------------------------------------------------------------------------

    /** A comment as VideoCommentResult.ListsBean; listscomments = its first two replies, total = all its replies. */
    private static JsonObject commentItem(Store s, JsonObject c, String viewerUid) {
        String id = text(c, "id");
        JsonObject u = s.userById(Store.str(c, "uid"));
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("uid", text(c, "uid"));
        o.addProperty("full_name", u == null ? "" : text(u, "username"));
        o.addProperty("user_nicename", u == null ? "" : text(u, "nicename"));
        o.addProperty("avatar", u == null ? "" : text(u, "avatar"));
        o.addProperty("content", text(c, "content"));
        o.addProperty("createtime", text(c, "createtime"));
        o.addProperty("score2", String.valueOf(num(c, "score")));
        o.addProperty("good", String.valueOf(s.filter("videocommentgoods", "comment_id", id).size()));
        o.addProperty("is_good", has(s, "videocommentgoods", "comment_id", id, viewerUid) ? "1" : "0");
        JsonArray replies = s.filter("videocomments", "pid", id);
        o.addProperty("total", String.valueOf(replies.size()));
        JsonArray first = new JsonArray();
        for (JsonElement e : Store.slice(replies, 1, 2)) {
            JsonObject rep = e.getAsJsonObject();
            JsonObject ru = s.userById(Store.str(rep, "uid"));
            JsonObject one = new JsonObject();
            one.addProperty("full_name", ru == null ? "" : text(ru, "nicename"));
            one.addProperty("content", text(rep, "content"));
            first.add(one);
        }
        o.add("listscomments", first);
        return o;
    }

    private static Object commentPage(Request r, JsonArray all) {
        String viewerUid = uidOf(r.store.userByName(r.get("uname")));
        int p = UserApi.p(r);
        JsonArray items = new JsonArray();
        for (JsonElement e : Store.slice(all, p, 10)) items.add(commentItem(r.store, e.getAsJsonObject(), viewerUid));
        return page(all, items, p, 10);
    }

    /** The top-level comments of a video, in the order given. */
    private static JsonArray topComments(Store s, String videoId, boolean newestFirst) {
        JsonArray out = new JsonArray();
        JsonArray all = s.filter("videocomments", "video_id", videoId);
        for (int i = 0; i < all.size(); i++) {
            JsonObject c = all.get(newestFirst ? all.size() - 1 - i : i).getAsJsonObject();
            if ("0".equals(text(c, "pid"))) out.add(c);
        }
        return out;
    }

    /** videov2/commentslists: post_id (the video), p, uname. Its comments, newest first, 10 a page. */
    static Object comments(Request r) {
        if (r.store.find("videos", "id", r.get("post_id")) == null) return Backend.fail("视频不存在");
        return commentPage(r, topComments(r.store, r.get("post_id"), true));
    }

    /** videov2/listscomments: comments_id, p, uname. The replies to that comment, oldest first. */
    static Object replies(Request r) {
        if (r.store.find("videocomments", "id", r.get("comments_id")) == null) return Backend.fail("评论不存在");
        return commentPage(r, r.store.filter("videocomments", "pid", r.get("comments_id")));
    }

    /** videov2/barrage: post_id. The danmaku: every comment on the video, oldest first, on one page. */
    static Object barrage(Request r) {
        Store s = r.store;
        if (s.find("videos", "id", r.get("post_id")) == null) return Backend.fail("视频不存在");
        JsonArray all = topComments(s, r.get("post_id"), false);
        JsonArray items = new JsonArray();
        for (JsonElement e : all) items.add(commentItem(s, e.getAsJsonObject(), null));
        return page(all, items, 1, Math.max(1, all.size()));
    }

    /**
     * videov2/commit: video_id, pid ("0" a comment on the video, else the comment replied to), type, score,
     * content, uname. The video's writer (or the replied comment's writer) gets a message.
     */
    static Object commit(Request r) {
        Store s = r.store;
        JsonObject u = s.userByName(r.get("uname"));
        if (u == null) return Backend.fail("请先登录");
        JsonObject v = s.find("videos", "id", r.get("video_id"));
        if (v == null) return Backend.fail("视频不存在");
        String content = r.get("content", "").trim();
        if (content.isEmpty()) return Backend.fail("评论内容不能为空");
        String pid = r.get("pid", "0");
        JsonObject parent = null;
        if (!"0".equals(pid)) {
            parent = s.find("videocomments", "id", pid);
            if (parent == null) return Backend.fail("评论不存在");
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", s.newId());
        c.addProperty("video_id", Store.str(v, "id"));
        c.addProperty("pid", pid);
        c.addProperty("uid", uidOf(u));
        c.addProperty("content", content);
        c.addProperty("score", r.get("score", "0"));
        c.addProperty("createtime", GameApi.now());
        s.list("videocomments").add(c);
        JsonObject to = s.userById(Store.str(parent == null ? v : parent, "uid"));
        if (to != null && !uidOf(u).equals(uidOf(to))) {
            JsonObject extras = new JsonObject();
            extras.addProperty("type", "视频");
            extras.addProperty("id", Store.str(v, "id"));
            extras.addProperty("post_id", Store.str(v, "url"));
            extras.addProperty("this", Store.str(c, "id"));
            MessageApi.notify(s, Store.str(to, "username"), u, text(v, "description"), content, extras);
        }
        return Backend.ok(parent == null ? "评论成功" : "回复成功", (JsonElement) null);
    }

    // ---- collect and likes ----------------------------------------------------------------------

    /** videov2/collect: video_id, action (1 collect, 0 undo), uname. */
    static Object collect(Request r) {
        Store s = r.store;
        JsonObject u = s.userByName(r.get("uname"));
        if (u == null) return Backend.fail("请先登录");
        JsonObject v = s.find("videos", "id", r.get("video_id"));
        if (v == null) return Backend.fail("视频不存在");
        boolean on = !"0".equals(r.get("action"));
        UserApi.setCollected(s, uidOf(u), "video", Store.str(v, "id"), on);
        return Backend.ok(on ? "收藏成功" : "已取消收藏", (JsonElement) null);
    }

    /** videov2/videogood: video_id, action, uname. One like per user ("videogoods"); the video's good count follows. */
    static Object good(Request r) {
        Store s = r.store;
        JsonObject u = s.userByName(r.get("uname"));
        if (u == null) return Backend.fail("请先登录");
        JsonObject v = s.find("videos", "id", r.get("video_id"));
        if (v == null) return Backend.fail("视频不存在");
        String id = Store.str(v, "id");
        if (has(s, "videogoods", "video_id", id, uidOf(u))) return Backend.fail("你已经赞过了");
        JsonObject g = new JsonObject();
        g.addProperty("uid", uidOf(u));
        g.addProperty("video_id", id);
        s.list("videogoods").add(g);
        v.addProperty("good", String.valueOf(num(v, "good") + 1));
        return Backend.ok("点赞成功", (JsonElement) null);
    }

    /** videov2/goodcommit: comment_id, action (1 like, 0 undo), uname. Kept in "videocommentgoods". */
    static Object commentGood(Request r) {
        Store s = r.store;
        JsonObject u = s.userByName(r.get("uname"));
        if (u == null) return Backend.fail("请先登录");
        JsonObject c = s.find("videocomments", "id", r.get("comment_id"));
        if (c == null) return Backend.fail("评论不存在");
        String id = Store.str(c, "id");
        String uid = uidOf(u);
        boolean liked = has(s, "videocommentgoods", "comment_id", id, uid);
        if ("0".equals(r.get("action"))) {
            if (!liked) return Backend.fail("还没有点赞");
            for (JsonElement e : s.filter("videocommentgoods", "comment_id", id)) {
                if (uid.equals(Store.str(e.getAsJsonObject(), "uid"))) s.list("videocommentgoods").remove(e);
            }
            return Backend.ok("已取消点赞", (JsonElement) null);
        }
        if (liked) return Backend.fail("你已经赞过了");
        JsonObject g = new JsonObject();
        g.addProperty("uid", uid);
        g.addProperty("comment_id", id);
        s.list("videocommentgoods").add(g);
        return Backend.ok("点赞成功", (JsonElement) null);
    }

    // ---- tags, my videos, delete, publish ---------------------------------------------------------

    /** videov2/tag: VideoTagResult c = [{id, tag}] (list "videotags"). */
    static Object tags(Request r) {
        return Backend.ok("", r.store.list("videotags").deepCopy());
    }

    /**
     * videov2/my: uname (whose videos), tagusername (the viewer, when another user's page), p. VideoMyResult:
     * status "1" published, statusmsg, is_good = the viewer has collected it. Others see only published ones.
     */
    static Object my(Request r) {
        Store s = r.store;
        JsonObject owner = s.userByName(r.get("uname"));
        if (owner == null) return Backend.fail("用户不存在");
        JsonObject viewer = s.userByName(r.get("tagusername", r.get("uname")));
        boolean self = viewer != null && uidOf(viewer).equals(uidOf(owner));
        JsonArray all = new JsonArray();
        JsonArray mine = s.filter("videos", "uid", uidOf(owner));
        for (int i = mine.size() - 1; i >= 0; i--) {
            if (self || published(mine.get(i).getAsJsonObject())) all.add(mine.get(i));
        }
        int p = UserApi.p(r);
        JsonArray items = new JsonArray();
        for (JsonElement e : Store.slice(all, p, 12)) {
            JsonObject v = e.getAsJsonObject();
            JsonObject o = Store.pick(v, "id", "pic", "url");
            boolean ok = published(v);
            o.addProperty("status", ok ? "1" : "0");
            o.addProperty("statusmsg", ok ? "已发布" : "审核中");
            o.addProperty("is_good", viewer != null && UserApi.isCollected(s, uidOf(viewer), "video", text(v, "id")) ? "1" : "0");
            items.add(o);
        }
        return page(all, items, p, 12);
    }

    /** Videov2/del: video_id, uname. The writer, or a user with delete_post. */
    static Object delete(Request r) {
        Store s = r.store;
        JsonObject u = s.userByName(r.get("uname"));
        if (u == null) return Backend.fail("请先登录");
        JsonObject v = s.find("videos", "id", r.get("video_id"));
        if (v == null) return Backend.fail("视频不存在");
        if (!uidOf(u).equals(Store.str(v, "uid")) && !PostApi.may(u, "delete_post")) return Backend.fail("你没有该权限");
        String id = Store.str(v, "id");
        for (JsonElement e : s.filter("videocomments", "video_id", id)) s.list("videocomments").remove(e);
        for (JsonElement e : s.filter("videogoods", "video_id", id)) s.list("videogoods").remove(e);
        for (JsonElement e : s.filter("collects", "tid", id)) {
            if ("video".equals(Store.str(e.getAsJsonObject(), "type"))) s.list("collects").remove(e);
        }
        s.list("videos").remove(v);
        return Backend.ok("删除成功", "");
    }

    /**
     * videov2/callbackupload: uname, oss_path (the OSS object key), gameid, tagid, description. Publishes the
     * uploaded object (see ossPut) as a video of uname; it then shows in videov2/my and the feed.
     */
    static Object publish(Request r) {
        Store s = r.store;
        JsonObject u = s.userByName(r.get("uname"));
        if (u == null) return Backend.fail("请先登录");
        String key = r.get("oss_path", "");
        JsonObject object = null;
        for (JsonElement e : s.list("ossobjects")) {
            String path = text(e.getAsJsonObject(), "path");
            if (!key.isEmpty() && (path.equals(key) || path.endsWith("/" + key))) object = e.getAsJsonObject();
        }
        if (object == null) return Backend.fail("视频文件不存在，请重新上传");
        JsonObject tag = s.find("videotags", "id", r.get("tagid"));
        JsonObject v = new JsonObject();
        String id = s.newId();
        v.addProperty("id", id);
        v.addProperty("uid", uidOf(u));
        v.addProperty("description", r.get("description", ""));
        v.addProperty("pic", s.root + "files/seed/video" + id + ".png");
        v.addProperty("url", text(object, "url"));
        v.addProperty("gameid", r.get("gameid", "0"));
        v.addProperty("tag", tag == null ? "" : text(tag, "tag"));
        v.addProperty("good", "0");
        v.addProperty("share", "0");
        v.addProperty("time", GameApi.now());
        v.addProperty("status", "1");
        s.list("videos").add(v);
        return Backend.ok("发布成功", (JsonElement) null);
    }

    // ---- the Aliyun stand-ins ---------------------------------------------------------------------

    /**
     * sts/sts.php: the STS reply OSSAuthCredentialsProvider reads (StatusCode 200, AccessKeyId, AccessKeySecret,
     * SecurityToken, Expiration in UTC an hour ahead). Made-up keys: the OSS stand-in does not check signatures.
     */
    static Object sts(Request r) {
        JsonObject o = new JsonObject();
        String n = r.store.newId();
        o.addProperty("StatusCode", 200);
        o.addProperty("AccessKeyId", "STS.standin" + n);
        o.addProperty("AccessKeySecret", "standin-secret-" + n);
        o.addProperty("SecurityToken", "standin-token-" + n);
        o.addProperty("Expiration", LocalDateTime.now(ZoneOffset.UTC).plusHours(1)
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'")));
        return o;
    }

    /**
     * The OSS PutObject stand-in: keeps the bytes PUT at path ("/bucket/key" as the SDK sends it for an IP
     * endpoint) as a file served under /files/up/ and remembers it in "ossobjects" {path, url} for
     * videov2/callbackupload. Returns the file's address. Call it synchronized on the store.
     */
    public static String ossPut(Store s, String path, String contentType, byte[] bytes) {
        // Unlike OSS, which answers NoSuchBucket for a bucket that does not exist, this stub never
        // checks the bucket. The first path segment is only kept as part of the stored "path".
        String p = path.startsWith("/") ? path.substring(1) : path;
        String url = s.saveFile(p.substring(p.lastIndexOf('/') + 1), contentType, bytes);
        JsonObject o = new JsonObject();
        o.addProperty("path", p);
        o.addProperty("url", url);
        // Each PUT appends a new record, even for a key that is already stored. OSS instead
        // replaces the object at that key. callbackupload picks the last record whose path
        // matches.
        s.list("ossobjects").add(o);
        return url;
    }
}
