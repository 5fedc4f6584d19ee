// Stand-in for the app's backend (the "Assassin" server, which cannot be had): the post area (a post's detail,
// views, comments and replies, posting, collect, like, owner and manager delete / lock / pin / edit, reports,
// the friend list for @, picture upload, my posts, search, and the prices of pinning a post).
package server;

import static server.Store.text;
import static server.Store.num;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

public class PostApi {

    public static void register(Backend b) {
        b.on("Commentsv2/commentsinfo", PostApi::detail);
        b.on("Commentsv2/look", PostApi::look);
        b.on("Commentsv2/listscomments", PostApi::comments);
        b.on("Commentsv2/commit", PostApi::commit);
        b.on("Commentsv2/collect", PostApi::collect);
        b.on("Commentsv2/commentsgood", PostApi::good);
        b.on("Commentsv2/del", PostApi::delete);
        b.on("Commentsv2/adminlock", PostApi::lock);
        b.on("Commentsv2/adminzhiding", PostApi::top);
        b.on("Commentsv2/editcommit", PostApi::edit);
        b.on("Commentsv2/delcomment", PostApi::ownerDeleteComment);
        b.on("Commentsv2/search", PostApi::search);
        b.on("Userexpand/report", PostApi::report);
        b.on("Userexpand/mycomments", PostApi::myPosts);
        b.on("home/hx", PostApi::friends);
        b.on("home/paytype", PostApi::topPrices);
        b.on("file/uploadtransaction", PostApi::upload);
    }

    /** The user's right ("delete_post", "edit_post", "lock_post", "sticky_post") is "1". */
    static boolean may(JsonObject u, String right) {
        return u != null && "1".equals(Store.str(u, right));
    }

    private static boolean isOwner(JsonObject u, JsonObject thing) {
        return u != null && Store.str(u, "id").equals(Store.str(thing, "uid"));
    }

    /** A post's pictures as PostDetailResult reads them: url with the pixel size (known for uploads, else 16x16). */
    private static JsonArray pics(Store s, JsonObject post) {
        JsonArray out = new JsonArray();
        JsonElement pic = post.get("pic");
        if (pic == null || !pic.isJsonArray()) return out;
        for (JsonElement p : pic.getAsJsonArray()) {
            String url = p.isJsonObject() ? Store.str(p.getAsJsonObject(), "url") : p.getAsString();
            JsonObject size = s.find("uploads", "url", url);
            JsonObject one = new JsonObject();
            one.addProperty("url", url);
            one.addProperty("width", size == null ? 16 : num(size, "width"));
            one.addProperty("height", size == null ? 16 : num(size, "height"));
            out.add(one);
        }
        return out;
    }

    /** The "urls" parameter (the upload's comma-separated addresses) as a post's pic list. */
    private static JsonArray picList(String urls) {
        JsonArray out = new JsonArray();
        if (urls == null) return out;
        for (String url : urls.split(",")) {
            if (url.trim().isEmpty()) continue;
            JsonObject one = new JsonObject();
            one.addProperty("url", url.trim());
            out.add(one);
        }
        return out;
    }

    private static boolean liked(Store s, String uid, String postId) {
        for (JsonElement e : s.filter("postgoods", "post_id", postId)) {
            if (uid != null && uid.equals(Store.str(e.getAsJsonObject(), "uid"))) return true;
        }
        return false;
    }

