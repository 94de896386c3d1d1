// Stand-in for the campus server (part of it): /UserService (the app's UserServerUrl and
// ManageServerUrl + "/UserService") and the UploadAvatar form. Users, buildings, rooms, banners,
// tools and messages come from data/user.json; the SMS verification code the server accepts is its
// "smscode" setting.
package campusserver;

import static campusserver.CampusServer.str;
import static campusserver.MeterService.one;
import static campusserver.MeterService.results;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

class UserService implements CampusServer.Service {
    @Override
    public JsonObject handle(String ordertype, JsonObject order, CampusServer server) throws CampusServer.Fault {
        JsonObject data = server.data("user");
        switch (ordertype) {
            case "login": {
                JsonObject user = find(data, "phone", str(order, "phone"), "用户不存在");
                if (!str(user, "logpass").equals(str(order, "logpass")))
                    throw new CampusServer.Fault(0, "密码错误");
                return results(one(record(user, server)));
            }
            case "register": {
                checkCode(data, order);
                if (findOrNull(data, "phone", str(order, "phone")) != null)
                    throw new CampusServer.Fault(0, "该手机号已注册");
                JsonObject user = new JsonObject();
                user.addProperty("userid", String.valueOf(data.getAsJsonArray("users").size() + 1));
                user.addProperty("phone", str(order, "phone"));
                user.addProperty("logpass", str(order, "logpass"));
                user.addProperty("username", str(order, "phone"));
                user.addProperty("sex", 1);
                for (String key : new String[]{"avatar", "acid", "maxmsgid"})
                    user.addProperty(key, "");
                data.getAsJsonArray("users").add(user);
                return null;
            }
            case "resetpassword": {
                checkCode(data, order);
                find(data, "phone", str(order, "phone"), "该手机号未注册").addProperty("logpass", str(order, "password"));
                return null;
            }
            case "password": {
                JsonObject user = user(data, order);
                if (!str(user, "logpass").equals(str(order, "oldpass")))
                    throw new CampusServer.Fault(0, "原密码错误");
                user.addProperty("logpass", str(order, "newpass"));
                return null;
            }
            case "edit": {
                JsonObject user = user(data, order);
                user.addProperty("username", str(order, "username"));
                user.addProperty("sex", order.get("sex").getAsInt());
                return null;
            }
            case "bindnewphone": {
                checkCode(data, order);
                JsonObject user = user(data, order);
                if (!str(user, "logpass").equals(str(order, "password")))
                    throw new CampusServer.Fault(0, "密码错误");
                if (findOrNull(data, "phone", str(order, "newphone")) != null)
                    throw new CampusServer.Fault(0, "该手机号已注册");
                user.addProperty("phone", str(order, "newphone"));
                return null;
            }
            case "active": {
                // 房间编码即房间的 acid
                JsonObject user = user(data, order);
                if (room(data, str(order, "acinfo")) == null)
                    throw new CampusServer.Fault(0, "编码无效");
                user.addProperty("acid", str(order, "acinfo"));
                return results(one(record(user, server)));
            }
            case "acbind": {
                JsonObject user = user(data, order);
                if (room(data, str(order, "acid")) == null)
                    throw new CampusServer.Fault(0, "房间不存在");
                user.addProperty("acid", str(order, "acid"));
                return null;
            }
            case "unbind":
                user(data, order).addProperty("acid", "");
                return null;
            case "ldinfo": {
                JsonArray list = new JsonArray();
                for (JsonElement b : data.getAsJsonArray("buildings")) {
                    JsonObject build = new JsonObject();
                    build.add("roomid", b.getAsJsonObject().get("roomid"));
                    build.add("roomname", b.getAsJsonObject().get("roomname"));
                    list.add(build);
                }
                return results(list);
            }
            case "acinfo":
                return results(find(data.getAsJsonArray("buildings"), "roomid", str(order, "roomid"), "楼栋不存在").getAsJsonArray("rooms"));
            case "adver": {
                // 图片是种子数据旁的文件 (adver1.png 等), 由本服务器按自己的地址发出
                JsonArray list = new JsonArray();
                for (JsonElement a : data.getAsJsonArray("advers")) {
                    JsonObject adver = a.getAsJsonObject().deepCopy();
                    adver.addProperty("src", server.fileUrl(str(adver, "src")));
                    list.add(adver);
                }
                return results(list);
            }
            case "accountinfo": {
                // 账户 (余额, 卡号, 户名) 属于所绑定的房间, 余额即缴费服务中该房间账户的余额; 未绑定房间时均为空
                JsonObject room = room(data, str(user(data, order), "acid"));
                if (room == null)
                    room = new JsonObject();
                JsonObject account = new JsonObject();
                account.addProperty("acbalance", room.has("acid") ? PayService.balance(server, str(room, "acid")) : "");
                for (String key : new String[]{"jacountno", "jacountname"})
                    account.addProperty(key, str(room, key));
                account.addProperty("jacountroom", str(room, "acname"));
                account.addProperty("elecqueryurl", str(data, "elecqueryurl"));
                JsonObject reply = results(one(account));
                reply.add("result2", data.getAsJsonArray("tools"));
                return reply;
            }
            case "getmessage": {
                // 只发 id 大于用户已读到的 maxmsgid 的消息
                JsonObject user = user(data, order);
                String seen = str(user, "maxmsgid");
                JsonArray list = new JsonArray();
                String max = "";
                for (JsonElement m : data.getAsJsonArray("messages")) {
                    String id = str(m.getAsJsonObject(), "msgid");
                    if (seen.equals("") || Integer.parseInt(id) > Integer.parseInt(seen)) {
                        list.add(m);
                        max = id;
                    }
                }
                JsonObject maxmsgid = new JsonObject();
                maxmsgid.addProperty("maxmsgid", max);
                JsonObject reply = results(one(maxmsgid));
                reply.add("result2", list);
                return reply;
            }
            case "setmaxmsgid":
                user(data, order).addProperty("maxmsgid", str(order, "maxmsgid"));
                return null;
            default:
                throw new CampusServer.Fault(-1, "未知指令 " + ordertype);
        }
    }

