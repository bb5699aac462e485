// Part of the replacement platform server (see PlatformServer): electronic practice licences
// (doctor, nurse, pharmacist). Each user's applications (status 1 under review, 2 approved,
// 3 rejected; PlatformServer.reviewLicence is the reviewing side) and licences, the licence office's
// register (number lookups, and the photo reader, which reads the licence number from the QR code
// on a licence photo), uploaded files, each licence's document (a PDF, with a PNG preview of its
// page), its QR code and its on-chain record (hashes of the document). Seed: licences.json.
package platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import platform.PlatformServer.Fail;
import platform.PlatformServer.FileRoute;
import platform.PlatformServer.Req;
import platform.PlatformServer.Route;

import static platform.PlatformServer.ok;
import static platform.Store.str;

final class LicenceHandler {
    /** The form's fields, in licenseSubmit's order after photoUid, licenseUid, category and code. */
    private static final String[] FIELDS = {"realName", "sex", "nation", "birthday", "cpetCode", "workCode", "qualification",
            "level", "type", "ranged", "areaName", "unitName", "issueAuthority", "issueTime", "endTime"};
    /** The fields each category must have (a nurse's ranged is the department). */
    private static final Map<String, String[]> REQUIRED = Map.of(
            "DOCTOR", new String[]{"realName", "sex", "nation", "birthday", "cpetCode", "qualification", "level", "type", "ranged",
                    "areaName", "unitName", "issueAuthority", "issueTime"},
            "NURSE", new String[]{"realName", "sex", "nation", "birthday", "cpetCode", "qualification", "type", "ranged",
                    "areaName", "unitName", "issueAuthority", "issueTime", "endTime"},
            "PHARMACIST", new String[]{"realName", "cpetCode", "workCode", "type", "ranged", "areaName", "unitName",
                    "issueAuthority", "issueTime", "endTime"});
    /** The app's LicensesBaseInfo / ElectBaseInfoResponse names of FIELDS (and the ID card), per category. */
    private static final Map<String, String[]> BASE_NAMES = Map.of(
            "DOCTOR", new String[]{"doctorName", "doctorSex", "doctorNational", "doctorBirthday", "doctorCpetcode", "doctorWorkcode",
                    "doctorWorkcpet", "doctorParcticelevel", "doctorParcticeclass", "doctorParcticescope", "doctorAreaname",
                    "doctorUnitname", "doctorOrganname", "doctorWorkdate", null, "doctorIdcard"},
            "NURSE", new String[]{"nurseName", "nurseSex", "nurseNational", "nurseBirthday", "nurseCertcode", null, "nurseTechpost",
                    null, "nurseWorkclass", "nurseWorkoffice", "nurseAreaname", "nurseUnitname", "nurseOrganname", "nursePassdate",
                    "nurseValiddate", "nurseIdcard"},
            "PHARMACIST", new String[]{"pharmacistName", "pharmacistSex", "pharmacistNational", "pharmacistBirthday",
                    "pharmacistCpetcode", "pharmacistWorkcode", null, null, "pharmacistParcticeclass", "pharmacistParcticescope",
                    "pharmacistAreaname", "pharmacistUnitname", "pharmacistOrganname", "pharmacistWorkdate", "pharmacistValiddate",
                    "pharmacistIdcard"});

    private LicenceHandler() {
    }

