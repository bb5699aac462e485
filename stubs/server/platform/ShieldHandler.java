// Part of the replacement platform server (see PlatformServer): mobile-shield (device) certificates and
// the certificate PIN. Its CA (Ca) issues, renews, reissues and revokes device certificates; it keeps
// each user's PIN (set, check, change, SMS-checked reset), PIN-free signing per organisation, the
// agreement records, and answers the shield SDK's own service calls (mobileshield/...: its users and
// the certificates each records). Seed: shield.json (the CA's name, the seed users' PINs).
package platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import platform.PlatformServer.Fail;
import platform.PlatformServer.Req;
import platform.PlatformServer.Route;

import static platform.PlatformServer.ok;
import static platform.Store.str;

final class ShieldHandler {
    /** SMS type of the PIN reset. */
    static final int RESET_PIN = 8;
    static final long DAY = 86_400_000L;
    // device certificate states
    static final int PENDING = 0, VALID = 1, REVOKED = 2;

    private static Store owner;
    private static State state;

    private ShieldHandler() {
    }

    /** What this part of the server holds for one start (a new start begins afresh). */
    static final class State {
        final Ca ca;
        /** userId → PIN */
        final Map<String, String> pins = new ConcurrentHashMap<>();
        final List<JsonObject> deviceCerts = new ArrayList<>();
        /** appId#userTag → the shield service's user; appId#userTag#keyType → the certificates it recorded */
        final Map<String, JsonObject> shieldUsers = new ConcurrentHashMap<>(), shieldCerts = new ConcurrentHashMap<>();
        /** record id → agreement confirmation */
        final Map<String, JsonObject> agreements = new ConcurrentHashMap<>();

        State(JsonObject seed) throws Exception {
            ca = new Ca(str(seed, "ca"));
            seed.getAsJsonObject("pins").entrySet().forEach(e -> pins.put(e.getKey(), e.getValue().getAsString()));
        }
    }

