// Part of the replacement platform server (see PlatformServer): cloud certificates. For a verified user
// with a PIN, the CA (ShieldHandler's Ca) issues a certificate for an SM2 key pair made and kept here
// (certEnroll); it renews one in its last 30 days or once expired (delayCert) and revokes one after the
// PIN (revokeCert); the lists (the medical one and the app's) show those in force with their expired
// and renewal flags. The key and certificate of each are found by id with find(id). Seed: cloud.json.
package platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;

import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import platform.PlatformServer.Fail;
import platform.PlatformServer.Req;
import platform.PlatformServer.Route;

import static platform.PlatformServer.ok;
import static platform.ShieldHandler.DAY;
import static platform.ShieldHandler.REVOKED;
import static platform.ShieldHandler.VALID;
import static platform.Store.str;

public final class CloudCertHandler {
    private static Store owner;
    private static List<CloudCert> certs;
    private static long renewDays;

    private CloudCertHandler() {
    }

    /** One cloud certificate: what the lists show, its key pair and its certificate in force. */
    static final class CloudCert {
        final JsonObject info = new JsonObject();
        KeyPair key;
        X509CertificateHolder cert;
    }

    private static synchronized List<CloudCert> certs() {
        if (owner != PlatformServer.store) {
            renewDays = Store.seedFile("cloud.json").get("renewDays").getAsLong();
            certs = new ArrayList<>();
            owner = PlatformServer.store;
        }
        return certs;
    }

    /** The cloud certificate with this id, or null. */
    static CloudCert find(String id) {
        for (CloudCert c : certs()) {
            if (str(c.info, "id").equals(id)) {
                return c;
            }
        }
        return null;
    }

    /** The user's cloud certificate in force (valid, not expired) in the organisation, or null. */
    static CloudCert inForce(String userId, String orgId) {
        for (CloudCert c : certs()) {
            if (userId.equals(str(c.info, "userId")) && orgId.equals(str(c.info, "orgId")) && c.info.get("status").getAsInt() == VALID
                    && Long.parseLong(str(c.info, "notAfter")) > PlatformServer.store.millis()) {
                return c;
            }
        }
        return null;
    }

    /** For tests: the id of the agreement confirmation linked to the certificate with this serial, or null. */
    public static String agreementOf(String certSn) {
        return ShieldHandler.state().agreements.values().stream().filter(r -> certSn.equals(str(r, "certSn")))
                .map(r -> str(r, "id")).findFirst().orElse(null);
    }

    static void routes(Map<String, Route> r) {
        r.put("api/medical/cert/fetchCertList", CloudCertHandler::list);
        r.put("api/cert/fetchCertList", CloudCertHandler::list);
        r.put("api/medical/cert/certEnroll", CloudCertHandler::enroll);
        r.put("api/medical/cert/delayCert", CloudCertHandler::renew);
        r.put("api/medical/cert/revokeCert", CloudCertHandler::revoke);
    }

    /** CertResponse: the user's certificates in force in orgId; expired "true"/"0", updated "1" in the renewal window. */
    static JsonObject list(Req req) {
        String userId = str(req.user(), "id"), orgId = req.get("orgId");
        long now = PlatformServer.store.millis();
        JsonArray out = new JsonArray();
        for (CloudCert c : certs()) {
            if (userId.equals(str(c.info, "userId")) && c.info.get("status").getAsInt() == VALID
                    && (orgId == null || orgId.equals(str(c.info, "orgId")))) {
                JsonObject o = c.info.deepCopy();
                long left = Long.parseLong(str(o, "notAfter")) - now;
                o.addProperty("expired", left < 0 ? "true" : "0");
                o.addProperty("updated", left < renewDays * DAY ? "1" : "0");
                out.add(o);
            }
        }
        return ok(out);
    }

