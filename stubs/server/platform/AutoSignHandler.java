// Part of the replacement platform server (see PlatformServer): auto-signing (signing without the PIN
// for a period the user agrees to) per user and organisation. It is turned on with the PIN and the
// user's cloud certificate there, which signs the agreed text (autoSign/active), or with the agreed
// text signed (PKCS#7) by one of the user's device certificates in force (appSign/activeAutoSign);
// it is turned off with the PIN (autoSign/close) and ends by itself after its period.
package platform;

import com.google.gson.JsonObject;

import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;

import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import platform.PlatformServer.Fail;
import platform.PlatformServer.Req;
import platform.PlatformServer.Route;

import static platform.PlatformServer.ok;
import static platform.ShieldHandler.DAY;
import static platform.Store.str;

final class AutoSignHandler {
    private static Store owner;
    /** userId#orgId → the auto-sign record (AutoSignResponse.AutoSign) */
    private static Map<String, JsonObject> records;

    private AutoSignHandler() {
    }

    private static synchronized Map<String, JsonObject> records() {
        if (owner != PlatformServer.store) {
            records = new ConcurrentHashMap<>();
            owner = PlatformServer.store;
        }
        return records;
    }

    static void routes(Map<String, Route> r) {
        r.put("api/autoSign/fetch", AutoSignHandler::fetch);
        r.put("api/autoSign/active", AutoSignHandler::activeCloud);
        r.put("api/appSign/activeAutoSign", AutoSignHandler::activeDevice);
        r.put("api/autoSign/close", AutoSignHandler::close);
    }

    /** AutoSignResponse: the user's record in orgId (active 1 while in its period), or no body. */
    static JsonObject fetch(Req req) {
        JsonObject rec = records().get(key(req));
        if (rec == null) {
            return ok(null);
        }
        JsonObject o = rec.deepCopy();
        if (o.get("active").getAsInt() == 1 && Long.parseLong(str(o, "revokeDate")) < PlatformServer.store.millis()) {
            o.addProperty("active", 0);
        }
        return ok(o);
    }

    /** pin, authDays, authContent (Base64 of the agreed text): the cloud certificate signs the text. */
    static JsonObject activeCloud(Req req) throws Exception {
        String userId = str(req.user(), "id"), orgId = str(OrgHandler.memberOrg(req), "id");
        ShieldHandler.checkPin(userId, req.need("pin"));
        String content = req.need("authContent");
        CloudCertHandler.CloudCert cert = CloudCertHandler.inForce(userId, orgId);
        if (cert == null) {
            throw new Fail("当前没有有效的云证书,请先申请证书");
        }
        Signature sm2 = Signature.getInstance("SM3withSM2", Ca.BC);
        sm2.initSign(cert.key.getPrivate());
        sm2.update(content.getBytes(StandardCharsets.UTF_8));
        return activate(req, userId, orgId, str(cert.info, "id"), Base64.getEncoder().encodeToString(sm2.sign()));
    }

    /** signature (PKCS#7 of authContent by a device certificate of the user in force), authDays, authContent. */
    static JsonObject activeDevice(Req req) throws Exception {
        String userId = str(req.user(), "id"), orgId = str(OrgHandler.memberOrg(req), "id");
        String p7 = req.need("signature"), content = req.need("authContent");
        JsonObject cert;
        try {
            cert = ShieldHandler.signerInForce(userId,
                    new CMSSignedData(new CMSProcessableByteArray(content.getBytes(StandardCharsets.UTF_8)), Base64.getDecoder().decode(p7)));
        } catch (Exception e) {
            throw new Fail("签名验证失败");
        }
        if (cert == null) {
            throw new Fail("签名验证失败");
        }
        return activate(req, userId, orgId, str(cert, "id"), p7);
    }

    static JsonObject close(Req req) {
        String userId = str(req.user(), "id");
        ShieldHandler.checkPin(userId, req.need("pin"));
        JsonObject rec = records().get(key(req));
        if (rec == null || rec.get("active").getAsInt() != 1) {
            throw new Fail("自动签名未开启");
        }
        rec.addProperty("active", 0);
        rec.addProperty("revokeDate", String.valueOf(PlatformServer.store.millis()));
        return ok(null, "自动签名已关闭");
    }

    private static JsonObject activate(Req req, String userId, String orgId, String certId, String sig) {
        int days = Integer.parseInt(req.need("authDays"));
        if (days <= 0) {
            throw new Fail("自动签名期限无效");
        }
        long now = PlatformServer.store.millis();
        JsonObject rec = new JsonObject();
        rec.addProperty("id", "as" + (records().size() + 1));
        rec.addProperty("userId", userId);
        rec.addProperty("orgId", orgId);
        rec.addProperty("certId", certId);
        rec.addProperty("authDate", String.valueOf(now));
        rec.addProperty("revokeDate", String.valueOf(now + days * DAY));
        rec.addProperty("authContent", req.need("authContent"));
        rec.addProperty("authSig", sig);
        rec.addProperty("authTs", String.valueOf(now));
        rec.addProperty("active", 1);
        rec.addProperty("createTime", Store.now());
        records().put(userId + "#" + orgId, rec);
        return ok(null, "自动签名已开启");
    }

    private static String key(Req req) {
        return str(req.user(), "id") + "#" + str(OrgHandler.memberOrg(req), "id");
    }
}
