// Part of the replacement platform server (see PlatformServer): the documents waiting for the user's
// signature (seed "documents": structured records, dataType 1, and PDFs, dataType 2): the Sign tab's
// list and document types, signing with a cloud certificate (its key held here, CloudCertHandler) or
// with the shield (the app signs what it is given here; the signature must verify against the device
// certificate this server issued for that shield user and device), one by one or in batch, abandoning,
// the signing process, the patient's WeChat QR and the files (the PDF, the audio). A signed document
// leaves the waiting list and enters the sign log (seed "signLogs").
package platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.crypto.digests.SM3Digest;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import platform.PlatformServer.Fail;
import platform.PlatformServer.Req;
import platform.PlatformServer.Route;

import static platform.PlatformServer.ok;
import static platform.Store.str;

final class SignHandler {
    private static final String NO_CERT = "无可用的%s证书,需申请证书后再签署";

    private SignHandler() {
    }

    static void routes(Map<String, Route> r, Map<String, PlatformServer.FileRoute> files) {
        r.put("api/sign/fetchDataBaseList", SignHandler::documents);
        r.put("api/sign/fetchDocTypeList", req -> ok(PlatformServer.store.seed.getAsJsonArray("docTypes")));
        r.put("api/sign/fetchReceivers", SignHandler::receivers);
        r.put("api/sign/abandonData", SignHandler::abandon);
        r.put("api/sign/doSignData", SignHandler::cloudSign);
        r.put("api/sign/doSignPdf", SignHandler::cloudSign);
        r.put("api/sign/doSignBatch", SignHandler::cloudBatch);
        r.put("api/cert/fetchDeviceCertByUserNameDeviceId", SignHandler::deviceCertsOf);
        r.put("api/appSign/getDataToSign", SignHandler::toSign);
        r.put("api/appSign/getPdfToSign", SignHandler::toSign);
        r.put("api/appSign/doDataSign", SignHandler::shieldSign);
        r.put("api/appSign/doPdfSign", SignHandler::shieldSign);
        r.put("api/appSign/getToSignBatch", SignHandler::batchToSign);
        r.put("api/appSign/doSignBatch", SignHandler::shieldBatch);
        r.put("api/sign/wxQr", SignHandler::wxQr);
        files.put("api/sign/downloadFile/", (req, uid) -> download(uid));
    }

    /**
     * SignDatasResponse: orgId, code ("all" or a document type), signStatus, patientName (part of),
     * valid (1 in force: by signStatus; 2 discarded: any status), pageAt, pageSize; newest first.
     */
    static JsonObject documents(Req req) {
        Predicate<JsonObject> mine = TabsHandler.mine(req, "userId");
        String code = req.get("code"), name = req.get("patientName"), status = req.get("signStatus");
        int valid = req.get("valid") == null ? 1 : Integer.parseInt(req.get("valid"));
        return TabsHandler.page(req, PlatformServer.store.list("documents"), d -> mine.test(d)
                && (code == null || "all".equals(code) || code.equals(str(d, "docTypeCode")))
                && d.get("valid").getAsInt() == valid && (valid == 2 || str(d, "signStatus").equals(status))
                && (name == null || str(d, "patientName").contains(name)), SignHandler::bean);
    }

    /** The document as the app's SignData (times in milliseconds). */
    static JsonObject bean(JsonObject d) {
        JsonObject o = d.deepCopy();
        o.remove("invalid");
        o.remove("signature");
        o.addProperty("createTime", String.valueOf(TabsHandler.ms(str(d, "createTime"))));
        o.addProperty("updateTime", String.valueOf(TabsHandler.ms(d.has("updateTime") ? str(d, "updateTime") : str(d, "createTime"))));
        return o;
    }

    /** ReceiversResponse: the document, who signs it (the doctor, then the patient) and its abandonment. */
    static JsonObject receivers(Req req) {
        JsonObject d = own(req, req.need("baseId"));
        boolean signed = d.get("signStatus").getAsInt() == 3;
        JsonArray list = new JsonArray();
        list.add(receiver(d, 1, str(req.user(), "uname"), 1, signed ? 3 : 1));
        list.add(receiver(d, 0, str(d, "patientName"), 2, signed ? 1 : 0));
        JsonObject body = new JsonObject();
        body.add("dataBase", bean(d));
        body.add("receivers", list);
        if (d.has("invalid")) {
            body.add("invalidDataInfo", d.get("invalid"));
        }
        return ok(body);
    }

