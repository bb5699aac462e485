// Part of the replacement platform server (see PlatformServer): granting signing rights (the Auth tab).
// It keeps each grant between two colleagues of one organisation with its state — 0 waiting for the
// grantor (an application, or a QR scanned), 1 in force, 2 refused, 3 terminated, 4 expired (past its
// end date) — and the documents signed under it. The grantor's agreement text comes signed by the
// mobile shield (a P7), checked against a device certificate the server issued him (ShieldHandler).
// The QR with which a user asks for a grant expires after qrSeconds; scanning it (api/qrcode/
// qrCodAnalysis) opens a grant that the scanner then answers. Seed: seed.json's grants and
// grants.json (more colleagues, grants, the documents signed under them).
package platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import java.util.stream.Collectors;

import platform.PlatformServer.Fail;
import platform.PlatformServer.Req;
import platform.PlatformServer.Route;

import static platform.PlatformServer.ok;
import static platform.Store.str;

final class GrantHandler {
    static final int WAITING = 0, IN_FORCE = 1, REFUSED = 2, TERMINATED = 3, EXPIRED = 4;
    private static final String[] STATUS = {"待处理", "授权中", "已拒绝", "已终止", "已过期"};
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";

    private static Store owner;
    private static State state;

    private GrantHandler() {
    }

    /** What this part of the server holds for one start. */
    static final class State {
        final List<JsonObject> grants = new ArrayList<>();
        final List<JsonObject> docs = new ArrayList<>();
        /** QR uid → the QR (ownerId, orgId, expires, grantId once scanned) */
        final Map<String, JsonObject> qrs = new ConcurrentHashMap<>();
        final int qrSeconds;
        int next;

        State(Store s, JsonObject seed) {
            seed.getAsJsonArray("colleagues").forEach(u -> s.users.add(u.getAsJsonObject()));
            List<JsonObject> all = s.list("grants");
            seed.getAsJsonArray("grants").forEach(g -> all.add(g.getAsJsonObject()));
            for (JsonObject g : all) {
                JsonObject o = g.deepCopy();
                o.addProperty("createTime", ms(str(g, "grantDate")));
                o.addProperty("grantDate", ms(str(g, "grantDate")));
                o.addProperty("endDate", ms(str(g, "endDate")));
                grants.add(o);
            }
            seed.getAsJsonArray("grantDocs").forEach(d -> docs.add(d.getAsJsonObject()));
            qrSeconds = seed.get("qrSeconds").getAsInt();
            next = grants.size();
        }
    }

    static synchronized State state() {
        if (owner != PlatformServer.store) {
            state = new State(PlatformServer.store, Store.seedFile("grants.json"));
            owner = PlatformServer.store;
        }
        return state;
    }

    static void routes(Map<String, Route> r) {
        r.put("api/signGrant/fetchGrantRecord", req -> records(req, "grantorId"));
        r.put("api/signGrant/fetchGrantedRecord", req -> records(req, "granteeId"));
        r.put("api/signGrant/fetchGrantee", GrantHandler::grantees);
        r.put("api/signGrant/grant", GrantHandler::invite);
        r.put("api/signGrant/grantApply", GrantHandler::apply);
        r.put("api/signGrant/fetchById", req -> ok(bean(party(req, null))));
        r.put("api/signGrant/grantAccept", GrantHandler::accept);
        r.put("api/signGrant/reject", req -> {
            JsonObject g = waiting(party(req, "grantorId"));
            g.addProperty("status", REFUSED);
            g.addProperty("comment", req.get("comment") == null ? "" : req.get("comment"));
            return ok(null, "已拒绝授权");
        });
        r.put("api/signGrant/terminate", req -> {
            JsonObject g = party(req, "grantorId");
            if (status(g) != IN_FORCE) {
                throw new Fail("授权不在生效状态,无法终止");
            }
            g.addProperty("status", TERMINATED);
            g.addProperty("endDate", PlatformServer.store.millis());
            return ok(null, "授权已终止");
        });
        r.put("api/signGrant/fetchDataBaseList", GrantHandler::documents);
        r.put("api/signGrant/getQrCode", GrantHandler::qrCode);
        r.put("api/signGrant/getQrCodeApplyResult", GrantHandler::qrResult);
        r.put("api/qrcode/qrCodAnalysis", req -> {
            JsonObject body = scan(req, req.need("qrCodeUid"));
            if (body == null) {
                throw new Fail("未知二维码");
            }
            return ok(body);
        });
    }

