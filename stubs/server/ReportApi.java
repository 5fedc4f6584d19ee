// Stand-in for the app's backend (the "Assassin" server, which cannot be had): cheat reports and bans (the ban
// list, my reports, sending a report with photos, looking up a role's bans) and the two web pages that
// CheatSumActivity opens (小黑屋 and the rules).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class ReportApi {

    public static void register(Backend b) {
        b.on("Reportrole/index", ReportApi::bans);
        b.on("Reportrole/mylogo", ReportApi::myReports);
        b.on("Reportrole/add_report", ReportApi::add);
        b.on("Reportrole/disablerolenew", ReportApi::latestBan);
        b.on("Reportrole/disablerole", ReportApi::banHistory);
        b.on("Reportrole/prison", ReportApi::prison);
        b.on("Reportrole/rule", ReportApi::rule);
    }

    /** All bans, newest first. */
    private static JsonArray newestBans(Store s) {
        JsonArray out = new JsonArray();
        JsonArray all = s.list("bans");
        for (int i = all.size() - 1; i >= 0; i--) out.add(all.get(i));
        return out;
    }

    /** Reportrole/index: uname, pagecode. ComplaintRecord: the bans given (gamename, server, role, disabletime, admincontent). */
    static Object bans(Request r) {
        JsonArray all = new JsonArray();
        for (JsonElement e : newestBans(r.store)) {
            all.add(Store.pick(e.getAsJsonObject(), "gamename", "server", "role", "disabletime", "admincontent"));
        }
        return Backend.ok("", Store.page(all, r.page(), 10));
    }

    /** Reportrole/mylogo: uname, pagecode. ComplaintRecord: my reports, newest first; disabletime = when sent, admincontent = the outcome ("" while pending). */
    static Object myReports(Request r) {
        Store s = r.store;
        JsonObject u = s.userByName(r.get("uname"));
        if (u == null) return Backend.fail("请先登录");
        JsonArray mine = s.filter("reports", "uid", Store.str(u, "id"));
        JsonArray all = new JsonArray();
        for (int i = mine.size() - 1; i >= 0; i--) {
            JsonObject rep = mine.get(i).getAsJsonObject();
            JsonObject o = Store.pick(rep, "gamename", "server", "role", "admincontent");
            o.addProperty("disabletime", Store.str(rep, "time"));
            all.add(o);
        }
        return Backend.ok("", Store.page(all, r.page(), 10));
    }

    /** Reportrole/add_report (multipart): gamename, server, type, role, content, uname, up to 3 files "personal_image[]". */
    static Object add(Request r) {
        Store s = r.store;
        JsonObject u = s.userByName(r.get("uname"));
        if (u == null) return Backend.fail("请先登录");
        String[] need = {"gamename", "server", "role", "content"};
        String[] what = {"游戏版本", "游戏分区", "角色名", "内容描述"};
        for (int i = 0; i < need.length; i++) {
            if (r.get(need[i], "").trim().isEmpty()) return Backend.fail("请输入" + what[i]);
        }
        if (r.files.size() > 3) return Backend.fail("最多上传3张图片");
        JsonArray pics = new JsonArray();
        for (Request.Upload f : r.files) {
            if (f.bytes.length > 0) pics.add(s.saveFile(f.filename, f.contentType, f.bytes));
        }
        JsonObject rep = new JsonObject();
        rep.addProperty("id", s.newId());
        rep.addProperty("uid", Store.str(u, "id"));
        rep.addProperty("gamename", r.get("gamename").trim());
        rep.addProperty("server", r.get("server").trim());
        rep.addProperty("type", r.get("type", ""));
        rep.addProperty("role", r.get("role").trim());
        rep.addProperty("content", r.get("content").trim());
        rep.add("pics", pics);
        rep.addProperty("time", GameApi.now());
        rep.addProperty("admincontent", "");
        s.list("reports").add(rep);
        return Backend.ok("举报成功，请等待审核", (JsonElement) null);
    }

    /** The bans of role (and of gamename, when given), newest first. */
    private static JsonArray bansOf(Request r) {
        String game = r.get("gamename", "").trim();
        String role = r.get("role", "").trim();
        JsonArray out = new JsonArray();
        for (JsonElement e : newestBans(r.store)) {
            JsonObject b = e.getAsJsonObject();
            if (!role.isEmpty() && role.equals(Store.str(b, "role"))
                    && (game.isEmpty() || game.equals(Store.str(b, "gamename")))) {
                out.add(Store.pick(b, "role", "disabletime", "admintime", "admincontent"));
            }
        }
        return out;
    }

    /** Reportrole/disablerolenew: gamename, role. LookBanResult c = the latest ban; no ban: a "0" and no c ("暂无数据"). */
    static Object latestBan(Request r) {
        JsonArray bans = bansOf(r);
        if (bans.size() == 0) return Backend.fail("该角色暂无封禁记录");
        return Backend.ok("", bans.get(0));
    }

    /** Reportrole/disablerole: gamename, role, pagecode. LookBanHistoryResult: the role's bans; no ban: a "0" and no c. */
    static Object banHistory(Request r) {
        JsonArray bans = bansOf(r);
        if (bans.size() == 0) return Backend.fail("该角色暂无封禁记录");
        return Backend.ok("", Store.page(bans, r.page(), 10));
    }

    private static String esc(String t) {
        return t == null ? "" : t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Reportrole/prison: uname. An HTML page (小黑屋) listing the bans. */
    static Object prison(Request r) {
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>小黑屋</title></head><body>");
        h.append("<h3>小黑屋</h3><table border=\"1\"><tr><th>游戏</th><th>区服</th><th>角色</th><th>封禁时长</th><th>原因</th><th>时间</th></tr>");
        for (JsonElement e : newestBans(r.store)) {
            JsonObject b = e.getAsJsonObject();
            h.append("<tr><td>").append(esc(Store.str(b, "gamename"))).append("</td><td>").append(esc(Store.str(b, "server")))
                    .append("</td><td>").append(esc(Store.str(b, "role"))).append("</td><td>").append(esc(Store.str(b, "disabletime")))
                    .append("</td><td>").append(esc(Store.str(b, "admincontent"))).append("</td><td>").append(esc(Store.str(b, "admintime")))
                    .append("</td></tr>");
        }
        return h.append("</table></body></html>").toString();
    }

    /** Reportrole/rule: an HTML page with the reporting rules. */
    static Object rule(Request r) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>举报规则</title></head><body>"
                + "<h3>举报规则</h3><ol><li>请如实填写游戏版本、区服和角色名。</li>"
                + "<li>请上传能证明违规行为的截图，最多3张。</li>"
                + "<li>举报经核实后，违规角色将被封禁并在小黑屋公示。</li>"
                + "<li>恶意举报将被处罚。</li></ol></body></html>";
    }
}