    private static JsonObject receiver(JsonObject d, int isPatient, String name, int priority, int status) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(d, "id") + "-" + priority);
        o.addProperty("dataBaseId", str(d, "id"));
        o.addProperty("isPatient", isPatient);
        o.addProperty("uname", name);
        o.addProperty("priority", priority);
        o.addProperty("processStatus", status);
        o.addProperty("createTime", TabsHandler.ms(str(d, "createTime")));
        if (status == 3) {
            o.addProperty("signDate", TabsHandler.ms(str(d, d.has("signTime") ? "signTime" : "createTime")));
        }
        return o;
    }

    /** SignDataResponse: the document abandoned (no longer in force). */
    static JsonObject abandon(Req req) {
        JsonObject d = own(req, req.need("baseId"));
        if (d.get("valid").getAsInt() != 1) {
            throw new Fail("该单据已废弃");
        }
        d.addProperty("valid", 2);
        d.addProperty("updateTime", Store.now());
        JsonObject invalid = new JsonObject();
        invalid.addProperty("id", str(d, "id") + "-x");
        invalid.addProperty("dataBaseId", str(d, "id"));
        invalid.addProperty("userId", str(req.user(), "id"));
        invalid.addProperty("uname", str(req.user(), "uname"));
        invalid.addProperty("createTime", PlatformServer.store.millis());
        d.add("invalid", invalid);
        return ok(bean(d), "已废弃");
    }

    // ---- the cloud certificate: the server signs with the key it holds, after the PIN

    /** SignDataResponse: baseId signed with the user's cloud certificate in orgId (doSignData, doSignPdf). */
    static JsonObject cloudSign(Req req) throws Exception {
        JsonObject d = waiting(req, req.need("baseId"));
        CloudCertHandler.CloudCert cert = cloudCert(req);
        signed(req, d, cert.cert, cloudSignature(cert, d));
        return ok(bean(d), "签署成功");
    }

    /** BaseResponse: every one of baseIds (comma-separated) signed with the cloud certificate. */
    static JsonObject cloudBatch(Req req) throws Exception {
        List<JsonObject> docs = new ArrayList<>();
        for (String id : req.need("baseIds").split(",")) {
            docs.add(waiting(req, id));
        }
        CloudCertHandler.CloudCert cert = cloudCert(req);
        for (JsonObject d : docs) {
            signed(req, d, cert.cert, cloudSignature(cert, d));
        }
        return ok(null, "批量签署成功,共" + docs.size() + "份");
    }

    /** The user's cloud certificate in force in orgId, once the PIN is right. */
    private static CloudCertHandler.CloudCert cloudCert(Req req) {
        ShieldHandler.checkPin(str(req.user(), "id"), req.need("pin"));
        for (JsonElement e : CloudCertHandler.list(req).getAsJsonArray("body")) {
            if ("0".equals(str(e.getAsJsonObject(), "expired"))) {
                return CloudCertHandler.find(str(e.getAsJsonObject(), "id"));
            }
        }
        throw new Fail(String.format(NO_CERT, "云"));
    }

    private static String cloudSignature(CloudCertHandler.CloudCert cert, JsonObject d) throws Exception {
        Signature s = Signature.getInstance("SM3withSM2", Ca.BC);
        s.initSign(cert.key.getPrivate());
        s.update(content(d));
        return Base64.getEncoder().encodeToString(s.sign());
    }

    // ---- the shield: the app signs what it is given; the signature is checked against the device certificate

    /** CertResponse: the user's device certificates in force for the shield user userName on deviceId. */
    static JsonObject deviceCertsOf(Req req) {
        JsonArray out = new JsonArray();
        for (JsonObject c : deviceCerts(req, req.need("userName"), req.need("deviceId"))) {
            out.add(ShieldHandler.listed(c, "1"));
        }
        return ok(out);
    }

    /** P7SignResponse / P1SignResponse: what the shield signs for dataId. */
    static JsonObject toSign(Req req) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("toSign", toSignOf(waiting(req, req.need("dataId"))));
        return ok(body);
    }

    /**
     * A record's P7 is made over its content (the text itself); a PDF's P1 over the SM3 digest of
     * the file, which goes as Base64.
     */
    private static String toSignOf(JsonObject d) {
        return d.get("dataType").getAsInt() == 2 ? Base64.getEncoder().encodeToString(content(d)) : str(d, "dataContent");
    }

    /** SignDataResponse: dataId signed by the shield (doDataSign: P7, doPdfSign: P1). */
    static JsonObject shieldSign(Req req) {
        JsonObject d = waiting(req, req.need("dataId"));
        X509CertificateHolder cert = verified(req, d, req.need("dunUserName"), req.need("deviceId"), req.need("signature"));
        signed(req, d, cert, req.need("signature"));
        return ok(bean(d), "签署成功");
    }

    /** BatchSignResponse: for each of dataIds (a list), its dataType and what the shield signs. */
    static JsonObject batchToSign(Req req) {
        JsonArray out = new JsonArray();
        for (String id : req.need("dataIds").split(",")) {
            JsonObject d = waiting(req, id), o = new JsonObject();
            o.addProperty("dataId", id);
            o.addProperty("dataType", d.get("dataType").getAsInt());
            o.addProperty("toSign", toSignOf(d));
            out.add(o);
        }
        return ok(out);
    }

    /** BaseResponse: the JSON body {deviceId, orgId, data: [{dataId, signature, dunUserName}]}; all verified, then all signed. */
    static JsonObject shieldBatch(Req req) {
        JsonArray data = JsonParser.parseString(req.need("data")).getAsJsonArray();
        List<JsonObject> docs = new ArrayList<>();
        List<X509CertificateHolder> certs = new ArrayList<>();
        for (JsonElement e : data) {
            JsonObject item = e.getAsJsonObject();
            JsonObject d = waiting(req, str(item, "dataId"));
            certs.add(verified(req, d, str(item, "dunUserName"), req.need("deviceId"), str(item, "signature")));
            docs.add(d);
        }
        for (int i = 0; i < docs.size(); i++) {
            signed(req, docs.get(i), certs.get(i), str(data.get(i).getAsJsonObject(), "signature"));
        }
        return ok(null, "批量签署成功,共" + docs.size() + "份");
    }

    /** The device certificate whose key made the signature over the document; refused otherwise. */
    private static X509CertificateHolder verified(Req req, JsonObject d, String dunUserName, String deviceId, String signature) {
        List<JsonObject> mine = deviceCerts(req, dunUserName, deviceId);
        if (mine.isEmpty()) {
            throw new Fail(String.format(NO_CERT, "移动"));
        }
        try {
            X509CertificateHolder cert = new X509CertificateHolder(Base64.getDecoder().decode(str(mine.get(0), "cert")));
            byte[] sig = Base64.getMimeDecoder().decode(signature);
            if (d.get("dataType").getAsInt() == 2) {
                if (Ca.p1Verifies(cert, content(d), sig)) {
                    return cert;
                }
            } else {
                CMSSignedData p7 = new CMSSignedData(new CMSProcessableByteArray(content(d)), sig);
                for (SignerInformation signer : p7.getSignerInfos().getSigners()) {
                    if (Ca.signedBy(signer, cert)) {
                        return cert;
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("[platform] signature not verified: " + e);
        }
        throw new Fail("签名验证失败");
    }

    /** The user's device certificates in force for this shield user on this device. */
    private static List<JsonObject> deviceCerts(Req req, String dunUserName, String deviceId) {
        String userId = str(req.user(), "id");
        ShieldHandler.State st = ShieldHandler.state();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : st.deviceCerts) {
            if (ShieldHandler.inForce(userId, c) && dunUserName.equals(str(c, "dunUsername")) && deviceId.equals(str(c, "deviceId"))) {
                out.add(c);
            }
        }
        return out;
    }

    // ---- the documents

    /** The bytes a signature covers: a record's content (UTF-8), a PDF's SM3 digest. */
    private static byte[] content(JsonObject d) {
        if (d.get("dataType").getAsInt() != 2) {
            return str(d, "dataContent").getBytes(StandardCharsets.UTF_8);
        }
        byte[] pdf = pdf(), out = new byte[32];
        SM3Digest sm3 = new SM3Digest();
        sm3.update(pdf, 0, pdf.length);
        sm3.doFinal(out, 0);
        return out;
    }

    /** The signed-in user's document with this id in the request's organisation (when given). */
    private static JsonObject own(Req req, String id) {
        String userId = str(req.user(), "id"), orgId = req.get("orgId");
        for (JsonObject d : PlatformServer.store.list("documents")) {
            if (id.equals(str(d, "id")) && userId.equals(str(d, "userId")) && (orgId == null || orgId.equals(str(d, "orgId")))) {
                return d;
            }
        }
        throw new Fail("单据不存在: " + id);
    }

    /** The user's document, in force and waiting for the user's signature. */
    private static JsonObject waiting(Req req, String id) {
        JsonObject d = own(req, id);
        if (d.get("valid").getAsInt() != 1 || d.get("signStatus").getAsInt() != 1 || d.get("processStatus").getAsInt() != 2) {
            throw new Fail("该单据不在待签署状态");
        }
        return d;
    }

    /** The document signed by the user: done, and an entry in the sign log. */
    private static void signed(Req req, JsonObject d, X509CertificateHolder cert, String signature) {
        String now = Store.now();
        d.addProperty("signStatus", 3);
        d.addProperty("processStatus", 3);
        d.addProperty("updateTime", now);
        d.addProperty("signTime", now);
        d.addProperty("certSn", ShieldHandler.serial(cert.getSerialNumber()));
        d.addProperty("signature", signature);
        JsonArray logs = PlatformServer.store.seed.getAsJsonArray("signLogs");
        JsonObject log = new JsonObject();
        log.addProperty("id", "sl" + (logs.size() + 1));
        log.addProperty("transId", "T" + now.replaceAll("\\D", "") + String.format("%03d", logs.size() + 1));
        log.addProperty("orgId", str(d, "orgId"));
        log.addProperty("userId", str(req.user(), "id"));
        log.addProperty("docId", str(d, "id"));
        log.addProperty("busiType", "SIGN");
        log.addProperty("dataType", str(d, "dataType"));
        log.addProperty("name", str(d, "fileName"));
        if (d.has("fileUid")) {
            log.addProperty("fileUid", str(d, "fileUid"));
        }
        log.addProperty("certId", ShieldHandler.serial(cert.getSerialNumber()));
        log.addProperty("toSign", toSignOf(d));
        log.addProperty("signature", signature);
        log.addProperty("createTime", now);
        logs.add(log);
    }

    // ---- the patient's QR and the files

    /** StringResponse: a PNG (Base64) of a QR the patient scans in WeChat to sign baseId; a new one each time. */
    static JsonObject wxQr(Req req) throws Exception {
        JsonObject d = own(req, req.need("baseId"));
        String link = PlatformServer.store.baseUrl + "wx/sign?baseId=" + str(d, "id") + "&t=" + PlatformServer.store.millis();
        BitMatrix m = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < m.getWidth(); x++) {
            for (int y = 0; y < m.getHeight(); y++) {
                img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return ok(Base64.getEncoder().encodeToString(out.toByteArray()));
    }

    /** downloadFile/{fileUid}: a document's PDF or audio (bytes and type), or null. */
    static Object[] download(String uid) {
        for (JsonObject d : PlatformServer.store.list("documents")) {
            if (uid.equals(str(d, "fileUid"))) {
                return new Object[]{pdf(), "application/pdf"};
            }
            if (d.has("audioFileUid") && d.getAsJsonArray("audioFileUid").toString().contains("\"" + uid + "\"")) {
                return new Object[]{wav(), "audio/wav"};
            }
        }
        return LogHandler.file(uid);
    }

    /** A small valid PDF of two blank A4 pages. */
    static byte[] pdf() {
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /** One second of silence as a WAV file (8 kHz, 8-bit, mono). */
    static byte[] wav() {
        int n = 8000;
        byte[] w = new byte[44 + n];
        System.arraycopy("RIFF".getBytes(StandardCharsets.US_ASCII), 0, w, 0, 4);
        le(w, 4, 36 + n, 4);
        System.arraycopy("WAVEfmt ".getBytes(StandardCharsets.US_ASCII), 0, w, 8, 8);
        le(w, 16, 16, 4);
        le(w, 20, 1, 2);
        le(w, 22, 1, 2);
        le(w, 24, 8000, 4);
        le(w, 28, 8000, 4);
        le(w, 32, 1, 2);
        le(w, 34, 8, 2);
        System.arraycopy("data".getBytes(StandardCharsets.US_ASCII), 0, w, 36, 4);
        le(w, 40, n, 4);
        Arrays.fill(w, 44, w.length, (byte) 0x80);
        return w;
    }

    private static void le(byte[] b, int at, int value, int size) {
        for (int i = 0; i < size; i++) {
            b[at + i] = (byte) (value >> (8 * i));
        }
    }
}
