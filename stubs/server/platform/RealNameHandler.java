// Part of the replacement platform server (see PlatformServer): real-name verification by WeBank face
// check. getFaceSdkParam opens an order for a name and ID number (orderNo, faceId, nonce and the sign
// over them); the WeBank stand-in reports what its prompt gave for the order (webank/face/report, where
// WeBank's cloud would record it); getFaceSDKResult gives that outcome, and a passed check for the
// user's own identity makes the user verified (liveResult 1). sendDefaultPin sets the certificate PIN
// (ShieldHandler's store) to the last six digits of the phone. Seed: cloud.json ("face").
package platform;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import platform.PlatformServer.Fail;
import platform.PlatformServer.Req;
import platform.PlatformServer.Route;

import static platform.PlatformServer.ok;
import static platform.Store.str;

final class RealNameHandler {
    private static Store owner;
    private static JsonObject face;
    /** orderNo → order (its ids, sign, identity and, once reported, the result) */
    private static Map<String, JsonObject> orders;

    private RealNameHandler() {
    }

    private static synchronized Map<String, JsonObject> orders() {
        if (owner != PlatformServer.store) {
            face = Store.seedFile("cloud.json").getAsJsonObject("face");
            orders = new ConcurrentHashMap<>();
            owner = PlatformServer.store;
        }
        return orders;
    }

    static void routes(Map<String, Route> r) {
        r.put("api/medical/user/getFaceSdkParam", RealNameHandler::open);
        r.put("webank/face/report", RealNameHandler::report);
        r.put("api/medical/user/getFaceSDKResult", RealNameHandler::result);
        r.put("api/sms/sendDefaultPin", RealNameHandler::defaultPin);
    }

    /** FaceParamResponse: a new order for realName and idCardNo. */
    static JsonObject open(Req req) throws Exception {
        JsonObject user = req.user();
        String name = req.need("realName"), idNo = req.need("idCardNo").toUpperCase();
        if (!name.matches("[\\u4e00-\\u9fa5·]{2,20}")) {
            throw new Fail("姓名格式不正确");
        }
        if (!idNo.matches("\\d{17}[\\dX]") || !isDate(idNo.substring(6, 14))) {
            throw new Fail("身份证号码格式不正确");
        }
        Map<String, JsonObject> all = orders();
        JsonObject o = new JsonObject();
        o.addProperty("orderNo", "RN" + System.currentTimeMillis() + all.size());
        o.addProperty("faceId", UUID.randomUUID().toString().replace("-", ""));
        o.addProperty("appId", str(face, "appId"));
        o.addProperty("userId", str(user, "id"));
        o.addProperty("nonce", UUID.randomUUID().toString().replace("-", ""));
        o.addProperty("sign", sign(str(face, "appId"), str(user, "id"), str(face, "version"), str(o, "nonce")));
        o.addProperty("license", str(face, "license"));
        JsonObject body = o.deepCopy();
        o.addProperty("realName", name);
        o.addProperty("idCardNo", idNo);
        all.put(str(o, "orderNo"), o);
        return ok(body);
    }

    /** From the WeBank stand-in: the result (pass, fail, cancel) of its prompt for the order, with the order's ids and sign. */
    static JsonObject report(Req req) throws Exception {
        JsonObject o = orders().get(req.need("orderNo"));
        if (o == null || !str(o, "faceId").equals(req.need("faceId")) || !str(o, "sign").equals(req.need("sign"))
                || !str(o, "sign").equals(sign(req.need("appId"), req.need("userId"), req.need("version"), req.need("nonce")))) {
            throw new Fail("订单或签名无效");
        }
        String result = req.need("result");
        if (!Arrays.asList("pass", "fail", "cancel").contains(result)) {
            throw new Fail("结果无效: " + result);
        }
        o.addProperty("result", result);
        return ok(null);
    }

    /** The order's outcome; a pass for the user's own name and ID number makes the user verified. */
    static JsonObject result(Req req) {
        JsonObject user = req.user();
        JsonObject o = orders().get(req.need("orderNo"));
        if (o == null || !str(user, "id").equals(str(o, "userId"))) {
            throw new Fail("订单不存在");
        }
        if (str(o, "result") == null) {
            throw new Fail("未查询到人脸核身结果");
        }
        if (!"pass".equals(str(o, "result"))) {
            throw new Fail("人脸核身未通过");
        }
        String cardNo = str(user, "cardNo");
        boolean known = cardNo != null && !cardNo.isEmpty();
        if (known && (!cardNo.equalsIgnoreCase(str(o, "idCardNo")) || !str(o, "realName").equals(str(user, "uname")))) {
            throw new Fail("姓名、身份证号与账户实名信息不一致");
        }
        if (!known) {
            user.addProperty("uname", str(o, "realName"));
            user.addProperty("cardNo", str(o, "idCardNo"));
        }
        user.addProperty("liveResult", "1");
        orders().remove(str(o, "orderNo"));
        return ok(null, "实名认证成功");
    }

    /** The verified user's certificate PIN becomes the last six digits of the phone, which an SMS tells. */
    static JsonObject defaultPin(Req req) {
        JsonObject user = req.user();
        if (!"1".equals(str(user, "liveResult"))) {
            throw new Fail("请先完成实名认证");
        }
        String phone = str(user, "cellphone");
        ShieldHandler.setPin(str(user, "id"), phone.substring(phone.length() - 6));
        System.out.println("[platform] SMS to " + phone + ": certificate PIN set to the phone's last six digits");
        return ok(null, "默认PIN码已发送");
    }

    /** WeBank's sign: SHA-1 (hex, upper case) over the sorted values and the ticket. */
    private static String sign(String... values) throws Exception {
        String[] all = Arrays.copyOf(values, values.length + 1);
        all[values.length] = str(face, "ticket");
        Arrays.sort(all);
        StringBuilder out = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(String.join("", all).getBytes(StandardCharsets.UTF_8))) {
            out.append(String.format("%02X", b));
        }
        return out.toString();
    }

    private static boolean isDate(String yyyyMMdd) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        f.setLenient(false);
        try {
            return f.parse(yyyyMMdd).getTime() < System.currentTimeMillis();
        } catch (ParseException e) {
            return false;
        }
    }
}
