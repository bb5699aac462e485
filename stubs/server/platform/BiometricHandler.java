// Part of the replacement platform server (see PlatformServer): face and fingerprint login — the
// nonce handed to a device, the user's login config, and doLoginV2's "TOUCH_FACE" check.
package platform;

import com.google.gson.JsonObject;

import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.util.encoders.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

import platform.PlatformServer.Fail;
import platform.PlatformServer.Req;
import platform.PlatformServer.Route;

import static platform.PlatformServer.ok;
import static platform.Store.str;

final class BiometricHandler {
    /** How long a nonce serves for logging in, unless a newer one for the device replaces it. */
    static final long NONCE_TTL = 30L * 24 * 3_600_000L;

    private BiometricHandler() {
    }

    static void routes(Map<String, Route> r) {
        r.put("api/medical/user/getNonce", BiometricHandler::nonce);
        r.put("api/medical/user/enableLoginConfig", BiometricHandler::enable);
    }

    /** deviceId: a fresh nonce for this user on this device; the one it had before stops serving. */
    static JsonObject nonce(Req req) {
        JsonObject user = req.user();
        String device = req.need("deviceId");
        Store s = PlatformServer.store;
        String nonce = UUID.randomUUID().toString().replace("-", "");
        JsonObject nonces = Store.child(user, "nonces");
        JsonObject n = new JsonObject();
        n.addProperty("value", nonce);
        n.addProperty("expires", s.millis() + NONCE_TTL);
        nonces.add(device, n);
        return ok(nonce);
    }

    /**
     * content, signature (a PKCS#7 of content by a device certificate) or certId (a cloud certificate),
     * type ("1" fingerprint, "2" face): turns that login on for the user.
     */
    static JsonObject enable(Req req) {
        JsonObject user = req.user();
        String content = req.need("content");
        String type = req.need("type");
        String signature = req.get("signature");
        if (signature != null) {
            verify(user, content, signature);
        } else {
            req.need("certId");
        }
        Store.child(user, "loginConfig").addProperty(type, true);
        return ok(true);
    }

    /** doLoginV2 "TOUCH_FACE": passWord is the SM4 of the nonce this server gave the device. */
    static void login(JsonObject user, String sent, String device) {
        Store s = PlatformServer.store;
        JsonObject n = device == null ? null : Store.child(user, "nonces").getAsJsonObject(device);
        if (n == null) {
            throw new Fail("6104", "该设备未开启生物识别登录,请使用其他方式登录");
        }
        if (!str(n, "value").equals(AccountHandler.Sm4.decrypt(sent)) || n.get("expires").getAsLong() < s.millis()) {
            throw new Fail("6103", "生物识别登录已失效,请重新开启");
        }
    }

    /** The PKCS#7 (detached, over content's UTF-8 bytes) must be made by a device certificate of the user in force. */
    private static void verify(JsonObject user, String content, String p7) {
        boolean ok;
        try {
            ok = null != ShieldHandler.signerInForce(str(user, "id"),
                    new CMSSignedData(new CMSProcessableByteArray(content.getBytes(StandardCharsets.UTF_8)), Base64.decode(p7)));
        } catch (Exception e) {
            ok = false;
        }
        if (!ok) {
            throw new Fail("签名验证失败");
        }
    }
}