    /** A comment or reply as a PostList2Result (or the older PostListResult) item, without pictures; total = its replies, lou = its floor. */
    private static JsonObject commentItem(Store s, JsonObject c) {
        JsonObject u = s.userById(Store.str(c, "uid"));
        JsonObject post = s.find("posts", "id", Store.str(c, "post_id"));
        JsonObject o = new JsonObject();
        o.addProperty("id", text(c, "id"));
        o.addProperty("uid", text(c, "uid"));
        o.addProperty("comments_id", text(c, "post_id"));
        o.addProperty("full_name", u == null ? "" : text(u, "username"));
        o.addProperty("user_nicename", u == null ? "" : text(u, "nicename"));
        o.addProperty("avatar", u == null ? "" : text(u, "avatar"));
        o.addProperty("adminpic", u == null ? "" : text(u, "pic"));
        o.addProperty("grouptitle", u == null ? "" : text(u, "grouptitle"));
        o.addProperty("color", u == null ? "" : text(u, "color"));
        o.addProperty("title", "");
        o.addProperty("title2", "");
        o.addProperty("content", text(c, "content"));
        o.addProperty("createtime", text(c, "createtime"));
        o.addProperty("topicid", post == null ? "" : text(post, "topicid"));
        o.addProperty("top", "0");
        o.addProperty("lou", text(c, "lou"));
        o.addProperty("good", "0");
        o.addProperty("newgood", "0");
        o.addProperty("is_good", "0");
        o.addProperty("look", "0");
        o.addProperty("share", "0");
        o.addProperty("total", String.valueOf(s.filter("postcomments", "pid", Store.str(c, "id")).size()));
        return o;
    }

    /** A PostList2Result page: nowpage (number), totalpage (digits), lists. */
    private static JsonObject listPage(JsonArray all, JsonArray items, int p, int size) {
        JsonObject c = new JsonObject();
        c.addProperty("nowpage", p);
        c.addProperty("totalpage", String.valueOf(Store.totalPages(all, size)));
        c.add("lists", items);
        return Backend.ok("", c);
    }

    private static Object postPage(Request r, List<JsonObject> posts, String viewerUid) {
        JsonArray all = new JsonArray();
        for (JsonObject p : posts) all.add(p);
        int p = UserApi.p(r);
        JsonArray items = new JsonArray();
        for (JsonElement e : Store.slice(all, p, 10)) items.add(HomePagesApi.postItem(r.store, e.getAsJsonObject(), viewerUid));
        return listPage(all, items, p, 10);
    }

    // ---- a post -------------------------------------------------------------------------------

    /** Commentsv2/commentsinfo: uname, comments_id. PostDetailResult; a = "-1001" when the post is gone. */
    static Object detail(Request r) {
        Store s = r.store;
        JsonObject post = s.find("posts", "id", r.get("comments_id"));
        if (post == null) {
            JsonObject o = Backend.fail("该帖子已被删除");
            o.addProperty("a", "-1001");
            return o;
        }
        JsonObject viewer = s.userByName(r.get("uname"));
        String viewerUid = viewer == null ? null : Store.str(viewer, "id");
        String id = Store.str(post, "id");
        JsonObject c = HomePagesApi.postItem(s, post, viewerUid);
        c.add("pic", pics(s, post));
        c.addProperty("is_collect", viewerUid != null && UserApi.isCollected(s, viewerUid, "post", id) ? "1" : "0");
        c.addProperty("lock", "1".equals(Store.str(post, "lock")) ? "1" : "0");
        JsonArray goods = new JsonArray();
        JsonArray likes = s.filter("postgoods", "post_id", id);
        for (int i = likes.size() - 1; i >= 0; i--) {
            JsonObject u = s.userById(Store.str(likes.get(i).getAsJsonObject(), "uid"));
            if (u == null) continue;
            JsonObject g = new JsonObject();
            g.addProperty("user_id", text(u, "id"));
            g.addProperty("username", text(u, "username"));
            g.addProperty("avatar", text(u, "avatar"));
            goods.add(g);
        }
        c.add("good_lists", goods);
        return Backend.ok("", c);
    }

    /** Commentsv2/look: username, id. One more view; c = the new view count. */
    static Object look(Request r) {
        JsonObject post = r.store.find("posts", "id", r.get("id"));
        if (post == null) return Backend.fail("帖子不存在");
        post.addProperty("look", String.valueOf(num(post, "look") + 1));
        return Backend.ok("", text(post, "look"));
    }

