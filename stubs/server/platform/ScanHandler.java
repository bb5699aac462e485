// Part of the replacement platform server (see PlatformServer): the QR codes the platform's web pages
// show (log in there, sign there, sign a PDF, a colleague's grant request, licence login and signing)
// and what the app answers to each. A code is made (PlatformServer.qrCode) as https://.../qr?f=ca&t=UID,
// lives ttlMinutes and is answered once; the app reads it (qrCodAnalysis) and answers with the PIN
// or PIN-free for a cloud certificate (qrCodeCheck, doSignQr: the server signs with the key it keeps),
// with a device certificate (appSign/qr/getToSign then check: the shield's P7 or P1, verified against
// the certificate the CA issued), or for a licence (qrCodeCiCheck). The answer is recorded
// (PlatformServer.qrAnswer). Seed: scan.json (the web applications, the data and PDFs to sign).
package platform;

import com.google.gson.JsonObject;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import platform.PlatformServer.Fail;
import platform.PlatformServer.Req;
import platform.PlatformServer.Route;

import static platform.PlatformServer.ok;
import static platform.Store.str;

final class ScanHandler {
    private static final JsonObject SEED = Store.seedFile("scan.json");
    private static Store owner;
    /** qrCodeUid → the code */
    private static Map<String, Code> codes;

    private ScanHandler() {
    }

    /** One code: what the app reads of it, its life, and the answer once given. */
    static final class Code {
        final String uid = UUID.randomUUID().toString().replace("-", "");
        final Map<String, String> fields = new LinkedHashMap<>();
        long expires;
        volatile Map<String, String> answer;
    }

    private static synchronized Map<String, Code> codes() {
        if (owner != PlatformServer.store) {
            codes = new ConcurrentHashMap<>();
            owner = PlatformServer.store;
        }
        return codes;
    }

    static void routes(Map<String, Route> r, Map<String, PlatformServer.FileRoute> files) {
        // the codes this handler made; others (a colleague's grant QR) go to the route registered before
        Route before = r.get("api/qrcode/qrCodAnalysis");
        r.put("api/qrcode/qrCodAnalysis", req -> codes().containsKey(req.need("qrCodeUid")) || before == null ? analysis(req) : before.handle(req));
        r.put("api/medical/user/verifyQr", req -> {
            req.user();
            live(req.need("qrCode"));
            return ok(null, "二维码有效");
        });
        // whether the web application takes a confirmation without the PIN: it allows it and the user has PIN-free on in its organisation
        r.put("api/app/queryNoPinSign", req -> ok(pinFree(req.user(), req.need("appId"))));
        r.put("api/qrcode/qrCodeCheck", ScanHandler::cloudCheck);
        r.put("api/qrcode/qrCodeCiCheck", ScanHandler::licenceCheck);
        r.put("api/sign/doSignQr", ScanHandler::signQr);
        r.put("api/appSign/qr/getToSign", ScanHandler::toSign);
        r.put("api/appSign/qr/check", ScanHandler::deviceCheck);
        // CAAPPSIGN with the shield: the data (P7) or the PDF (P1) of a scanned code; other data goes to the route before
        for (String kind : new String[]{"Data", "Pdf"}) {
            Route toSign = r.get("api/appSign/get" + kind + "ToSign"), doSign = r.get("api/appSign/do" + kind + "Sign");
            r.put("api/appSign/get" + kind + "ToSign", req -> scanned(req) == null ? other(toSign, req) : dataToSign(scanned(req)));
            r.put("api/appSign/do" + kind + "Sign", req -> scanned(req) == null ? other(doSign, req) : dataSign(req, scanned(req)));
        }
        for (String uid : SEED.getAsJsonObject("pdfs").keySet()) {
            files.put("api/sign/downloadFile/" + uid, (req, rest) -> {
                req.user();
                return rest.isEmpty() ? new Object[]{pdf(uid), "application/pdf"} : null;
            });
        }
    }

    // ---- test hooks (through PlatformServer)

    /** Makes a code of this kind (busiType) with the seed's fields for it, changed by fields; returns its text. */
    static String make(String busiType, Map<String, String> fields) {
        JsonObject kind = SEED.getAsJsonObject("kinds").getAsJsonObject(busiType);
        if (kind == null) {
            throw new IllegalArgumentException("no QR kind " + busiType);
        }
        Code c = new Code();
        c.fields.put("busiType", busiType);
        kind.entrySet().forEach(e -> c.fields.put(e.getKey(), e.getValue().getAsString()));
        if (c.fields.containsKey("toSign")) {
            c.fields.put("toSign", c.fields.get("toSign") + " #" + c.uid);
        }
        c.fields.putAll(fields);
        c.expires = PlatformServer.store.millis() + SEED.get("ttlMinutes").getAsLong() * 60_000L;
        codes().put(c.uid, c);
        return PlatformServer.store.baseUrl + "qr?f=ca&t=" + c.uid;
    }