    /** ApplyCertResponse: a new key pair and its certificate from caId for validity years. */
    static JsonObject enroll(Req req) throws Exception {
        JsonObject user = req.user();
        JsonObject org = OrgHandler.memberOrg(req);
        String caId = req.need("caId"), userId = str(user, "id");
        JsonObject ca = Store.find(PlatformServer.store.seed.getAsJsonArray("cas"), "id", caId);
        if (ca == null || !("," + str(org, "caIds") + ",").contains("," + caId + ",")) {
            throw new Fail("该机构不支持此CA: " + caId);
        }
        int years = ShieldHandler.years(req.need("validity"));
        if (!"1".equals(str(user, "liveResult"))) {
            throw new Fail("请先完成实名认证");
        }
        if (!ShieldHandler.hasPin(userId)) {
            throw new Fail("请先设置证书PIN码");
        }
        long now = PlatformServer.store.millis();
        for (CloudCert c : certs()) {
            if (userId.equals(str(c.info, "userId")) && str(org, "id").equals(str(c.info, "orgId")) && caId.equals(str(c.info, "caId"))
                    && c.info.get("status").getAsInt() == VALID && Long.parseLong(str(c.info, "notAfter")) > now) {
                throw new Fail("您在本机构已有该CA的有效云证书");
            }
        }
        CloudCert c = new CloudCert();
        c.info.addProperty("id", "cc" + (certs().size() + 1));
        c.info.addProperty("userId", userId);
        c.info.addProperty("orgId", str(org, "id"));
        c.info.addProperty("orgName", str(org, "deptName"));
        c.info.addProperty("orgCode", str(org, "deptCode"));
        c.info.addProperty("caId", caId);
        c.info.addProperty("caName", str(ca, "name"));
        c.info.addProperty("realName", str(user, "uname"));
        c.info.addProperty("idCardNumber", str(user, "cardNo"));
        c.info.addProperty("certType", Integer.parseInt(req.need("certType")));
        c.info.addProperty("createTime", Store.now());
        c.key = ShieldHandler.state().ca.sm2();
        issue(c, now, now + years * 365 * DAY);
        certs().add(c);
        return ok(body(c));
    }

    /** A new certificate for the same key from now for validity years, only in the renewal window or once expired. */
    static JsonObject renew(Req req) throws Exception {
        CloudCert c = own(req);
        long now = PlatformServer.store.millis();
        if (Long.parseLong(str(c.info, "notAfter")) - now >= renewDays * DAY) {
            throw new Fail("当前证书在有效期内,请到期前一个月再更新");
        }
        ShieldHandler.state().ca.revoke(c.cert.getSerialNumber());
        issue(c, now, now + ShieldHandler.years(req.need("validity")) * 365 * DAY);
        return ok(body(c));
    }

    static JsonObject revoke(Req req) {
        CloudCert c = own(req);
        ShieldHandler.checkPin(str(c.info, "userId"), req.need("pin"));
        c.info.addProperty("status", REVOKED);
        ShieldHandler.state().ca.revoke(c.cert.getSerialNumber());
        return ok(null, "证书已吊销");
    }

    /** The signed-in user's certificate in force with this id. */
    private static CloudCert own(Req req) {
        String userId = str(req.user(), "id"), id = req.need("id");
        CloudCert c = find(id);
        if (c == null || !userId.equals(str(c.info, "userId"))) {
            throw new Fail("证书不存在: " + id);
        }
        if (c.info.get("status").getAsInt() != VALID) {
            throw new Fail("证书不在有效状态");
        }
        return c;
    }

    private static void issue(CloudCert c, long from, long to) throws Exception {
        X500NameBuilder dn = new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.C, "CN").addRDN(BCStyle.O, str(c.info, "orgName"))
                .addRDN(BCStyle.CN, str(c.info, "realName"));
        c.cert = ShieldHandler.state().ca.issue(SubjectPublicKeyInfo.getInstance(c.key.getPublic().getEncoded()), dn.build(),
                new Date(from), new Date(to), false);
        String sn = ShieldHandler.serial(c.cert.getSerialNumber());
        c.info.addProperty("sn", sn);
        c.info.addProperty("certSn", sn);
        c.info.addProperty("cert", Ca.b64(c.cert.getEncoded()));
        c.info.addProperty("subject", c.cert.getSubject().toString());
        c.info.addProperty("cn", str(c.info, "realName"));
        c.info.addProperty("certCn", str(c.info, "realName"));
        c.info.addProperty("issuerDn", c.cert.getIssuer().toString());
        c.info.addProperty("notBefore", String.valueOf(from));
        c.info.addProperty("notAfter", String.valueOf(to));
        c.info.addProperty("status", VALID);
    }

    private static JsonObject body(CloudCert c) {
        JsonObject body = new JsonObject();
        body.addProperty("certId", str(c.info, "id"));
        body.addProperty("sn", str(c.info, "sn"));
        body.addProperty("signCert", str(c.info, "cert"));
        return body;
    }
}