    /**
     * Commentsv2/listscomments: uname, comments_id, p. comments_id a post: its comments by floor; a comment: its
     * replies, oldest first. PostList2Result, 10 a page.
     */
    static Object comments(Request r) {
        Store s = r.store;
        String id = r.get("comments_id", "");
        if (s.find("posts", "id", id) == null && s.find("postcomments", "id", id) == null) {
            return Backend.fail("帖子不存在");
        }
        JsonArray all = s.filter("postcomments", "pid", id);
        int p = UserApi.p(r);
        JsonArray items = new JsonArray();
        for (JsonElement e : Store.slice(all, p, 10)) items.add(commentItem(s, e.getAsJsonObject()));
        return listPage(all, items, p, 10);
    }

    private static void notifyAt(Store s, JsonObject from, JsonObject post, String at) {
        if (at == null || at.isEmpty()) return;
        for (String name : at.split(",")) {
            JsonObject to = s.userByName(name.trim());
            if (to == null || Store.str(to, "id").equals(Store.str(from, "id"))) continue;
            MessageApi.notify(s, Store.str(to, "username"), from, text(post, "title"),
                    text(from, "nicename") + "@了你：" + text(post, "content"), postExtras(post, Store.str(post, "id")));
        }
    }

    private static JsonObject postExtras(JsonObject post, String commentId) {
        JsonObject extras = new JsonObject();
        extras.addProperty("type", "tiezi");
        extras.addProperty("id", Store.str(post, "id"));
        extras.addProperty("post_id", Store.str(post, "id"));
        extras.addProperty("this", commentId);
        return extras;
    }

    /** The @friends as NetWork sends them: "at[0]", "at[1]"... (or one "at[]" / "at"), comma-separated. */
    private static String at(Request r) {
        StringBuilder out = new StringBuilder(r.get("at[]", r.get("at", "")));
        for (int i = 0; r.get("at[" + i + "]") != null; i++) {
            if (out.length() > 0) out.append(',');
            out.append(r.get("at[" + i + "]"));
        }
        return out.toString();
    }

    /**
     * Commentsv2/commit: uname, content, pid, urls, topicid (+ title, at[] for a new post). pid "0" / empty: a new
     * post (with topic, pictures and @friends); pid a post: a comment on it; pid a comment: a reply to it.
     */
    static Object commit(Request r) {
        Store s = r.store;
        JsonObject u = s.userByName(r.get("uname"));
        if (u == null) return Backend.fail("请先登录");
        String content = r.get("content", "").trim();
        if (content.isEmpty()) return Backend.fail("内容不能为空");
        String uid = Store.str(u, "id");
        String pid = r.get("pid", "0");
        if ("0".equals(pid)) {
            String title = r.get("title", "").trim();
            if (title.isEmpty()) return Backend.fail("标题不能为空");
            JsonObject post = new JsonObject();
            post.addProperty("id", s.newId());
            post.addProperty("uid", uid);
            post.addProperty("topicid", r.get("topicid", "0"));
            post.addProperty("title", title);
            post.addProperty("content", content);
            post.addProperty("createtime", GameApi.now());
            post.addProperty("good", "0");
            post.addProperty("look", "0");
            post.addProperty("top", "0");
            post.addProperty("lock", "0");
            post.add("pic", picList(r.get("urls")));
            s.list("posts").add(post);
            notifyAt(s, u, post, at(r));
            return Backend.ok("发布成功", (JsonElement) null);
        }
        JsonObject post = s.find("posts", "id", pid);
        JsonObject parent = post == null ? s.find("postcomments", "id", pid) : null;
        if (post == null && parent == null) return Backend.fail("帖子不存在或已被删除");
        if (post == null) post = s.find("posts", "id", Store.str(parent, "post_id"));
        if (post == null) return Backend.fail("帖子不存在或已被删除");
        if ("1".equals(Store.str(post, "lock"))) return Backend.fail("该帖子已被锁定，无法回复");
        JsonObject c = new JsonObject();
        c.addProperty("id", s.newId());
        c.addProperty("post_id", Store.str(post, "id"));
        c.addProperty("pid", pid);
        c.addProperty("uid", uid);
        c.addProperty("content", content);
        c.addProperty("createtime", GameApi.now());
        c.addProperty("lou", String.valueOf(s.filter("postcomments", "pid", pid).size() + 1));
        s.list("postcomments").add(c);
        JsonObject to = s.userById(Store.str(parent == null ? post : parent, "uid"));
        if (to != null && !uid.equals(Store.str(to, "id"))) {
            MessageApi.notify(s, Store.str(to, "username"), u, text(post, "title"), content, postExtras(post, Store.str(c, "id")));
        }
        return Backend.ok(parent == null ? "评论成功" : "回复成功", (JsonElement) null);
    }