    /** What the app answered to the code with this text, or null while unanswered. */
    static Map<String, String> answer(String text) {
        Code c = codes().get(text.substring(text.indexOf("t=") + 2));
        return c == null ? null : c.answer;
    }

    // ---- reading a code

    /** AnalysisResponse: what the code asks for. */
    static JsonObject analysis(Req req) {
        req.user();
        Code c = live(req.need("qrCodeUid"));
        JsonObject body = new JsonObject();
        c.fields.forEach(body::addProperty);
        body.remove("toSign");
        return ok(body, "解析成功");
    }

    /** The unanswered code in its life, else the refusal the app shows. */
    private static Code live(String uid) {
        Code c = codes().get(uid);
        if (c == null) {
            throw new Fail("无效的二维码");
        }
        if (c.answer != null) {
            throw new Fail("二维码已使用");
        }
        if (c.expires < PlatformServer.store.millis()) {
            throw new Fail("二维码已过期,请刷新后重新扫码");
        }
        return c;
    }

    private static Code live(String uid, String... kinds) {
        Code c = live(uid);
        for (String k : kinds) {
            if (k.equals(c.fields.get("busiType"))) {
                return c;
            }
        }
        throw new Fail("二维码类型不符");
    }

    // ---- cloud certificates: the PIN or PIN-free, the server signs

    /** LOGIN / SIGN with the user's cloud certificate in the organisation. */
    static JsonObject cloudCheck(Req req) throws Exception {
        JsonObject user = req.user();
        String orgId = str(OrgHandler.memberOrg(req), "id");
        Code c = live(req.need("qrCodeUid"), "LOGIN", "SIGN");
        String how = authorise(user, orgId, c, req.get("pin"));
        CloudCertHandler.CloudCert cert = cloudCert(user, orgId, null);
        Map<String, String> a = answer(user, orgId, how, str(cert.info, "id"));
        if ("SIGN".equals(c.fields.get("busiType"))) {
            a.put("signature", cloudSign(cert, c.fields.get("toSign").getBytes(StandardCharsets.UTF_8)));
        }
        c.answer = a;
        return ok(null, "LOGIN".equals(c.fields.get("busiType")) ? "登录成功" : "签名成功");
    }

    /**
     * The cloud sign of the code's data (CAAPPSIGN, signMethod 1, ciId = the certificate), of its PDF
     * (PDFCERTSIGN, with qrCodeUid), or a licence signing (CAAPPELECSIGN, signMethod 2, ciId = the licence).
     */
    static JsonObject signQr(Req req) throws Exception {
        JsonObject user = req.user();
        String orgId = str(OrgHandler.memberOrg(req), "id");
        String baseId = req.need("baseId");
        Code c = req.get("qrCodeUid") != null ? live(req.get("qrCodeUid"), "PDFCERTSIGN") : byData(baseId);
        if (!baseId.equals(c.fields.get("dataBaseId"))) {
            throw new Fail("待签数据与二维码不符");
        }
        String how = authorise(user, orgId, c, req.get("pin"));
        Map<String, String> a;
        if ("CAAPPELECSIGN".equals(c.fields.get("busiType"))) {
            a = answer(user, orgId, how, null);
            a.put("ciId", req.need("ciId"));
        } else {
            CloudCertHandler.CloudCert cert = cloudCert(user, orgId, req.get("ciId"));
            a = answer(user, orgId, how, str(cert.info, "id"));
            byte[] data = c.fields.containsKey("fileUid") ? pdf(c.fields.get("fileUid"))
                    : str(SEED.getAsJsonObject("data"), baseId).getBytes(StandardCharsets.UTF_8);
            a.put("signature", cloudSign(cert, data));
        }
        c.answer = a;
        return ok(null, "签署成功");
    }

    /** ElECLOGIN / ElECSIGN with a licence (ciId) after the PIN. */
    static JsonObject licenceCheck(Req req) {
        JsonObject user = req.user();
        String orgId = str(OrgHandler.memberOrg(req), "id");
        Code c = live(req.need("qrCodeUid"), "ElECLOGIN", "ElECSIGN");
        Map<String, String> a = answer(user, orgId, authorise(user, orgId, c, req.get("pin")), null);
        a.put("ciId", req.need("ciId"));
        c.answer = a;
        return ok(null, "ElECLOGIN".equals(c.fields.get("busiType")) ? "登录成功" : "签名成功");
    }

