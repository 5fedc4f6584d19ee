// Stand-in for the app's backend (the "Assassin" server, which cannot be had): the account area
// (SMS codes, register, login, password, nickname, phone binding, real-name check, avatar, user info).
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class AccountApi {

    public static void register(Backend b) {
        b.on("user/yzm", AccountApi::yzm);
        b.on("user/register", AccountApi::registerPhone);
        b.on("user/GeneralReg", AccountApi::registerNormal);
        b.on("user2/login", AccountApi::login);
        b.on("user/forgetPassword", AccountApi::forgetPassword);
        b.on("user/setName", AccountApi::setName);
        b.on("user/setPass", AccountApi::setPass);
        b.on("user/phoneBangState", AccountApi::phoneBangState);
        b.on("user/phoneBinding", AccountApi::phoneBinding);
        b.on("user/jieBinding", AccountApi::jieBinding);
        b.on("user/is_check", AccountApi::isCheck);
        b.on("user/idcheck", AccountApi::idCheck);
        b.on("user/get_money", AccountApi::getMoney);
        b.on("file/uploadavart", AccountApi::uploadAvatar);
        b.on("Userexpand/my", AccountApi::my);
    }

    /** What a login or registration gives back about the user (LoginResult.c). */
    static JsonObject userInfo(JsonObject u) {
        return Store.pick(u, "id", "username", "nicename", "avatar", "phone",
                "delete_post", "sticky_post", "lock_post", "edit_post", "usertype");
    }

    private static JsonObject newUser(Store s, String username, String phone, String password, String nicename) {
        JsonObject u = new JsonObject();
        u.addProperty("id", s.newId());
        u.addProperty("username", username);
        u.addProperty("phone", phone);
        u.addProperty("password", password);
        u.addProperty("nicename", nicename == null || nicename.isEmpty() ? username : nicename);
        u.addProperty("avatar", "");
        u.addProperty("realname", "");
        u.addProperty("id_card", "");
        u.addProperty("ptb", "0");
        u.addProperty("delete_post", "0");
        u.addProperty("sticky_post", "0");
        u.addProperty("lock_post", "0");
        u.addProperty("edit_post", "0");
        u.addProperty("usertype", "0");
        u.addProperty("rz", "0");
        u.addProperty("pic", "");
        u.addProperty("grouptitle", "");
        u.addProperty("color", "");
        s.list("users").add(u);
        return u;
    }

    private static boolean isPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    /** user/yzm: val (phone) + type "4" register, "5" reset, "1" bind; or uid + type "7" (unbind, to the bound phone). */
    static Object yzm(Request r) {
        Store s = r.store;
        String type = r.get("type", "");
        String phone;
        if ("7".equals(type)) {
            JsonObject u = s.userById(r.get("uid"));
            if (u == null) return Backend.fail("请先登录");
            phone = Store.str(u, "phone");
            if (phone == null || phone.isEmpty()) return Backend.fail("未绑定手机号");
        } else {
            phone = r.get("val", "");
            if (!isPhone(phone)) return Backend.fail("手机号格式错误");
            switch (type) {
                case "4":
                    if (s.userByName(phone) != null) return Backend.fail("该手机号已注册");
                    break;
                case "5":
                    if (s.find("users", "phone", phone) == null) return Backend.fail("该手机号未注册");
                    break;
                case "1":
                    if (s.find("users", "phone", phone) != null) return Backend.fail("该手机号已被绑定");
                    break;
                default:
                    return Backend.fail("验证码类型错误");
            }
        }
        s.sendCode(phone, type);
        return Backend.ok("验证码已发送", (JsonElement) null);
    }

    /** user/register: phone, password, nicename, yzm (the type-4 code). Read as YzmResult (a, b). */
    static Object registerPhone(Request r) {
        Store s = r.store;
        String phone = r.get("phone", "");
        String password = r.get("password", "");
        if (!isPhone(phone)) return Backend.fail("手机号格式错误");
        if (s.userByName(phone) != null) return Backend.fail("该手机号已注册");
        if (password.length() < 6) return Backend.fail("密码至少为6位数");
        if (!s.useCode(phone, "4", r.get("yzm"))) return Backend.fail("验证码错误");
        newUser(s, phone, phone, password, r.get("nicename"));
        return Backend.ok("注册成功", (JsonElement) null);
    }

    /** user/GeneralReg: user_login, password, nicename. RegisterResult: c = the new user's id. */
    static Object registerNormal(Request r) {
        Store s = r.store;
        String name = r.get("user_login", "");
        String password = r.get("password", "");
        if (!name.matches("[A-Za-z0-9]{6,12}")) return Backend.fail("账号只能由6到12位英文或数字组成");
        if (!password.matches("[A-Za-z0-9]{6,12}")) return Backend.fail("密码只能由6到12位英文或数字组成");
        if (s.userByName(name) != null) return Backend.fail("该账号已存在");
        JsonObject u = newUser(s, name, "", password, r.get("nicename"));
        return Backend.ok("注册成功", Store.str(u, "id"));
    }

    /** user2/login: username (login name or phone), password. */
    static Object login(Request r) {
        JsonObject u = r.store.userByName(r.get("username"));
        if (u == null) return Backend.fail("账号不存在");
        if (!Store.str(u, "password").equals(r.get("password"))) return Backend.fail("密码错误");
        return Backend.ok("登录成功", userInfo(u));
    }

    /** user/forgetPassword: phone, password, repassword, yzm (the type-5 code). */
    static Object forgetPassword(Request r) {
        Store s = r.store;
        JsonObject u = s.find("users", "phone", r.get("phone"));
        if (u == null) return Backend.fail("该手机号未注册");
        String password = r.get("password", "");
        if (password.length() < 6) return Backend.fail("密码至少为6位数");
        if (!password.equals(r.get("repassword"))) return Backend.fail("两次密码不一致");
        if (!s.useCode(r.get("phone"), "5", r.get("yzm"))) return Backend.fail("验证码错误");
        u.addProperty("password", password);
        return Backend.ok("密码重置成功", (JsonElement) null);
    }

    /** user/setName: uid, name. */
    static Object setName(Request r) {
        JsonObject u = r.store.userById(r.get("uid"));
        if (u == null) return Backend.fail("请先登录");
        String name = r.get("name", "").trim();
        if (name.isEmpty()) return Backend.fail("昵称不能为空");
        u.addProperty("nicename", name);
        return Backend.ok("修改成功", (JsonElement) null);
    }

    /** user/setPass: uid, oldPass, newPass. */
    static Object setPass(Request r) {
        JsonObject u = r.store.userById(r.get("uid"));
        if (u == null) return Backend.fail("请先登录");
        if (!Store.str(u, "password").equals(r.get("oldPass"))) return Backend.fail("原密码错误");
        String password = r.get("newPass", "");
        if (password.length() < 6) return Backend.fail("密码至少为6位数");
        u.addProperty("password", password);
        return Backend.ok("修改成功", (JsonElement) null);
    }

    /** user/phoneBangState: uid. c: state (1 bound), phoneNumber, check (1 real-name checked). "a":"-1" for no such user. */
    static Object phoneBangState(Request r) {
        JsonObject u = r.store.userById(r.get("uid"));
        if (u == null) {
            JsonObject o = Backend.fail("用户不存在");
            o.addProperty("a", "-1");
            return o;
        }
        String phone = Store.str(u, "phone");
        boolean bound = phone != null && !phone.isEmpty();
        String realname = Store.str(u, "realname");
        JsonObject c = new JsonObject();
        c.addProperty("state", bound ? 1 : 0);
        c.addProperty("phoneNumber", bound ? phone : "");
        c.addProperty("check", realname != null && !realname.isEmpty() ? 1 : 0);
        return Backend.ok("", c);
    }

    /** user/phoneBinding: uid, phone, yzm (the type-1 code). */
    static Object phoneBinding(Request r) {
        Store s = r.store;
        JsonObject u = s.userById(r.get("uid"));
        if (u == null) return Backend.fail("请先登录");
        String phone = r.get("phone", "");
        if (!isPhone(phone)) return Backend.fail("手机号格式错误");
        if (s.find("users", "phone", phone) != null) return Backend.fail("该手机号已被绑定");
        if (!s.useCode(phone, "1", r.get("yzm"))) return Backend.fail("验证码错误");
        u.addProperty("phone", phone);
        return Backend.ok("绑定成功", (JsonElement) null);
    }

    /** user/jieBinding: uid, yzm (the type-7 code sent to the bound phone). */
    static Object jieBinding(Request r) {
        JsonObject u = r.store.userById(r.get("uid"));
        if (u == null) return Backend.fail("请先登录");
        String phone = Store.str(u, "phone");
        if (phone == null || phone.isEmpty()) return Backend.fail("未绑定手机号");
        if (!r.store.useCode(phone, "7", r.get("yzm"))) return Backend.fail("验证码错误");
        u.addProperty("phone", "");
        return Backend.ok("解绑成功", (JsonElement) null);
    }

    /** user/is_check: uid. c: realname, id_card when checked. */
    static Object isCheck(Request r) {
        JsonObject u = r.store.userById(r.get("uid"));
        if (u == null) return Backend.fail("请先登录");
        String realname = Store.str(u, "realname");
        if (realname == null || realname.isEmpty()) return Backend.fail("未认证");
        return Backend.ok("已认证", Store.pick(u, "realname", "id_card"));
    }

    /** user/idcheck: i (uid), id (ID card number), r (real name). */
    static Object idCheck(Request r) {
        JsonObject u = r.store.userById(r.get("i"));
        if (u == null) return Backend.fail("请先登录");
        String id = r.get("id", "").trim();
        String name = r.get("r", "").trim();
        if (name.isEmpty()) return Backend.fail("请输入真实姓名");
        if (!id.matches("\\d{17}[\\dXx]")) return Backend.fail("身份证号码错误");
        u.addProperty("realname", name);
        u.addProperty("id_card", id);
        return Backend.ok("认证成功", Store.pick(u, "realname", "id_card"));
    }

    /** user/get_money: username. c: the platform-coin balance. */
    static Object getMoney(Request r) {
        JsonObject u = r.store.userByName(r.get("username"));
        if (u == null) return Backend.fail("请先登录");
        return Backend.ok("", Store.str(u, "ptb"));
    }

    /** file/uploadavart (multipart): uid, personal_image. c: the new avatar address. */
    static Object uploadAvatar(Request r) {
        JsonObject u = r.store.userById(r.get("uid"));
        if (u == null) return Backend.fail("请先登录");
        Request.Upload f = r.file();
        if (f == null || f.bytes.length == 0) return Backend.fail("请选择图片");
        String url = r.store.saveFile(f.filename, f.contentType, f.bytes);
        u.addProperty("avatar", url);
        return Backend.ok("上传成功", url);
    }

    /**
     * Userexpand/my: tagusername (whose page), uname (who looks, for iscollect). Counts come from the store:
     * collect = whom the user follows, fans = who follows the user, getgood = likes on the user's posts and videos.
     */
    static Object my(Request r) {
        Store s = r.store;
        JsonObject u = s.userByName(r.get("tagusername"));
        if (u == null) return Backend.fail("用户不存在");
        String id = Store.str(u, "id");
        JsonObject viewer = s.userByName(r.get("uname"));
        int good = 0;
        for (String list : new String[]{"posts", "videos"}) {
            for (JsonElement e : s.filter(list, "uid", id)) {
                String g = Store.str(e.getAsJsonObject(), "good");
                good += g == null ? 0 : Integer.parseInt(g);
            }
        }
        boolean followed = false;
        if (viewer != null) {
            for (JsonElement e : s.filter("follows", "uid", Store.str(viewer, "id"))) {
                if (id.equals(Store.str(e.getAsJsonObject(), "touid"))) followed = true;
            }
        }
        JsonObject c = Store.pick(u, "delete_post", "sticky_post", "lock_post", "edit_post", "usertype",
                "rz", "pic", "grouptitle", "color");
        c.addProperty("collect", String.valueOf(s.filter("follows", "uid", id).size()));
        c.addProperty("fans", String.valueOf(s.filter("follows", "touid", id).size()));
        c.addProperty("getgood", String.valueOf(good));
        c.addProperty("iscollect", followed ? "1" : "0");
        JsonObject uinfo = Store.pick(u, "id", "avatar", "nicename");
        uinfo.addProperty("login2", Store.str(u, "username"));
        c.add("uinfo", uinfo);
        return Backend.ok("", c);
    }
}