    /** AuthResponse: the grants in orgId where the user is on the given side, newest first. */
    static JsonObject records(Req req, String side) {
        String userId = str(req.user(), "id"), orgId = str(OrgHandler.memberOrg(req), "id");
        return page(req, state().grants.stream().filter(g -> orgId.equals(str(g, "orgId")) && userId.equals(str(g, side)))
                .sorted(Comparator.comparing((JsonObject g) -> g.get("createTime").getAsLong()).reversed())
                .map(GrantHandler::bean).collect(Collectors.toList()));
    }

    /** GranteeResponse: the active colleagues of the organisation (orgId), the user aside. */
    static JsonObject grantees(Req req) {
        String userId = str(req.user(), "id");
        state();
        String orgId = str(OrgHandler.memberOrg(req), "id");
        JsonArray out = new JsonArray();
        for (JsonObject u : PlatformServer.store.users) {
            if (!userId.equals(str(u, "id")) && "1".equals(str(u, "active")) && member(u, orgId)) {
                JsonObject s = new JsonObject();
                s.addProperty("userId", str(u, "id"));
                s.addProperty("orgId", orgId);
                s.addProperty("dept", deptName(u, orgId));
                s.addProperty("uname", str(u, "uname"));
                out.add(s);
            }
        }
        return ok(out);
    }

    /** The grantor signs the agreement (content, P7 sigBase64) and the grants are in force until endDate. */
    static JsonObject invite(Req req) throws Exception {
        JsonObject user = req.user();
        String orgId = str(OrgHandler.memberOrg(req), "id");
        String content = req.need("content"), sig = req.need("sigBase64");
        long end = future(req.need("endDate"));
        verify(user, content, sig);
        for (JsonObject grantee : colleagues(user, orgId, req.need("granteeIds"))) {
            JsonObject g = add(orgId, str(user, "id"), str(grantee, "id"), 1, end);
            signed(g, content, sig);
        }
        return ok(null, "授权成功");
    }

    /** The user asks each grantor for his signing right until endDate; each grant waits for its grantor. */
    static JsonObject apply(Req req) {
        JsonObject user = req.user();
        String orgId = str(OrgHandler.memberOrg(req), "id");
        long end = future(req.need("endDate"));
        for (JsonObject grantor : colleagues(user, orgId, req.need("grantorIds"))) {
            add(orgId, str(grantor, "id"), str(user, "id"), 2, end);
        }
        return ok(null, "申请已提交");
    }

    /** The grantor accepts a waiting grant with the agreement signed (P7) under his device certificate. */
    static JsonObject accept(Req req) throws Exception {
        JsonObject user = req.user();
        JsonObject g = waiting(party(req, "grantorId"));
        String content = req.need("content"), sig = req.need("sigBase64"), endDate = req.need("endDate");
        long end = future(endDate);
        if (!content.contains(endDate)) {
            throw new Fail("签名原文与授权截止时间不符");
        }
        verify(user, content, sig);
        signed(g, content, sig);
        g.addProperty("status", IN_FORCE);
        g.addProperty("grantDate", PlatformServer.store.millis());
        g.addProperty("endDate", end);
        return ok(null, "授权成功");
    }

    /** AuthDataBaseResponse: the documents signed under a grant one of its parties can see. */
    static JsonObject documents(Req req) {
        String id = str(party(req, null), "id");
        return page(req, state().docs.stream().filter(d -> id.equals(str(d, "grantId")))
                .sorted(Comparator.comparing((JsonObject d) -> str(d, "updateTime")).reversed()).map(d -> {
                    JsonObject o = d.deepCopy();
                    o.addProperty("createTime", String.valueOf(ms(str(d, "createTime"))));
                    o.addProperty("updateTime", String.valueOf(ms(str(d, "updateTime"))));
                    return o;
                }).collect(Collectors.toList()));
    }

    // ---- asking by QR