    /** Commentsv2/collect: uname, action (1 collect, 0 undo), comment_id (the post). */
    static Object collect(Request r) {
        Store s = r.store;
        JsonObject u = s.userByName(r.get("uname"));
        if (u == null) return Backend.fail("请先登录");
        JsonObject post = s.find("posts", "id", r.get("comment_id"));
        if (post == null) return Backend.fail("帖子不存在");
        boolean on = !"0".equals(r.get("action"));
        UserApi.setCollected(s, Store.str(u, "id"), "post", Store.str(post, "id"), on);
        return Backend.ok(on ? "收藏成功" : "已取消收藏", (JsonElement) null);
    }

    /** Commentsv2/commentsgood: uname, comment_id (the post), action. Likes the post, or takes a like back. */
    static Object good(Request r) {
        Store s = r.store;
        JsonObject u = s.userByName(r.get("uname"));
        if (u == null) return Backend.fail("请先登录");
        JsonObject post = s.find("posts", "id", r.get("comment_id"));
        if (post == null) return Backend.fail("帖子不存在");
        String uid = Store.str(u, "id");
        String id = Store.str(post, "id");
        if (liked(s, uid, id)) {
            for (JsonElement e : s.filter("postgoods", "post_id", id)) {
                if (uid.equals(Store.str(e.getAsJsonObject(), "uid"))) s.list("postgoods").remove(e);
            }
            post.addProperty("good", String.valueOf(Math.max(0, num(post, "good") - 1)));
            return Backend.ok("已取消点赞", (JsonElement) null);
        }
        JsonObject g = new JsonObject();
        g.addProperty("uid", uid);
        g.addProperty("post_id", id);
        s.list("postgoods").add(g);
        post.addProperty("good", String.valueOf(num(post, "good") + 1));
        return Backend.ok("点赞成功", (JsonElement) null);
    }

    // ---- delete, lock, pin, edit ----------------------------------------------------------------

    private static void removeComment(Store s, JsonObject c) {
        for (JsonElement e : s.filter("postcomments", "pid", Store.str(c, "id"))) removeComment(s, e.getAsJsonObject());
        s.list("postcomments").remove(c);
    }

    private static void removePost(Store s, JsonObject post) {
        String id = Store.str(post, "id");
        for (JsonElement e : s.filter("postcomments", "post_id", id)) s.list("postcomments").remove(e);
        for (JsonElement e : s.filter("postgoods", "post_id", id)) s.list("postgoods").remove(e);
        for (JsonElement e : s.filter("collects", "tid", id)) {
            if ("post".equals(Store.str(e.getAsJsonObject(), "type"))) s.list("collects").remove(e);
        }
        s.list("posts").remove(post);
    }

    /**
     * Commentsv2/del: uname, comments_id (a post or a comment), action (a manager's reason). The writer may delete
     * their own; a user with delete_post may delete any.
     */
    static Object delete(Request r) {
        Store s = r.store;
        JsonObject u = s.userByName(r.get("uname"));
        if (u == null) return Backend.fail("请先登录");
        String id = r.get("comments_id", "");
        JsonObject post = s.find("posts", "id", id);
        JsonObject c = post == null ? s.find("postcomments", "id", id) : null;
        if (post == null && c == null) return Backend.fail("内容不存在或已被删除");
        JsonObject thing = post != null ? post : c;
        if (!isOwner(u, thing) && !may(u, "delete_post")) return Backend.fail("你没有该权限");
        if (post != null) {
            removePost(s, post);
        } else {
            removeComment(s, c);
        }
        return Backend.ok("删除成功", (JsonElement) null);
    }