    /** The live CAAPPSIGN / CAAPPELECSIGN code for this data. */
    private static Code byData(String baseId) {
        for (Code c : codes().values()) {
            if (baseId.equals(c.fields.get("dataBaseId")) && c.answer == null && c.expires >= PlatformServer.store.millis()
                    && ("CAAPPSIGN".equals(c.fields.get("busiType")) || "CAAPPELECSIGN".equals(c.fields.get("busiType")))) {
                return c;
            }
        }
        throw new Fail("二维码已失效");
    }

    /** "PIN" after the user's PIN; "PIN-free" for no PIN, where the web application and the user's PIN-free setting allow it. */
    private static String authorise(JsonObject user, String orgId, Code c, String pin) {
        if (pin != null) {
            ShieldHandler.checkPin(str(user, "id"), pin);
            return "PIN";
        }
        if (!pinFree(user, c.fields.get("appId")) || !orgId.equals(str(app(c.fields.get("appId")), "orgId"))) {
            throw new Fail("未开启免密签名,请输入证书密码");
        }
        return "PIN-free";
    }

    private static boolean pinFree(JsonObject user, String appId) {
        JsonObject app = app(appId), until = user.getAsJsonObject("pinFreeUntil");
        String orgId = str(app, "orgId");
        return app.get("noPinSign").getAsBoolean() && until != null && until.has(orgId)
                && Long.parseLong(str(until, orgId)) > PlatformServer.store.millis();
    }

    /** The user's cloud certificate in force in the organisation (this one when id is given). */
    private static CloudCertHandler.CloudCert cloudCert(JsonObject user, String orgId, String id) {
        long now = PlatformServer.store.millis();
        for (String n = "1"; ; n = String.valueOf(Integer.parseInt(n) + 1)) {
            CloudCertHandler.CloudCert c = CloudCertHandler.find(id != null ? id : "cc" + n);
            if (c == null) {
                throw new Fail("未检测到有效证书");
            }
            if (str(user, "id").equals(str(c.info, "userId")) && orgId.equals(str(c.info, "orgId"))
                    && c.info.get("status").getAsInt() == ShieldHandler.VALID && Long.parseLong(str(c.info, "notAfter")) > now) {
                return c;
            }
            if (id != null) {
                throw new Fail("未检测到有效证书");
            }
        }
    }

    /** SM3withSM2 over data with the key the server keeps, verified with the certificate: Base64. */
    private static String cloudSign(CloudCertHandler.CloudCert cert, byte[] data) throws Exception {
        Signature s = Signature.getInstance("SM3withSM2", Ca.BC);
        s.initSign(cert.key.getPrivate());
        s.update(data);
        byte[] sig = s.sign();
        if (!Ca.p1Verifies(cert.cert, data, sig)) {
            throw new IllegalStateException("cloud signature does not verify");
        }
        return Base64.getEncoder().encodeToString(sig);
    }

    // ---- device certificates: the shield signs

    /** ScanLoginSignResponse: what the shield signs: P7 of a challenge (LOGIN), P7 of the data or P1 of the PDF (SIGN). */
    static JsonObject toSign(Req req) {
        req.user();
        OrgHandler.memberOrg(req);
        Code c = live(req.need("qrCodeUid"), "LOGIN", "SIGN");
        JsonObject body = new JsonObject();
        body.addProperty("busiType", signType(c));
        body.addProperty("toSign", "APPSIGNH5PDF".equals(signType(c)) ? Base64.getEncoder().encodeToString(pdf(c.fields.get("fileUid")))
                : c.fields.get("toSign"));
        return ok(body);
    }

    private static String signType(Code c) {
        return "LOGIN".equals(c.fields.get("busiType")) ? "APPSIGNLOGIN" : "pdf".equals(c.fields.get("dataType")) ? "APPSIGNH5PDF" : "APPSIGNH5DATA";
    }

    /** The signature made by the shield user dunUserName on deviceId, verified against the certificate the CA issued it. */
    static JsonObject deviceCheck(Req req) throws Exception {
        Code c = live(req.need("qrCodeUid"), "LOGIN", "SIGN");
        String type = signType(c);
        if (!type.equals(req.need("busiType"))) {
            throw new Fail("签名类型不符");
        }
        deviceAnswer(req, c, type, "APPSIGNH5PDF".equals(type) ? pdf(c.fields.get("fileUid")) : c.fields.get("toSign").getBytes(StandardCharsets.UTF_8));
        return ok(null, "LOGIN".equals(c.fields.get("busiType")) ? "登录成功" : "签名成功");
    }