    static void routes(Map<String, Route> r, Map<String, FileRoute> files) {
        r.put("api/medical/ci/fetchCategory", req -> {
            req.user();
            return ok(data().get("categories"));
        });
        r.put("api/medical/ci/uploadFile", LicenceHandler::upload);
        r.put("api/medical/ci/licenseOcr", LicenceHandler::ocr);
        r.put("api/medical/ci/fetchCiData", LicenceHandler::lookUp);
        r.put("api/medical/ci/licenseSubmit", LicenceHandler::submit);
        r.put("api/medical/ci/licenseUpdate", LicenceHandler::update);
        r.put("api/medical/ci/fetchBaeInfoList", LicenceHandler::baseInfoList);
        r.put("api/medical/ci/applyCi", LicenceHandler::applyWithBase);
        r.put("api/medical/ci/applyCICert", LicenceHandler::applyFromRegister);
        r.put("api/medical/ci/fetchCIList", LicenceHandler::list);
        r.put("api/medical/ci/showCICert", LicenceHandler::show);
        r.put("api/medical/ci/refreshCIQr", req -> ok(qr(mine(req, req.need("cid")))));
        r.put("api/medical/ci/revoke", LicenceHandler::revoke);
        r.put("api/medical/ci/updatePhoto", LicenceHandler::updatePhoto);
        r.put("api/medical/ci/fetchCiForm", req -> {
            req.user();
            return ok(bean(byField("licences", "uuidFlag", req.need("uuidFlag"), "证照")));
        });
        r.put("api/medical/ci/fetchCiChainForm", LicenceHandler::chainForm);
        r.put("api/sys/ci/fetchCiOrgForm", req -> {
            req.user();
            return ok(byField("orgLicences", "uuidFlag", req.need("uuidFlag"), "机构证照"));
        });
        files.put("api/medical/ci/downloadCIFile/", (req, uid) -> file(uid));
        files.put("api/medical/ci/preview/", (req, rest) -> file(rest.replaceFirst("/1$", "#1")));
    }

    // ---- the reviewing side

    static boolean review(String userId, boolean approve, String reason) {
        for (JsonObject app : items("applications")) {
            if (userId.equals(str(app, "userId")) && app.get("status").getAsInt() == 1) {
                app.addProperty("status", approve ? 2 : 3);
                app.addProperty("remark", approve ? "" : reason);
                app.addProperty("updateTime", Store.now());
                if (approve) {
                    // an approved change of a licensed application is carried into its licence
                    for (JsonObject ci : items("licences")) {
                        if (str(app, "id").equals(str(ci, "application")) && ci.get("valid").getAsInt() == 1) {
                            ci.add("fields", app.get("fields").deepCopy());
                            ci.addProperty("photoUid", str(app, "photoUid"));
                            makeDocument(ci);
                        }
                    }
                }
                return true;
            }
        }
        return false;
    }

    // ---- PIN

    /** The user's certificate PIN (ShieldHandler's), sent with the organisation the user works in. */
    static void checkPin(Req req, String pin) {
        OrgHandler.memberOrg(req);
        ShieldHandler.checkPin(str(req.user(), "id"), pin);
    }

    // ---- files

    static JsonObject upload(Req req) throws IOException {
        JsonObject user = req.user();
        byte[] bytes = req.files.get("file");
        if (bytes == null || bytes.length == 0) {
            throw new Fail("缺少文件");
        }
        if (ImageIO.read(new ByteArrayInputStream(bytes)) == null) {
            throw new Fail("请上传图片文件");
        }
        String uid = store(bytes);
        JsonObject body = new JsonObject();
        body.addProperty("id", uid);
        body.addProperty("fileOriginalname", "file");
        body.addProperty("fileName", uid + ".png");
        body.addProperty("fileSize", String.valueOf(bytes.length));
        body.addProperty("fileUid", uid);
        body.addProperty("fileFix", "png");
        body.addProperty("filePath", "ci/" + str(user, "id") + "/" + uid + ".png");
        body.addProperty("fileHash", sha256(bytes));
        body.addProperty("createTime", Store.now());
        return ok(body);
    }

    private static Object[] file(String uid) {
        data();
        byte[] bytes = PlatformServer.store.files.get(uid);
        if (bytes == null) {
            return null;
        }
        boolean pdf = bytes.length > 4 && new String(bytes, 0, 4, StandardCharsets.ISO_8859_1).equals("%PDF");
        return new Object[]{bytes, pdf ? "application/pdf" : "image/png"};
    }

    private static String store(byte[] bytes) {
        String uid = UUID.randomUUID().toString().replace("-", "");
        PlatformServer.store.files.put(uid, bytes);
        return uid;
    }

    // ---- the register: number lookups and the photo reader

    /** ElectOcrResponse: the register's record of the licence number (code) in the category (type). */
    static JsonObject lookUp(Req req) {
        JsonObject user = req.user();
        JsonObject rec = register(req.need("code"), req.need("type"));
        if (rec == null) {
            throw new Fail("1001", "未查询到该证书信息,请核对证书编号,或上传证照申请");
        }
        return ok(ocrBody(user, rec));
    }