    /** Commentsv2/delcomment: uname, comments_id. The post's writer deletes a comment on it (or the comment's writer / a manager). */
    static Object ownerDeleteComment(Request r) {
        Store s = r.store;
        JsonObject u = s.userByName(r.get("uname"));
        if (u == null) return Backend.fail("请先登录");
        JsonObject c = s.find("postcomments", "id", r.get("comments_id"));
        if (c == null) return Backend.fail("评论不存在或已被删除");
        JsonObject post = s.find("posts", "id", Store.str(c, "post_id"));
        if (!isOwner(u, c) && !(post != null && isOwner(u, post)) && !may(u, "delete_post")) {
            return Backend.fail("你没有该权限");
        }
        removeComment(s, c);
        return Backend.ok("删除成功", "");
    }

    /** Commentsv2/adminlock: id, isdo (1 lock, 0 unlock), action (reason), uname. Needs lock_post. */
    static Object lock(Request r) {
        Store s = r.store;
        JsonObject u = s.userByName(r.get("uname"));
        if (!may(u, "lock_post")) return Backend.fail("你没有该权限");
        JsonObject post = s.find("posts", "id", r.get("id"));
        if (post == null) return Backend.fail("帖子不存在");
        boolean on = "1".equals(r.get("isdo"));
        post.addProperty("lock", on ? "1" : "0");
        return Backend.ok(on ? "锁定成功" : "已解除锁定", on ? "1" : "0");
    }

    /** Commentsv2/adminzhiding: id, isdo (1 pin, 0 unpin), uname. Needs sticky_post. */
    static Object top(Request r) {
        Store s = r.store;
        JsonObject u = s.userByName(r.get("uname"));
        if (!may(u, "sticky_post")) return Backend.fail("你没有该权限");
        JsonObject post = s.find("posts", "id", r.get("id"));
        if (post == null) return Backend.fail("帖子不存在");
        boolean on = "1".equals(r.get("isdo"));
        post.addProperty("top", on ? "1" : "0");
        return Backend.ok(on ? "置顶成功" : "已取消置顶", on ? "1" : "0");
    }

    /** Commentsv2/editcommit: uname, id, title, content, urls, topicid, at[]. The writer or a user with edit_post. */
    static Object edit(Request r) {
        Store s = r.store;
        JsonObject u = s.userByName(r.get("uname"));
        if (u == null) return Backend.fail("请先登录");
        JsonObject post = s.find("posts", "id", r.get("id"));
        if (post == null) return Backend.fail("帖子不存在");
        if (!isOwner(u, post) && !may(u, "edit_post")) return Backend.fail("你没有该权限");
        String title = r.get("title", "").trim();
        String content = r.get("content", "").trim();
        if (title.isEmpty() || content.isEmpty()) return Backend.fail("标题和内容不能为空");
        post.addProperty("title", title);
        post.addProperty("content", content);
        post.addProperty("topicid", r.get("topicid", Store.str(post, "topicid")));
        post.add("pic", picList(r.get("urls")));
        notifyAt(s, u, post, at(r));
        return Backend.ok("修改成功", (JsonElement) null);
    }

    // ---- reports, lists, friends, prices, upload ---------------------------------------------------

    /** Userexpand/report: id (post or comment), remark (the reason), uname. Kept in "postreports". */
    static Object report(Request r) {
        Store s = r.store;
        JsonObject u = s.userByName(r.get("uname"));
        if (u == null) return Backend.fail("请先登录");
        String id = r.get("id", "");
        if (s.find("posts", "id", id) == null && s.find("postcomments", "id", id) == null) {
            return Backend.fail("内容不存在或已被删除");
        }
        JsonObject rep = new JsonObject();
        rep.addProperty("id", s.newId());
        rep.addProperty("uid", Store.str(u, "id"));
        rep.addProperty("tid", id);
        rep.addProperty("remark", r.get("remark", ""));
        rep.addProperty("time", GameApi.now());
        s.list("postreports").add(rep);
        return Backend.ok("举报成功，我们会尽快处理", (JsonElement) null);
    }