    static synchronized State state() {
        if (owner != PlatformServer.store) {
            try {
                state = new State(Store.seedFile("shield.json"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            owner = PlatformServer.store;
        }
        return state;
    }

    static void routes(Map<String, Route> r) {
        r.put("api/medical/ca/fetchCAListByDeptId", ShieldHandler::caList);
        r.put("api/medical/user/saveProtocolConfirmRecord", ShieldHandler::saveAgreement);
        r.put("api/medical/user/updateProtocolConfirmRecord", ShieldHandler::updateAgreement);
        // the PIN
        r.put("api/cert/setPin", req -> {
            setPin(str(req.user(), "id"), req.need("pin"));
            return ok(null, "PIN码设置成功");
        });
        r.put("api/cert/checkPin", req -> {
            checkPin(str(req.user(), "id"), req.need("pin"));
            return ok(null, "PIN码正确");
        });
        r.put("api/cert/changePin", req -> {
            String userId = str(req.user(), "id");
            checkPin(userId, req.need("oldPin"));
            setPin(userId, req.need("pin"));
            return ok(null, "PIN码修改成功");
        });
        r.put("api/sms/sendSms", ShieldHandler::sendResetCode);
        r.put("api/sms/validateSMSCodeNotDelete", ShieldHandler::validateResetCode);
        r.put("api/sms/changePin", ShieldHandler::resetPin);
        r.put("api/cert/pinAuthorize", ShieldHandler::pinAuthorize);
        // device certificates
        r.put("api/cert/deviceCertEnroll", ShieldHandler::enroll);
        r.put("api/cert/certOk", ShieldHandler::certOk);
        r.put("api/cert/fetchDeviceCertList", ShieldHandler::deviceCerts);
        r.put("api/cert/fetchDeviceCertUsernameList", ShieldHandler::deviceUserNames);
        r.put("api/cert/delayDeviceCert", ShieldHandler::renew);
        r.put("api/cert/delayDeviceCert2KeepNotAfter", ShieldHandler::reissue);
        r.put("api/cert/deviceCertRevoke", ShieldHandler::revoke);
        // the shield SDK's service
        r.put("mobileshield/user/canRegister", req -> {
            if (state().shieldUsers.containsKey(shieldKey(req))) {
                throw new Fail("0X08000000", "用户已存在");
            }
            return ok(null);
        });
        r.put("mobileshield/user/register", ShieldHandler::shieldRegister);
        r.put("mobileshield/cert/record", ShieldHandler::shieldRecord);
        r.put("mobileshield/cert/get", req -> ok(shieldCert(req)));
        r.put("mobileshield/cert/info", req -> {
            JsonObject body = new JsonObject();
            body.addProperty("seriealNum", serial(new X509CertificateHolder(Base64.getDecoder().decode(str(shieldCert(req), "signCert")))
                    .getSerialNumber()));
            return ok(body);
        });
    }

    // ---- the PIN store (per user; cloud certificates share it)

    static void setPin(String userId, String pin) {
        if (pin == null || !pin.matches("\\d{6}")) {
            throw new Fail("PIN码须为6位数字");
        }
        state().pins.put(userId, pin);
    }

    static boolean hasPin(String userId) {
        return state().pins.containsKey(userId);
    }

    /** The user's device certificate in force that signed the PKCS#7 (its signature verifying), or null. */
    static JsonObject signerInForce(String userId, CMSSignedData p7) throws Exception {
        for (SignerInformation signer : p7.getSignerInfos().getSigners()) {
            for (JsonObject c : state().deviceCerts) {
                if (inForce(userId, c) && Ca.signedBy(signer, new X509CertificateHolder(Base64.getDecoder().decode(str(c, "cert"))))) {
                    return c;
                }
            }
        }
        return null;
    }

    /** Whether the device certificate is the user's, valid and not revoked. */
    static boolean inForce(String userId, JsonObject c) {
        return userId.equals(str(c, "userId")) && c.get("status").getAsInt() == VALID
                && !state().ca.isRevoked(new BigInteger(str(c, "sn"), 16));
    }

    /** The certificate as the app's lists read it: expired (expiredYes, else "0") and due for renewal within 30 days. */
    static JsonObject listed(JsonObject c, String expiredYes) {
        JsonObject o = c.deepCopy();
        o.remove("pending");
        long left = Long.parseLong(str(c, "notAfter")) - PlatformServer.store.millis();
        o.addProperty("expired", left < 0 ? expiredYes : "0");
        o.addProperty("updated", left < 30 * DAY ? "1" : "0");
        return o;
    }

    static void checkPin(String userId, String pin) {
        String mine = state().pins.get(userId);
        if (mine == null) {
            throw new Fail("尚未设置证书PIN码");
        }
        if (!mine.equals(pin)) {
            throw new Fail("PIN码错误");
        }
    }

    /** type 8: the code for a PIN reset, to the signed-in user's phone after a passed captcha. */
    static JsonObject sendResetCode(Req req) {
        int type = Integer.parseInt(req.need("type"));
        if (type != RESET_PIN) {
            throw new Fail("不支持的短信类型: " + type);
        }
        JsonObject user = req.user();
        CaptchaHandler.use(req.get("captchaVerification"));
        PlatformServer.store.sendCode(str(user, "cellphone"), type);
        return ok(null, "验证码已发送");
    }

    /** Checks the reset code without using it up (changePin uses it). */
    static JsonObject validateResetCode(Req req) {
        Store s = PlatformServer.store;
        Store.Code c = s.codes.get(str(req.user(), "cellphone") + "#" + RESET_PIN);
        if (c == null || c.expires < s.millis()) {
            throw new Fail("验证码已失效,请重新获取");
        }
        if (!c.code.equals(req.need("smsCode"))) {
            throw new Fail("验证码错误");
        }
        return ok(null, "验证码正确");
    }

    static JsonObject resetPin(Req req) {
        JsonObject user = req.user();
        String pin = req.need("pin");
        if (!pin.matches("\\d{6}")) {
            throw new Fail("PIN码须为6位数字");
        }
        PlatformServer.store.useCode(str(user, "cellphone"), RESET_PIN, req.need("smsCode"));
        setPin(str(user, "id"), pin);
        return ok(null, "PIN码重置成功");
    }

    /** PIN-free signing in the organisation on (active 1, for authDays days) or off, after the PIN. */
    static JsonObject pinAuthorize(Req req) {
        JsonObject user = req.user();
        JsonObject org = OrgHandler.memberOrg(req);
        String orgId = str(org, "id");
        checkPin(str(user, "id"), req.need("pin"));
        if (!user.has("pinFreeOrgs")) {
            user.add("pinFreeOrgs", new JsonArray());
            user.add("pinFreeUntil", new JsonObject());
        }
        JsonArray on = user.getAsJsonArray("pinFreeOrgs");
        on.remove(new JsonPrimitive(orgId));
        user.getAsJsonObject("pinFreeUntil").remove(orgId);
        if ("1".equals(req.need("active"))) {
            // without authDays, the period the organisation fixes (orgConfig's cycle)
            int days = req.get("authDays") != null ? Integer.parseInt(req.get("authDays")) : orgCycleDays(org.getAsJsonObject("orgConfig"));
            if (days <= 0) {
                throw new Fail("免密期限无效");
            }
            on.add(orgId);
            user.getAsJsonObject("pinFreeUntil").addProperty(orgId, String.valueOf(PlatformServer.store.millis() + days * DAY));
        }
        return ok(null, "设置成功");
    }

    /** The organisation's PIN-free period (appNoSecretSignCycleValue of appNoSecretSignCycleUnit) in days, at least one. */
    private static int orgCycleDays(JsonObject config) {
        int value = Integer.parseInt(str(config, "appNoSecretSignCycleValue"));
        switch (str(config, "appNoSecretSignCycleUnit")) {
            case "year":
                return value * 365;
            case "month":
                return value * 30;
            case "week":
                return value * 7;
            case "hour":
                return Math.max(1, value / 24);
            default:
                return value;
        }
    }

    // ---- CAs and agreements

    /** CAResponse: the CAs the organisation (deptId) works with. */
    static JsonObject caList(Req req) {
        req.user();
        JsonObject org = PlatformServer.store.org(req.need("deptId"));
        JsonArray out = new JsonArray();
        if (org != null) {
            for (String id : String.valueOf(str(org, "caIds")).split(",")) {
                JsonObject ca = Store.find(PlatformServer.store.seed.getAsJsonArray("cas"), "id", id);
                if (ca != null) {
                    JsonObject c = ca.deepCopy();
                    c.addProperty("deleted", "0");
                    c.addProperty("serverUrl", PlatformServer.store.baseUrl);
                    out.add(c);
                }
            }
        }
        return ok(out);
    }

    /** CertAgreeResponse: the confirmation recorded for a device (certType 1), cloud (2) or both ("1,2" or 3) certificate. */
    static JsonObject saveAgreement(Req req) {
        JsonObject user = req.user();
        String type = req.need("certType");
        JsonObject body = new JsonObject();
        for (String kind : new String[]{"device", "cloud"}) {
            if (type.equals("3") || type.contains(kind.equals("device") ? "1" : "2")) {
                JsonObject rec = new JsonObject();
                String id = kind.charAt(0) + "r" + (state().agreements.size() + 1);
                rec.addProperty("id", id);
                rec.addProperty("userId", str(user, "id"));
                for (String f : new String[]{"protocolName", "version", "operation", "confirmMethod", "platform"}) {
                    rec.addProperty(f, req.get(f));
                }
                rec.addProperty("createTime", Store.now());
                state().agreements.put(id, rec);
                body.addProperty(kind + "RecordId", id);
            }
        }
        if (body.size() == 0) {
            throw new Fail("证书类型无效: " + type);
        }
        return ok(body);
    }

    /** Joins the confirmation to the certificate it was given for. */
    static JsonObject updateAgreement(Req req) {
        req.user();
        for (String f : new String[]{"deviceRecordId", "cloudRecordId"}) {
            JsonObject rec = req.get(f) == null ? null : state().agreements.get(req.get(f));
            if (rec != null) {
                rec.addProperty("certSn", req.get("deviceCertSn"));
            }
        }
        return ok(null);
    }

    // ---- device certificates

    /** ApplyCertResponse: the CA issues for the request (csr) of the shield user dunUsername on deviceId. */
    static JsonObject enroll(Req req) throws Exception {
        JsonObject user = req.user();
        JsonObject org = OrgHandler.memberOrg(req);
        String caId = req.need("caId");
        JsonObject ca = Store.find(PlatformServer.store.seed.getAsJsonArray("cas"), "id", caId);
        if (ca == null || !("," + str(org, "caIds") + ",").contains("," + caId + ",")) {
            throw new Fail("该机构不支持此CA: " + caId);
        }
        int years = years(req.need("validity"));
        SubjectPublicKeyInfo key = Ca.requestKey(req.need("csr"));
        JsonObject cert = new JsonObject();
        State st = state();
        cert.addProperty("id", "dc" + (st.deviceCerts.size() + 1));
        cert.addProperty("userId", str(user, "id"));
        cert.addProperty("orgId", str(org, "id"));
        cert.addProperty("orgName", str(org, "deptName"));
        cert.addProperty("caId", caId);
        cert.addProperty("caName", str(ca, "name"));
        cert.addProperty("realName", str(user, "uname"));
        cert.addProperty("idCardNumber", str(user, "cardNo"));
        cert.addProperty("dunUsername", req.need("dunUsername"));
        cert.addProperty("deviceId", req.need("deviceId"));
        cert.addProperty("certType", 1);
        cert.addProperty("status", PENDING);
        cert.addProperty("createTime", Store.now());
        long now = PlatformServer.store.millis();
        st.deviceCerts.add(cert);
        return ok(issue(cert, key, now, now + years * 365 * DAY));
    }

    /** Puts the certificate last issued for it (enrolment, renewal, reissue) in force; the one before is revoked. */
    static JsonObject certOk(Req req) {
        JsonObject cert = ownCert(req);
        JsonObject next = cert.getAsJsonObject("pending");
        if (next == null) {
            if (cert.get("status").getAsInt() == VALID) {
                return ok(null);
            }
            throw new Fail("证书状态无效");
        }
        State st = state();
        if (cert.has("sn")) {
            st.ca.revoke(new BigInteger(str(cert, "sn"), 16));
        }
        next.entrySet().forEach(e -> cert.add(e.getKey(), e.getValue()));
        cert.remove("pending");
        cert.addProperty("status", VALID);
        // an earlier certificate of the same shield key on this device is superseded
        for (JsonObject other : st.deviceCerts) {
            if (other != cert && other.get("status").getAsInt() == VALID && str(other, "dunUsername").equals(str(cert, "dunUsername"))
                    && str(other, "deviceId").equals(str(cert, "deviceId"))) {
                other.addProperty("status", REVOKED);
                st.ca.revoke(new BigInteger(str(other, "sn"), 16));
            }
        }
        return ok(null, "证书已生效");
    }

    /** CertResponse: the user's certificates in force on deviceId (and in orgId when given). */
    static JsonObject deviceCerts(Req req) {
        JsonArray out = new JsonArray();
        for (JsonObject c : valid(req)) {
            out.add(listed(c, "true"));
        }
        return ok(out);
    }

    /** CertUNResponse: the shield user names of the certificates in force on deviceId. */
    static JsonObject deviceUserNames(Req req) {
        JsonArray out = new JsonArray();
        for (JsonObject c : valid(req)) {
            if (!out.contains(c.get("dunUsername"))) {
                out.add(c.get("dunUsername"));
            }
        }
        return ok(out);
    }

    /** A new certificate for the same key, from now for validity years. */
    static JsonObject renew(Req req) throws Exception {
        JsonObject cert = ownCert(req);
        mustBeValid(cert);
        long now = PlatformServer.store.millis();
        return ok(issue(cert, key(cert), now, now + years(req.need("validity")) * 365 * DAY));
    }

    /** A new certificate for a new key (csr), to the same end of validity. */
    static JsonObject reissue(Req req) throws Exception {
        JsonObject cert = ownCert(req);
        mustBeValid(cert);
        return ok(issue(cert, Ca.requestKey(req.need("csr")), PlatformServer.store.millis(), Long.parseLong(str(cert, "notAfter"))));
    }

    static JsonObject revoke(Req req) {
        JsonObject cert = ownCert(req);
        checkPin(str(cert, "userId"), req.need("pin"));
        mustBeValid(cert);
        cert.addProperty("status", REVOKED);
        cert.remove("pending");
        state().ca.revoke(new BigInteger(str(cert, "sn"), 16));
        return ok(null, "证书已吊销");
    }

    private static List<JsonObject> valid(Req req) {
        String userId = str(req.user(), "id"), orgId = req.get("orgId"), deviceId = req.get("deviceId");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : state().deviceCerts) {
            if (inForce(userId, c) && (deviceId == null || deviceId.equals(str(c, "deviceId"))) && (orgId == null || orgId.equals(str(c, "orgId")))) {
                out.add(c);
            }
        }
        return out;
    }

    /** Issues the pair; the new certificate waits in "pending" for certOk. The ApplyCertResponse body. */
    private static JsonObject issue(JsonObject cert, SubjectPublicKeyInfo key, long from, long to) throws Exception {
        X500NameBuilder dn = new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.C, "CN").addRDN(BCStyle.O, str(cert, "orgName"))
                .addRDN(BCStyle.OU, str(cert, "dunUsername")).addRDN(BCStyle.CN, str(cert, "realName"));
        Ca.Issued is = state().ca.issuePair(key, dn.build(), new Date(from), new Date(to));
        JsonObject next = new JsonObject();
        next.addProperty("sn", serial(is.sn));
        next.addProperty("certSn", serial(is.sn));
        next.addProperty("cert", is.signCert);
        next.addProperty("subject", is.sign.getSubject().toString());
        next.addProperty("cn", str(cert, "realName"));
        next.addProperty("certCn", str(cert, "realName"));
        next.addProperty("issuerDn", is.sign.getIssuer().toString());
        next.addProperty("notBefore", String.valueOf(from));
        next.addProperty("notAfter", String.valueOf(to));
        cert.add("pending", next);
        JsonObject body = new JsonObject();
        body.addProperty("certId", str(cert, "id"));
        body.addProperty("sn", serial(is.sn));
        body.addProperty("signCert", is.signCert);
        body.addProperty("encCert", is.encCert);
        body.addProperty("encKey", is.encKey);
        body.addProperty("symAlg", "SM4");
        body.addProperty("protectedType", "SM2EnvelopedKey");
        return body;
    }

    private static JsonObject ownCert(Req req) {
        String userId = str(req.user(), "id"), id = req.need("certId");
        for (JsonObject c : state().deviceCerts) {
            if (id.equals(str(c, "id")) && userId.equals(str(c, "userId"))) {
                return c;
            }
        }
        throw new Fail("证书不存在: " + id);
    }

    private static void mustBeValid(JsonObject cert) {
        if (cert.get("status").getAsInt() != VALID) {
            throw new Fail("证书不在有效状态");
        }
    }

    private static SubjectPublicKeyInfo key(JsonObject cert) throws Exception {
        return new X509CertificateHolder(Base64.getDecoder().decode(str(cert, "cert"))).getSubjectPublicKeyInfo();
    }

    static int years(String validity) {
        int y;
        try {
            y = Integer.parseInt(validity.replace("年", "").trim());
        } catch (NumberFormatException e) {
            y = 0;
        }
        if (y < 1 || y > 5) {
            throw new Fail("证书有效期无效: " + validity);
        }
        return y;
    }

    static String serial(BigInteger sn) {
        return sn.toString(16).toUpperCase();
    }

    // ---- the shield SDK's service

    private static String shieldKey(Req req) {
        return req.need("appId") + "#" + req.need("userTag");
    }

    static JsonObject shieldRegister(Req req) {
        String key = shieldKey(req);
        if (state().shieldUsers.containsKey(key)) {
            throw new Fail("0X08000000", "用户已存在");
        }
        JsonObject u = new JsonObject();
        for (String f : new String[]{"userTag", "phoneNo", "email", "extraInfo"}) {
            u.addProperty(f, req.get(f));
        }
        state().shieldUsers.put(key, u);
        return ok(null);
    }

    /** Records a user's certificates: the sign certificate must be one this CA issued and has not revoked. */
    static JsonObject shieldRecord(Req req) throws Exception {
        String key = shieldKey(req);
        if (!state().shieldUsers.containsKey(key)) {
            throw new Fail("0x08000001", "用户不存在");
        }
        X509CertificateHolder sign;
        try {
            sign = new X509CertificateHolder(Base64.getDecoder().decode(req.need("signCert")));
        } catch (Exception e) {
            throw new Fail("证书格式错误");
        }
        Ca ca = state().ca;
        if (!sign.getIssuer().equals(ca.name) || ca.isRevoked(sign.getSerialNumber())
                || !sign.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(Ca.BC).build(ca.root))) {
            throw new Fail("证书不是本CA签发的有效证书");
        }
        JsonObject rec = new JsonObject();
        for (String f : new String[]{"signCert", "encCert", "encPrivate"}) {
            rec.addProperty(f, req.get(f));
        }
        state().shieldCerts.put(key + "#" + req.need("keyType"), rec);
        return ok(null);
    }

    private static JsonObject shieldCert(Req req) {
        JsonObject rec = state().shieldCerts.get(shieldKey(req) + "#" + req.need("keyType"));
        if (rec == null) {
            throw new Fail("0x00000070", "证书不存在");
        }
        return rec;
    }
}