    /** AuthQrResponse: a new QR asking colleagues of orgId for a grant, valid qrSeconds. */
    static JsonObject qrCode(Req req) throws Exception {
        JsonObject user = req.user();
        String orgId = str(OrgHandler.memberOrg(req), "id");
        String uid = UUID.randomUUID().toString().replace("-", "");
        JsonObject qr = new JsonObject();
        qr.addProperty("ownerId", str(user, "id"));
        qr.addProperty("orgId", orgId);
        qr.addProperty("expires", PlatformServer.store.millis() + state().qrSeconds * 1000L);
        state().qrs.put(uid, qr);
        BitMatrix m = new QRCodeWriter().encode(PlatformServer.store.baseUrl + "qr?f=ca&t=" + uid, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
        for (int x = 0; x < m.getWidth(); x++) {
            for (int y = 0; y < m.getHeight(); y++) {
                img.setRGB(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        JsonObject body = new JsonObject();
        body.addProperty("qrCodeUid", uid);
        body.addProperty("qrCode", "data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray()));
        body.addProperty("expireTime", String.valueOf(state().qrSeconds));
        return ok(body);
    }

    /** AuthQrApplyResponse: -1 expired unscanned, 0 not scanned, 3 scanned and waiting, 1 granted, 2 refused. */
    static JsonObject qrResult(Req req) {
        JsonObject qr = state().qrs.get(req.need("uuid"));
        if (qr == null || !str(req.user(), "id").equals(str(qr, "ownerId"))) {
            throw new Fail("二维码不存在");
        }
        JsonObject body = new JsonObject();
        JsonObject g = grant(str(qr, "grantId"));
        String status;
        if (g == null) {
            status = qr.get("expires").getAsLong() < PlatformServer.store.millis() ? "-1" : "0";
        } else {
            int s = status(g);
            status = s == IN_FORCE ? "1" : s == REFUSED ? "2" : s == WAITING ? "3" : "-1";
            body.addProperty("grantRecordId", str(g, "id"));
        }
        body.addProperty("status", status);
        return ok(body);
    }

    /**
     * A colleague scanned a grant QR (uid): the AnalysisResponse body of a grant from him to the QR's
     * owner, waiting for his answer; null when uid is no grant QR.
     */
    static JsonObject scan(Req req, String uid) {
        JsonObject qr = state().qrs.get(uid);
        if (qr == null) {
            return null;
        }
        JsonObject user = req.user();
        if (qr.get("expires").getAsLong() < PlatformServer.store.millis()) {
            throw new Fail("二维码已过期");
        }
        if (str(user, "id").equals(str(qr, "ownerId")) || !member(user, str(qr, "orgId"))) {
            throw new Fail("只能为同一机构的同事授权");
        }
        JsonObject g = grant(str(qr, "grantId"));
        if (g == null) {
            g = add(str(qr, "orgId"), str(user, "id"), str(qr, "ownerId"), 2, 0);
            qr.addProperty("grantId", str(g, "id"));
        } else if (!str(user, "id").equals(str(g, "grantorId"))) {
            throw new Fail("二维码已被他人使用");
        }
        JsonObject body = new JsonObject();
        body.addProperty("busiType", "GRANT_APPLY");
        body.addProperty("qrCodeUid", uid);
        body.addProperty("granteeId", str(qr, "ownerId"));
        body.addProperty("grantRecordId", str(g, "id"));
        return body;
    }

    // ---- helpers

    /** The grant named by id in which the user is a party (on the given side, when given). */
    private static JsonObject party(Req req, String side) {
        String userId = str(req.user(), "id");
        JsonObject g = grant(req.need("id"));
        if (g == null || !(side == null ? userId.equals(str(g, "grantorId")) || userId.equals(str(g, "granteeId"))
                : userId.equals(str(g, side)))) {
            throw new Fail("授权记录不存在");
        }
        return g;
    }

    private static JsonObject waiting(JsonObject g) {
        int s = status(g);
        if (s != WAITING) {
            throw new Fail("该授权" + STATUS[s] + ",无法处理");
        }
        return g;
    }

    private static JsonObject grant(String id) {
        return id == null ? null : Store.find(state().grants, "id", id);
    }

    private static JsonObject add(String orgId, String grantorId, String granteeId, int type, long end) {
        State st = state();
        JsonObject g = new JsonObject();
        long now = PlatformServer.store.millis();
        g.addProperty("id", "g" + (++st.next));
        g.addProperty("orgId", orgId);
        g.addProperty("grantorId", grantorId);
        g.addProperty("granteeId", granteeId);
        g.addProperty("type", type);
        g.addProperty("status", type == 1 ? IN_FORCE : WAITING);
        g.addProperty("createTime", now);
        g.addProperty("grantDate", now);
        g.addProperty("endDate", end);
        g.addProperty("comment", "");
        st.grants.add(g);
        return g;
    }

    private static void signed(JsonObject g, String content, String sig) {
        g.addProperty("grantContent", content);
        g.addProperty("grantSig", sig);
        g.addProperty("grantTs", String.valueOf(PlatformServer.store.millis()));
    }

    /** The state as it stands now: one waiting or in force past its end date has expired. */
    static int status(JsonObject g) {
        int s = g.get("status").getAsInt();
        long end = g.get("endDate").getAsLong();
        return (s == WAITING || s == IN_FORCE) && end > 0 && end < PlatformServer.store.millis() ? EXPIRED : s;
    }

    /** A grant as the app's AuthRecord / AuthDetail. */
    private static JsonObject bean(JsonObject g) {
        JsonObject o = new JsonObject();
        String orgId = str(g, "orgId");
        for (String f : new String[]{"id", "orgId", "grantorId", "granteeId", "comment", "grantContent", "grantSig", "grantTs"}) {
            o.addProperty(f, str(g, f));
        }
        for (String who : new String[]{"grantor", "grantee"}) {
            JsonObject user = Store.find(PlatformServer.store.users, "id", str(g, who + "Id"));
            o.addProperty(who + "Name", str(user, "uname"));
            o.addProperty(who + "Dept", deptName(user, orgId));
        }
        o.addProperty("createTime", g.get("createTime").getAsLong());
        o.addProperty("updateTime", g.get("createTime").getAsLong());
        o.addProperty("grantDate", g.get("grantDate").getAsLong());
        o.addProperty("revokeDate", g.get("endDate").getAsLong());
        o.addProperty("type", g.get("type").getAsInt());
        int s = status(g);
        o.addProperty("status", s);
        o.addProperty("statusStr", STATUS[s]);
        return o;
    }

    /** The users named (comma-separated ids): active colleagues in orgId, the user aside. */
    private static List<JsonObject> colleagues(JsonObject user, String orgId, String ids) {
        state();
        List<JsonObject> out = new ArrayList<>();
        for (String id : ids.split(",")) {
            JsonObject u = Store.find(PlatformServer.store.users, "id", id.trim());
            if (u == null || str(u, "id").equals(str(user, "id")) || !"1".equals(str(u, "active")) || !member(u, orgId)) {
                throw new Fail("只能为同一机构的同事授权: " + id);
            }
            out.add(u);
        }
        return out;
    }

    /** Checks the P7 (detached, over the Base64 of content's UTF-8 bytes, as the app signs it) against a device certificate in force of the user. */
    private static void verify(JsonObject user, String content, String sig) throws Exception {
        CMSSignedData p7;
        try {
            p7 = new CMSSignedData(new CMSProcessableByteArray(Base64.getEncoder().encode(content.getBytes(StandardCharsets.UTF_8))),
                    Base64.getDecoder().decode(sig));
        } catch (Exception e) {
            throw new Fail("签名格式错误");
        }
        if (ShieldHandler.signerInForce(str(user, "id"), p7) == null) {
            throw new Fail("签名验证失败");
        }
    }

    private static long future(String endDate) {
        long end = ms(endDate);
        if (end <= PlatformServer.store.millis()) {
            throw new Fail("授权截止时间须晚于当前时间");
        }
        return end;
    }

    private static JsonObject page(Req req, List<JsonObject> all) {
        int at = Math.max(1, Integer.parseInt(req.need("pageAt"))), size = Math.max(1, Integer.parseInt(req.need("pageSize")));
        JsonArray list = new JsonArray();
        all.stream().skip((long) (at - 1) * size).limit(size).forEach(list::add);
        JsonObject body = new JsonObject();
        body.add("list", list);
        body.addProperty("pageAt", at);
        body.addProperty("pageSize", size);
        body.addProperty("totalPage", String.valueOf((all.size() + size - 1) / size));
        body.addProperty("totalRow", String.valueOf(all.size()));
        return ok(body);
    }

    private static boolean member(JsonObject user, String orgId) {
        return user.has("orgIds") && user.getAsJsonArray("orgIds").contains(new com.google.gson.JsonPrimitive(orgId));
    }

    /** The name of the user's department in the organisation, or "". */
    private static String deptName(JsonObject user, String orgId) {
        if (user != null && user.has("deptIds")) {
            for (JsonObject d : PlatformServer.store.list("departments")) {
                if (orgId.equals(str(d, "pid")) && user.getAsJsonArray("deptIds").contains(d.get("id"))) {
                    return str(d, "deptName");
                }
            }
        }
        return "";
    }

    private static long ms(String time) {
        try {
            return new SimpleDateFormat(TIME).parse(time).getTime();
        } catch (ParseException e) {
            throw new Fail("时间格式错误: " + time);
        }
    }
}