    /** The UploadAvatar form: keeps the Base64 avatar, makes it the user's and returns its URL. */
    static String uploadAvatar(Map<String, String> form, CampusServer server) throws CampusServer.Fault {
        String url = server.store(form.get("avatar"), form.get("extension"));
        find(server.data("user"), "userid", form.get("userid"), "用户不存在").addProperty("avatar", url);
        return url;
    }

    /** The user record that login and active answer with. */
    private static JsonObject record(JsonObject user, CampusServer server) {
        JsonObject data = server.data("user");
        JsonObject record = new JsonObject();
        for (String key : new String[]{"userid", "username", "phone", "sex", "avatar", "acid"})
            record.add(key, user.get(key));
        String acname = acname(data, user);
        record.addProperty("isbind", acname.equals("") ? 0 : 1);
        record.addProperty("acname", acname);
        record.addProperty("roomname", acname);
        record.addProperty("serviceurl", server.serviceUrl());
        record.addProperty("dormmanageurl", str(data, "dormmanageurl"));
        return record;
    }

    /** The acid of the room the user has bound, "" when none. */
    static String acid(CampusServer server, String userid) {
        JsonObject user = findOrNull(server.data("user"), "userid", userid);
        return user == null ? "" : str(user, "acid");
    }

    private static String acname(JsonObject data, JsonObject user) {
        JsonObject room = room(data, str(user, "acid"));
        return room == null ? "" : str(room, "acname");
    }

    private static JsonObject room(JsonObject data, String acid) {
        for (JsonElement b : data.getAsJsonArray("buildings")) {
            JsonObject room = findOrNull(b.getAsJsonObject().getAsJsonArray("rooms"), "acid", acid);
            if (room != null)
                return room;
        }
        return null;
    }

    private static void checkCode(JsonObject data, JsonObject order) throws CampusServer.Fault {
        if (!str(data, "smscode").equals(str(order, "verificationcode")))
            throw new CampusServer.Fault(0, "验证码错误");
    }

    private static JsonObject user(JsonObject data, JsonObject order) throws CampusServer.Fault {
        return find(data, "userid", str(order, "userid"), "用户不存在");
    }

    private static JsonObject find(JsonObject data, String key, String value, String note) throws CampusServer.Fault {
        return find(data.getAsJsonArray("users"), key, value, note);
    }

    private static JsonObject find(JsonArray list, String key, String value, String note) throws CampusServer.Fault {
        JsonObject found = findOrNull(list, key, value);
        if (found == null)
            throw new CampusServer.Fault(0, note);
        return found;
    }

    private static JsonObject findOrNull(JsonObject data, String key, String value) {
        return findOrNull(data.getAsJsonArray("users"), key, value);
    }

    private static JsonObject findOrNull(JsonArray list, String key, String value) {
        for (JsonElement e : list)
            if (str(e.getAsJsonObject(), key).equals(value))
                return e.getAsJsonObject();
        return null;
    }
}