    /** The live CAAPPSIGN code whose data is dataId, or null. */
    private static Code scanned(Req req) {
        String dataId = req.get("dataId");
        for (Code c : codes().values()) {
            if ("CAAPPSIGN".equals(c.fields.get("busiType")) && c.fields.get("dataBaseId").equals(dataId) && c.answer == null
                    && c.expires >= PlatformServer.store.millis()) {
                return c;
            }
        }
        return null;
    }

    private static JsonObject other(Route route, Req req) throws Exception {
        if (route == null) {
            throw new Fail("404", "not served by the replacement server");
        }
        return route.handle(req);
    }

    /** P7SignResponse / P1SignResponse: the data as text, or the PDF in Base64. */
    private static JsonObject dataToSign(Code c) {
        JsonObject body = new JsonObject();
        body.addProperty("toSign", "pdf".equals(c.fields.get("dataType")) ? Base64.getEncoder().encodeToString(pdf(c.fields.get("fileUid")))
                : str(SEED.getAsJsonObject("data"), c.fields.get("dataBaseId")));
        return ok(body);
    }

    private static JsonObject dataSign(Req req, Code c) throws Exception {
        boolean pdf = "pdf".equals(c.fields.get("dataType"));
        deviceAnswer(req, c, pdf ? "APPSIGNH5PDF" : "APPSIGNH5DATA", pdf ? pdf(c.fields.get("fileUid"))
                : str(SEED.getAsJsonObject("data"), c.fields.get("dataBaseId")).getBytes(StandardCharsets.UTF_8));
        return ok(null, "签署成功");
    }

    /** Verifies the shield's signature (P1 for APPSIGNH5PDF, else P7) over data and records it as the code's answer. */
    private static void deviceAnswer(Req req, Code c, String type, byte[] data) throws Exception {
        JsonObject user = req.user();
        String orgId = str(OrgHandler.memberOrg(req), "id");
        JsonObject cert = null;
        for (JsonObject d : ShieldHandler.state().deviceCerts) {
            if (str(user, "id").equals(str(d, "userId")) && orgId.equals(str(d, "orgId")) && d.get("status").getAsInt() == ShieldHandler.VALID
                    && req.need("dunUserName").equals(str(d, "dunUsername")) && req.need("deviceId").equals(str(d, "deviceId"))) {
                cert = d;
            }
        }
        if (cert == null || ShieldHandler.state().ca.isRevoked(new BigInteger(str(cert, "sn"), 16))
                || Long.parseLong(str(cert, "notAfter")) < PlatformServer.store.millis()) {
            throw new Fail("未检测到有效证书");
        }
        X509CertificateHolder issued = new X509CertificateHolder(Base64.getDecoder().decode(str(cert, "cert")));
        byte[] sig = Base64.getDecoder().decode(req.need("signature"));
        if (!("APPSIGNH5PDF".equals(type) ? Ca.p1Verifies(issued, data, sig) : p7Verifies(issued, data, sig))) {
            throw new Fail("签名验证失败");
        }
        Map<String, String> a = answer(user, orgId, "device", str(cert, "id"));
        a.put("signature", req.need("signature"));
        a.put("signType", type);
        c.answer = a;
    }

    /** A detached PKCS#7 over data whose one signer is the issued certificate, and whose signature verifies. */
    private static boolean p7Verifies(X509CertificateHolder issued, byte[] data, byte[] p7) {
        try {
            CMSSignedData signed = new CMSSignedData(new CMSProcessableByteArray(data), p7);
            int signers = 0;
            for (SignerInformation si : signed.getSignerInfos().getSigners()) {
                if (!Ca.signedBy(si, issued)) {
                    return false;
                }
                signers++;
            }
            return signers == 1;
        } catch (Exception e) {
            return false;
        }
    }

    // ---- helpers

    private static Map<String, String> answer(JsonObject user, String orgId, String how, String certId) {
        Map<String, String> a = new LinkedHashMap<>();
        a.put("userId", str(user, "id"));
        a.put("orgId", orgId);
        a.put("how", how);
        if (certId != null) {
            a.put("certId", certId);
        }
        a.put("time", Store.now());
        return a;
    }

    private static JsonObject app(String appId) {
        JsonObject app = SEED.getAsJsonObject("apps").getAsJsonObject(String.valueOf(appId));
        if (app == null) {
            throw new Fail("应用不存在: " + appId);
        }
        return app;
    }

    /** The seed PDF: a one-page PDF showing its title. */
    static byte[] pdf(String fileUid) {
        String title = str(SEED.getAsJsonObject("pdfs"), fileUid);
        String text = "BT /F1 18 Tf 72 720 Td (" + title + ") Tj ET";
        String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        int[] at = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            at[i] = out.length();
            out.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int a : at) {
            out.append(String.format("%010d 00000 n \n", a));
        }
        out.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