    private static List<JsonObject> newestFirst(List<JsonObject> posts) {
        posts.sort(Comparator.comparing((JsonObject p) -> text(p, "createtime")).reversed());
        return posts;
    }

    /** Userexpand/mycomments: uname (whose posts), p. PostList2Result, newest first. */
    static Object myPosts(Request r) {
        Store s = r.store;
        JsonObject u = s.userByName(r.get("uname"));
        if (u == null) return Backend.fail("用户不存在");
        List<JsonObject> posts = new ArrayList<>();
        for (JsonElement e : s.filter("posts", "uid", Store.str(u, "id"))) posts.add(e.getAsJsonObject());
        return postPage(r, newestFirst(posts), Store.str(u, "id"));
    }

    /** Commentsv2/ search: uname, p, topicid, search. Posts whose title or content holds the words. */
    static Object search(Request r) {
        Store s = r.store;
        String words = r.get("search", "").trim();
        String topic = r.get("topicid", "");
        JsonObject viewer = s.userByName(r.get("uname"));
        List<JsonObject> posts = new ArrayList<>();
        for (JsonElement e : s.list("posts")) {
            JsonObject p = e.getAsJsonObject();
            if (!topic.isEmpty() && !"0".equals(topic) && !topic.equals(Store.str(p, "topicid"))) continue;
            if (words.isEmpty() || text(p, "title").contains(words) || text(p, "content").contains(words)) posts.add(p);
        }
        return postPage(r, newestFirst(posts), viewer == null ? null : Store.str(viewer, "id"));
    }

    /** home/hx: username. A top-level list of FriendResult: the users one follows and one's fans. */
    static Object friends(Request r) {
        Store s = r.store;
        JsonObject u = s.userByName(r.get("username"));
        JsonArray out = new JsonArray();
        if (u == null) return out;
        String id = Store.str(u, "id");
        List<String> seen = new ArrayList<>();
        for (JsonElement e : s.list("follows")) {
            JsonObject f = e.getAsJsonObject();
            String other = id.equals(Store.str(f, "uid")) ? Store.str(f, "touid")
                    : id.equals(Store.str(f, "touid")) ? Store.str(f, "uid") : null;
            JsonObject o = s.userById(other);
            if (o == null || seen.contains(other)) continue;
            seen.add(other);
            JsonObject fr = new JsonObject();
            fr.addProperty("username", text(o, "username"));
            fr.addProperty("username2", text(o, "nicename"));
            fr.addProperty("pic", text(o, "avatar"));
            out.add(fr);
        }
        return out;
    }

    /** home/paytype: username. PostTopPriceBean c = [{day, amount}] (list "topprices"). */
    static Object topPrices(Request r) {
        return Backend.ok("", r.store.list("topprices").deepCopy());
    }

    /**
     * file/uploadtransaction (multipart): uid, personal_image[] files. c = the addresses of the saved pictures,
     * comma-separated (sent back as "urls" with the post); each picture's size is kept in "uploads".
     */
    static Object upload(Request r) {
        Store s = r.store;
        if (s.userById(r.get("uid")) == null) return Backend.fail("请先登录");
        if (r.files.isEmpty()) return Backend.fail("请选择图片");
        StringBuilder urls = new StringBuilder();
        for (Request.Upload f : r.files) {
            String url = s.saveFile(f.filename, f.contentType, f.bytes);
            JsonObject size = new JsonObject();
            size.addProperty("url", url);
            int w = 16, h = 16;
            try {
                BufferedImage img = ImageIO.read(new ByteArrayInputStream(f.bytes));
                if (img != null) {
                    w = img.getWidth();
                    h = img.getHeight();
                }
            } catch (Exception e) {
                // not a picture ImageIO reads: keep the small default size
            }
            size.addProperty("width", w);
            size.addProperty("height", h);
            s.list("uploads").add(size);
            if (urls.length() > 0) urls.append(',');
            urls.append(url);
        }
        return Backend.ok("上传成功", urls.toString());
    }
}