    /** ElectOcrResponse: the licence number read from the QR code printed on the licence photo. */
    static JsonObject ocr(Req req) throws Exception {
        JsonObject user = req.user();
        byte[] bytes = req.files.get("file");
        BufferedImage img = bytes == null ? null : ImageIO.read(new ByteArrayInputStream(bytes));
        if (img == null) {
            throw new Fail("请上传图片文件");
        }
        int[] pixels = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
        String number;
        try {
            number = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(img.getWidth(), img.getHeight(), pixels)))).getText().trim();
        } catch (com.google.zxing.ReaderException e) {
            throw new Fail("未能识别证照信息,请重新拍摄或手动填写");
        }
        JsonObject rec = register(number, null);
        if (rec == null) {
            throw new Fail("未查询到该证书信息: " + number);
        }
        return ok(ocrBody(user, rec));
    }

    private static JsonObject ocrBody(JsonObject user, JsonObject rec) {
        if (!str(user, "cardNo").equals(str(rec, "idCard"))) {
            throw new Fail("证书信息与本人身份不符");
        }
        JsonObject body = new JsonObject();
        body.addProperty("category", categoryName(str(rec, "code")));
        body.addProperty("code", str(rec, "code"));
        for (String f : FIELDS) {
            body.addProperty(f, str(rec, f));
        }
        return body;
    }

    private static JsonObject register(String number, String code) {
        for (JsonObject rec : items("register")) {
            if (number.equals(str(rec, "cpetCode")) && (code == null || code.equals(str(rec, "code")))) {
                return rec;
            }
        }
        return null;
    }

    // ---- applications

    /** licenseSubmit: a new application, under review. */
    static JsonObject submit(Req req) {
        JsonObject user = req.user();
        String code = req.need("code");
        categoryName(code);
        for (JsonObject app : items("applications")) {
            if (str(user, "id").equals(str(app, "userId")) && code.equals(str(app, "code"))) {
                throw new Fail(app.get("status").getAsInt() == 1 ? "该类型证照申请审核中" : "已申请过该类型证照");
            }
        }
        JsonObject app = new JsonObject();
        app.addProperty("id", "a" + UUID.randomUUID().toString().substring(0, 8));
        app.addProperty("userId", str(user, "id"));
        app.addProperty("code", code);
        app.addProperty("photoUid", uploaded(req.need("photoUid")));
        app.addProperty("licenseUid", req.get("licenseUid") == null ? null : uploaded(req.get("licenseUid")));
        app.add("fields", fields(req, code));
        app.get("fields").getAsJsonObject().addProperty("idCard", str(user, "cardNo"));
        app.addProperty("status", 1);
        app.addProperty("remark", "");
        app.addProperty("createTime", Store.now());
        data().getAsJsonArray("applications").add(app);
        return ok(updateBody(app), "提交成功,请等待审核");
    }

    /** licenseUpdate: an approved or rejected application changed and sent for review again. */
    static JsonObject update(Req req) {
        JsonObject user = req.user();
        JsonObject app = byField("applications", "id", req.need("baseInfoId"), "申请");
        if (!str(user, "id").equals(str(app, "userId"))) {
            throw new Fail("不是本人的申请");
        }
        if (app.get("status").getAsInt() == 1) {
            throw new Fail("该证照申请审核中");
        }
        JsonObject fields = fields(req, str(app, "code"));
        fields.addProperty("idCard", str(user, "cardNo"));
        app.add("fields", fields);
        if (req.get("photoUid") != null) {
            app.addProperty("photoUid", uploaded(req.get("photoUid")));
        }
        if (req.get("updateDataUid") != null) {
            app.addProperty("updateDataUid", uploaded(req.get("updateDataUid")));
        }
        app.addProperty("status", 1);
        app.addProperty("remark", "");
        app.addProperty("updateTime", Store.now());
        return ok(updateBody(app), "提交成功,请等待审核");
    }

    private static JsonObject fields(Req req, String code) {
        JsonObject fields = new JsonObject();
        for (String f : FIELDS) {
            fields.addProperty(f, req.get(f) == null ? "" : req.get(f));
        }
        for (String f : REQUIRED.get(code)) {
            if (fields.get(f).getAsString().isEmpty()) {
                throw new Fail("缺少参数: " + f);
            }
        }
        return fields;
    }

    /** LicenseUpdateResponse.LicenseUpdate */
    private static JsonObject updateBody(JsonObject app) {
        JsonObject f = app.getAsJsonObject("fields"), body = new JsonObject();
        body.addProperty("realName", str(f, "realName"));
        body.addProperty("code", str(app, "code"));
        body.addProperty("level", str(f, "level"));
        body.addProperty("qualification", str(f, "qualification"));
        body.addProperty("category", categoryName(str(app, "code")));
        body.addProperty("status", app.get("status").getAsInt());
        return body;
    }

    /** ElectBaseInfoResponse: the user's applications by category, newest first. */
    static JsonObject baseInfoList(Req req) {
        String userId = str(req.user(), "id");
        JsonObject body = new JsonObject();
        for (JsonElement c : data().getAsJsonArray("categories")) {
            body.add(str(c.getAsJsonObject(), "code"), new JsonArray());
        }
        List<JsonObject> apps = new ArrayList<>(items("applications"));
        apps.sort((a, b) -> str(b, "createTime").compareTo(str(a, "createTime")));
        for (JsonObject app : apps) {
            if (userId.equals(str(app, "userId"))) {
                body.getAsJsonArray(str(app, "code")).add(baseInfo(app));
            }
        }
        return ok(body);
    }

    /** The application as the app's LicensesBaseInfo (the category's own field names). */
    private static JsonObject baseInfo(JsonObject app) {
        String code = str(app, "code");
        JsonObject f = app.getAsJsonObject("fields"), o = new JsonObject();
        for (String k : new String[]{"id", "userId", "photoUid", "licenseUid", "updateDataUid", "remark", "createTime", "updateTime", "code"}) {
            o.add(k, app.get(k));
        }
        o.addProperty("category", categoryName(code));
        o.addProperty("status", app.get("status").getAsInt());
        o.addProperty("deleted", false);
        String[] names = BASE_NAMES.get(code);
        for (int i = 0; i < FIELDS.length; i++) {
            if (names[i] != null) {
                o.addProperty(names[i], str(f, FIELDS[i]));
            }
        }
        o.addProperty(names[FIELDS.length], str(f, "idCard"));
        o.addProperty("licensed", items("licences").stream().anyMatch(ci -> str(app, "id").equals(str(ci, "application"))
                && ci.get("valid").getAsInt() == 1));
        return o;
    }

    // ---- licences

    /** applyCi: a licence of the category's approved application, with this photo. */
    static JsonObject applyWithBase(Req req) {
        JsonObject user = req.user();
        String code = req.need("code");
        for (JsonObject app : items("applications")) {
            if (str(user, "id").equals(str(app, "userId")) && code.equals(str(app, "code")) && app.get("status").getAsInt() == 2) {
                return ok(issue(user, code, app.getAsJsonObject("fields"), str(app, "id"), uploaded(req.need("photoUid")),
                        firstOrg(user)).get("id"));
            }
        }
        throw new Fail("没有审核通过的执业信息,请先提交证照申请");
    }

    /** applyCICert: a licence made from the register's record of the user in the category. */
    static JsonObject applyFromRegister(Req req) {
        JsonObject user = req.user();
        String orgId = str(OrgHandler.memberOrg(req), "id");
        String code = req.need("code");
        for (JsonObject rec : items("register")) {
            if (code.equals(str(rec, "code")) && str(user, "cardNo").equals(str(rec, "idCard"))) {
                return ok(issue(user, code, fieldsOf(rec), null, uploaded(req.need("photoUid")), orgId).get("id"));
            }
        }
        throw new Fail("未查询到您的" + categoryName(code) + "执业信息");
    }

    private static JsonObject issue(JsonObject user, String code, JsonObject fields, String appId, String photoUid, String orgId) {
        for (JsonObject ci : items("licences")) {
            if (str(user, "id").equals(str(ci, "userId")) && code.equals(str(ci, "code")) && ci.get("valid").getAsInt() == 1) {
                throw new Fail("你已申领过此类型证照");
            }
        }
        JsonObject ci = new JsonObject();
        ci.addProperty("id", "ci" + UUID.randomUUID().toString().substring(0, 8));
        ci.addProperty("userId", str(user, "id"));
        ci.addProperty("orgId", orgId);
        ci.addProperty("application", appId);
        ci.addProperty("code", code);
        ci.add("fields", fields.deepCopy());
        ci.addProperty("uuidFlag", UUID.randomUUID().toString().replace("-", "").substring(0, 12));
        ci.addProperty("photoUid", photoUid);
        ci.addProperty("photoStatus", 1);
        ci.addProperty("createTime", Store.now());
        ci.addProperty("valid", 1);
        makeDocument(ci);
        data().getAsJsonArray("licences").add(ci);
        return ci;
    }

    /** How many licences in force the user holds. */
    static long count(String userId) {
        return items("licences").stream().filter(ci -> userId.equals(str(ci, "userId")) && ci.get("valid").getAsInt() == 1).count();
    }

    /** LicensesResponse: the user's licences in force, each with its application. */
    static JsonObject list(Req req) {
        String userId = str(req.user(), "id");
        JsonArray out = new JsonArray();
        for (JsonObject ci : items("licences")) {
            if (userId.equals(str(ci, "userId")) && ci.get("valid").getAsInt() == 1) {
                out.add(bean(ci));
            }
        }
        return ok(out);
    }

    /** QRResponse: the licence's QR code, after the PIN (none when PIN-free signing is on there). */
    static JsonObject show(Req req) throws Exception {
        JsonObject ci = mine(req, req.need("cid"));
        JsonObject org = OrgHandler.memberOrg(req);
        JsonArray free = req.user().getAsJsonArray("pinFreeOrgs");
        if (req.get("pin") != null || free == null || !free.contains(org.get("id"))) {
            checkPin(req, req.get("pin"));
        }
        return ok(qr(ci));
    }

    static JsonObject revoke(Req req) {
        JsonObject ci = mine(req, req.need("cid"));
        checkPin(req, req.need("pin"));
        ci.addProperty("valid", 0);
        ci.addProperty("txStatus", false);
        ci.addProperty("updateTime", Store.now());
        return ok(null, "证照已注销");
    }

    /** updatePhoto: with photoUid, the licence's new photo; without, the current photo kept. */
    static JsonObject updatePhoto(Req req) {
        JsonObject ci = mine(req, req.need("cid"));
        OrgHandler.memberOrg(req);
        if (req.get("photoUid") == null) {
            if (ci.get("photoStatus").getAsInt() == 3) {
                throw new Fail("证照照片已失效,请上传新照片");
            }
            return ok(null, "证照已更新");
        }
        ci.addProperty("photoUid", uploaded(req.get("photoUid")));
        ci.addProperty("photoStatus", 1);
        makeDocument(ci);
        return ok(null, "证照照片已更新");
    }

    /** CiChainFormResponse: the licence with its on-chain record. */
    static JsonObject chainForm(Req req) {
        req.user();
        JsonObject ci = byField("licences", "id", req.need("ciId"), "证照");
        return ok(bean(ci));
    }

    private static JsonObject qr(JsonObject ci) throws Exception {
        String text = PlatformServer.store.baseUrl + "ci/verify?f=ca&userType=personal&dataType=pdf&id=" + str(ci, "uuidFlag")
                + "&ciId=" + str(ci, "id") + "&ts=" + PlatformServer.store.millis();
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < m.getWidth(); x++) {
            for (int y = 0; y < m.getHeight(); y++) {
                img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("qr", Base64.getEncoder().encodeToString(png(img)));
        body.addProperty("imgUid", str(ci, "fileUid"));
        body.add("ci", bean(ci));
        return body;
    }

    /** The licence as the app's Licenses. */
    private static JsonObject bean(JsonObject ci) {
        if (ci.get("valid").getAsInt() != 1) {
            throw new Fail("证照已注销");
        }
        Store s = PlatformServer.store;
        JsonObject f = ci.getAsJsonObject("fields"), o = new JsonObject();
        JsonObject owner = Store.find(s.users, "id", str(ci, "userId"));
        JsonObject org = s.org(str(ci, "orgId"));
        String code = str(ci, "code");
        for (String k : new String[]{"id", "userId", "orgId", "uuidFlag", "fileUid", "hash", "txHash", "chainName", "photoUid",
                "createTime", "updateTime", "number", "valid", "photoStatus", "txStatus"}) {
            o.add(k, ci.get(k));
        }
        o.addProperty("orgName", org == null ? "" : str(org, "deptName"));
        o.addProperty("userRealName", str(owner, "uname"));
        o.addProperty("name", categoryName(code));
        o.addProperty("category", categoryName(code));
        o.addProperty("categoryCode", code);
        o.addProperty("ciType", "personal");
        o.addProperty("ownerName", str(f, "realName"));
        o.addProperty("ownerIdCardNo", str(f, "idCard"));
        for (String k : new String[]{"sex", "nation", "birthday", "level", "type", "ranged", "qualification", "cpetCode",
                "issueAuthority", "issueTime", "unitName", "areaName"}) {
            o.addProperty(k, str(f, k));
        }
        o.addProperty("code", str(f, "cpetCode"));
        o.addProperty("expireTime", str(f, "endTime"));
        o.addProperty("pageTotal", 1);
        o.addProperty("pageWidth", 640);
        o.addProperty("pageHeight", 420);
        o.addProperty("busiType", code);
        JsonObject app = str(ci, "application") == null ? null : byField("applications", "id", str(ci, "application"), "申请");
        if (app != null) {
            o.add("baseInfo", baseInfo(app));
        }
        return o;
    }

    /**
     * The licence's document: its page drawn with the photo (the preview, a PNG), the PDF of that
     * page, the document's hash and the transaction that puts the hash on the chain.
     */
    private static void makeDocument(JsonObject ci) {
        try {
            JsonObject f = ci.getAsJsonObject("fields");
            BufferedImage page = new BufferedImage(640, 420, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = page.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, 640, 420);
            g.setColor(new Color(0x17CB8E));
            g.fillRect(0, 0, 640, 48);
            byte[] photo = PlatformServer.store.files.get(str(ci, "photoUid"));
            BufferedImage p = photo == null ? null : ImageIO.read(new ByteArrayInputStream(photo));
            if (p != null) {
                g.drawImage(p, 470, 80, 140, 180, null);
            }
            g.setColor(Color.BLACK);
            int y = 90;
            for (String k : new String[]{"cpetCode", "birthday", "issueTime", "endTime"}) {
                g.drawString(k + ": " + str(f, k), 30, y);
                y += 30;
            }
            g.dispose();
            byte[] png = png(page);
            ByteArrayOutputStream jpg = new ByteArrayOutputStream();
            ImageIO.write(page, "jpg", jpg);
            byte[] pdf = pdf(jpg.toByteArray(), 640, 420);
            String uid = store(pdf);
            PlatformServer.store.files.put(uid + "#1", png);
            String chain = str(data(), "chainName");
            ci.addProperty("fileUid", uid);
            ci.addProperty("hash", sha256(pdf));
            ci.addProperty("txHash", "0x" + sha256((chain + str(ci, "uuidFlag") + sha256(pdf) + Store.now()).getBytes(StandardCharsets.UTF_8)));
            ci.addProperty("chainName", chain);
            ci.addProperty("txStatus", true);
            ci.addProperty("number", "DZ" + str(ci, "code").charAt(0) + Math.abs(str(ci, "id").hashCode()));
            ci.addProperty("updateTime", Store.now());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A one-page PDF showing the JPEG. */
    private static byte[] pdf(byte[] jpg, int w, int h) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        String draw = "q " + w + " 0 0 " + h + " 0 0 cm /Im0 Do Q";
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h + "] /Resources << /XObject << /Im0 4 0 R >> >> /Contents 5 0 R >>",
                null, "<< /Length " + draw.length() + " >>\nstream\n" + draw + "\nendstream"};
        out.write("%PDF-1.4\n".getBytes(StandardCharsets.ISO_8859_1));
        for (int i = 0; i < objects.length; i++) {
            offsets.add(out.size());
            out.write(((i + 1) + " 0 obj\n").getBytes(StandardCharsets.ISO_8859_1));
            if (objects[i] == null) {
                out.write(("<< /Type /XObject /Subtype /Image /Width " + w + " /Height " + h + " /ColorSpace /DeviceRGB"
                        + " /BitsPerComponent 8 /Filter /DCTDecode /Length " + jpg.length + " >>\nstream\n").getBytes(StandardCharsets.ISO_8859_1));
                out.write(jpg);
                out.write("\nendstream".getBytes(StandardCharsets.ISO_8859_1));
            } else {
                out.write(objects[i].getBytes(StandardCharsets.ISO_8859_1));
            }
            out.write("\nendobj\n".getBytes(StandardCharsets.ISO_8859_1));
        }
        int xref = out.size();
        StringBuilder tail = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int o : offsets) {
            tail.append(String.format("%010d 00000 n \n", o));
        }
        tail.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        out.write(tail.toString().getBytes(StandardCharsets.ISO_8859_1));
        return out.toByteArray();
    }

    // ---- helpers

    /** licences.json as it stands; the seed's applications and licences get their files on first use. */
    private static JsonObject data() {
        JsonObject d = PlatformServer.store.licences;
        if (!d.has("ready")) {
            d.addProperty("ready", true);
            for (String list : new String[]{"applications", "licences"}) {
                for (JsonObject x : items(list)) {
                    JsonObject rec = register(str(x, "register"), null);
                    x.addProperty("code", str(rec, "code"));
                    x.add("fields", fieldsOf(rec));
                    if (x.has("photo")) {
                        x.addProperty("photoUid", store(solid(str(x, "photo"))));
                    }
                }
            }
            for (JsonObject p : items("profilePhotos")) {
                PlatformServer.store.files.put(str(p, "uid"), solid(str(p, "photo")));
            }
            for (JsonObject ci : items("licences")) {
                if (!ci.has("photoUid")) {
                    ci.addProperty("photoUid", str(byField("applications", "id", str(ci, "application"), "申请"), "photoUid"));
                }
                ci.addProperty("valid", 1);
                makeDocument(ci);
            }
        }
        return d;
    }

    /** A photo of one colour (the seed's photos). */
    private static byte[] solid(String color) {
        BufferedImage img = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.decode(color));
        g.fillRect(0, 0, 120, 160);
        g.dispose();
        return png(img);
    }

    private static List<JsonObject> items(String list) {
        List<JsonObject> out = new ArrayList<>();
        data().getAsJsonArray(list).forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    private static JsonObject byField(String list, String field, String value, String what) {
        JsonObject x = Store.find(data().getAsJsonArray(list), field, value);
        if (x == null) {
            throw new Fail(what + "不存在");
        }
        return x;
    }

    /** The signed-in user's licence in force. */
    private static JsonObject mine(Req req, String cid) {
        JsonObject ci = byField("licences", "id", cid, "证照");
        if (!str(req.user(), "id").equals(str(ci, "userId")) || ci.get("valid").getAsInt() != 1) {
            throw new Fail("证照不存在或已注销");
        }
        return ci;
    }

    /** The first hospital (not a province office) the user works in. */
    private static String firstOrg(JsonObject user) {
        for (JsonElement id : user.getAsJsonArray("orgIds")) {
            JsonObject org = PlatformServer.store.org(id.getAsString());
            if (org != null && !"1".equals(str(org, "level"))) {
                return id.getAsString();
            }
        }
        return null;
    }

    private static JsonObject fieldsOf(JsonObject rec) {
        JsonObject f = new JsonObject();
        for (String k : FIELDS) {
            f.addProperty(k, str(rec, k));
        }
        f.addProperty("idCard", str(rec, "idCard"));
        return f;
    }

    private static String categoryName(String code) {
        JsonObject c = Store.find(data().getAsJsonArray("categories"), "code", code);
        if (c == null) {
            throw new Fail("未知的证照类型: " + code);
        }
        return str(c, "name");
    }

    /** A file uid this server handed out for an upload. */
    private static String uploaded(String uid) {
        if (!PlatformServer.store.files.containsKey(uid)) {
            throw new Fail("文件不存在: " + uid);
        }
        return uid;
    }

    private static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private static String sha256(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
