// Part of the replacement platform server (see PlatformServer): the Mine tab — origin province and
// city, the profile and its avatar, changing the phone number and the password.
package platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import platform.PlatformServer.Fail;
import platform.PlatformServer.Req;
import platform.PlatformServer.Route;

import static platform.PlatformServer.ok;
import static platform.Store.str;

final class MineHandler {
    /** Sessions (tokens) whose old phone number passed its SMS check, so they may change it. */
    private static final Set<String> PHONE_CHECKED = Collections.newSetFromMap(new ConcurrentHashMap<>());

    private MineHandler() {
    }

    static void routes(Map<String, Route> r) {
        String p = "api/medical/user/";
        r.put(p + "fetchProvince", MineHandler::provinces);
        r.put(p + "fetchCity", MineHandler::cities);
        r.put(p + "perfectUserInfo", MineHandler::perfect);
        r.put(p + "uploadAvatarFile", MineHandler::avatar);
        r.put(p + "doCheckCellPhone", MineHandler::checkPhone);
        r.put(p + "doChangeCellPhone", MineHandler::changePhone);
        r.put(p + "doChangePassword", MineHandler::changePassword);
    }

    /** LocationResponse: the provinces whose name holds name (all for none); provinceId is the province's id. */
    static JsonObject provinces(Req req) {
        req.user();
        JsonArray out = new JsonArray();
        for (JsonObject p : PlatformServer.store.list("provinces")) {
            if (req.get("name") == null || str(p, "name").contains(req.get("name"))) {
                out.add(location(p, str(p, "id")));
            }
        }
        return ok(out);
    }

    /** LocationResponse: the cities of provinceId whose name holds name. */
    static JsonObject cities(Req req) {
        req.user();
        String province = req.need("provinceId");
        JsonArray out = new JsonArray();
        for (JsonObject c : PlatformServer.store.list("cities")) {
            if (province.equals(str(c, "provinceId")) && (req.get("name") == null || str(c, "name").contains(req.get("name")))) {
                out.add(location(c, province));
            }
        }
        return ok(out);
    }

    /** originCity: a city id of fetchCity. */
    static JsonObject perfect(Req req) {
        JsonObject user = req.user();
        String city = req.need("originCity");
        if (Store.find(PlatformServer.store.seed.getAsJsonArray("cities"), "id", city) == null) {
            throw new Fail("所属城市不存在");
        }
        user.addProperty("originCity", city);
        return ok(null, "个人信息已保存");
    }

    /** Multipart part imgFile (a JPEG or PNG): kept as the user's avatar, in base64. */
    static JsonObject avatar(Req req) {
        JsonObject user = req.user();
        byte[] image = req.files.get("imgFile");
        if (image == null || image.length == 0) {
            throw new Fail("缺少参数: imgFile");
        }
        boolean jpeg = image.length > 2 && (image[0] & 0xff) == 0xFF && (image[1] & 0xff) == 0xD8;
        boolean png = image.length > 4 && (image[0] & 0xff) == 0x89 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G';
        if (!jpeg && !png) {
            throw new Fail("头像不是图片文件");
        }
        user.addProperty("avatar", Base64.getEncoder().encodeToString(image));
        return ok(null, "头像已更新");
    }

    /** smsCode (type 5, sent to the signed-in user's phone): this session may now change the number. */
    static JsonObject checkPhone(Req req) {
        JsonObject user = req.user();
        PlatformServer.store.useCode(str(user, "cellphone"), AccountHandler.OLD_PHONE, req.need("smsCode"));
        PHONE_CHECKED.add(req.token);
        return ok(null, "原手机号验证通过");
    }

    /** cellPhone, smsCode (type 6, sent to the new number), after doCheckCellPhone: the user's sessions end. */
    static JsonObject changePhone(Req req) {
        Store s = PlatformServer.store;
        JsonObject user = req.user();
        String phone = req.need("cellPhone");
        if (!PHONE_CHECKED.contains(req.token)) {
            throw new Fail("请先验证原手机号");
        }
        if (!phone.matches("1\\d{10}")) {
            throw new Fail("手机号格式不正确");
        }
        if (s.userByPhone(phone) != null) {
            throw new Fail("该手机号已注册");
        }
        s.useCode(phone, AccountHandler.NEW_PHONE, req.need("smsCode"));
        PHONE_CHECKED.remove(req.token);
        user.addProperty("cellphone", phone);
        s.endSessions(str(user, "id"));
        return ok(null, "手机号已修改,请重新登录");
    }

    /** oldPassword, newPassWord (as typed, or the app's SM4-CBC of them): the user's sessions end. */
    static JsonObject changePassword(Req req) {
        JsonObject user = req.user();
        if (!AccountHandler.Sm4.plain(req.need("oldPassword")).equals(str(user, "password"))) {
            throw new Fail("原密码错误");
        }
        user.addProperty("password", AccountHandler.Sm4.plain(req.need("newPassWord")));
        PlatformServer.store.endSessions(str(user, "id"));
        return ok(null, "密码已修改,请重新登录");
    }

    private static JsonObject location(JsonObject place, String provinceId) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(place, "id"));
        o.addProperty("name", str(place, "name"));
        o.addProperty("provinceId", provinceId);
        return o;
    }
}
