// Part of the replacement platform server (see PlatformServer): the user's personal seals (signature
// images). It lists them, sets the default, deletes one that is not the default, draws a system-made
// seal (createSignImg: a PNG drawn with java.awt, headless) and records a new seal: system-made (the
// image it drew last for the user), hand-written or uploaded (the image sent). Seed: seals.json.
package platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import platform.PlatformServer.Fail;
import platform.PlatformServer.Req;
import platform.PlatformServer.Route;

import static platform.PlatformServer.ok;
import static platform.Store.str;

final class SealHandler {
    private static final String[] TYPE_NAMES = {"系统生成", "手写签名", "上传签名"};

    private static Store owner;
    private static List<JsonObject> seals;
    /** userId → the image createSignImg drew last (Base64 PNG) */
    private static Map<String, String> drawn;

    private SealHandler() {
    }

    private static synchronized List<JsonObject> seals() {
        if (owner != PlatformServer.store) {
            seals = new ArrayList<>();
            drawn = new ConcurrentHashMap<>();
            for (JsonElement e : Store.seedFile("seals.json").getAsJsonArray("seals")) {
                JsonObject s = e.getAsJsonObject();
                s.addProperty("image", draw(str(s, "sealName")));
                seals.add(s);
            }
            owner = PlatformServer.store;
        }
        return seals;
    }

    static void routes(Map<String, Route> r) {
        r.put("api/medical/seal/applyListPerson", SealHandler::list);
        r.put("api/medical/seal/setDefault", SealHandler::setDefault);
        r.put("api/medical/seal/delete", SealHandler::delete);
        r.put("api/medical/seal/createSignImg", req -> {
            JsonObject user = req.user();
            seals();
            String img = draw(str(user, "uname"));
            drawn.put(str(user, "id"), img);
            JsonObject body = new JsonObject();
            body.addProperty("img", img);
            return ok(body);
        });
        r.put("api/medical/seal/applyPersonSeal", SealHandler::apply);
    }

    /** SignetResponse: the user's seals, the default first, then the newest. */
    static JsonObject list(Req req) {
        String userId = str(req.user(), "id");
        JsonArray out = new JsonArray();
        seals().stream().filter(s -> userId.equals(str(s, "userId")))
                .sorted((a, b) -> a.get("defaultSeal").getAsInt() != b.get("defaultSeal").getAsInt()
                        ? b.get("defaultSeal").getAsInt() - a.get("defaultSeal").getAsInt() : str(b, "createTime").compareTo(str(a, "createTime")))
                .forEach(s -> {
                    JsonObject o = new JsonObject();
                    o.addProperty("sealInfoId", str(s, "id"));
                    o.addProperty("requestId", str(s, "id"));
                    o.addProperty("sealName", str(s, "sealName"));
                    o.addProperty("alias", str(s, "sealName"));
                    o.addProperty("typeName", TYPE_NAMES[Integer.parseInt(str(s, "type")) - 1]);
                    o.addProperty("code", Integer.parseInt(str(s, "type")));
                    o.addProperty("defaultSeal", s.get("defaultSeal").getAsInt());
                    o.addProperty("imageBase64", str(s, "image"));
                    o.addProperty("base64", str(s, "image"));
                    out.add(o);
                });
        return ok(out);
    }

    static JsonObject setDefault(Req req) {
        JsonObject seal = own(req);
        for (JsonObject s : seals()) {
            if (str(seal, "userId").equals(str(s, "userId"))) {
                s.addProperty("defaultSeal", s == seal ? 1 : 0);
            }
        }
        return ok(null, "设置成功");
    }

    static JsonObject delete(Req req) {
        JsonObject seal = own(req);
        if (seal.get("defaultSeal").getAsInt() == 1) {
            throw new Fail("默认印章不支持删除");
        }
        seals().remove(seal);
        return ok(null, "删除成功");
    }

    /** sealName, type ("1" system-made, "2" hand-written, "3" uploaded), sealFileBase64 (2 and 3), orgId. */
    static JsonObject apply(Req req) {
        String userId = str(req.user(), "id"), orgId = str(OrgHandler.memberOrg(req), "id");
        String name = req.need("sealName"), type = req.need("type"), image;
        seals();
        if ("1".equals(type)) {
            image = drawn.remove(userId);
            if (image == null) {
                throw new Fail("请先生成系统印章");
            }
        } else if ("2".equals(type) || "3".equals(type)) {
            image = req.need("sealFileBase64");
            try {
                if (ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(image))) == null) {
                    throw new Fail("印章图片格式错误");
                }
            } catch (IOException | IllegalArgumentException e) {
                throw new Fail("印章图片格式错误");
            }
        } else {
            throw new Fail("印章类型无效: " + type);
        }
        boolean first = seals().stream().noneMatch(s -> userId.equals(str(s, "userId")));
        JsonObject seal = new JsonObject();
        String id = "s" + System.nanoTime();
        seal.addProperty("id", id);
        seal.addProperty("userId", userId);
        seal.addProperty("orgId", orgId);
        seal.addProperty("sealName", name);
        seal.addProperty("type", type);
        seal.addProperty("defaultSeal", first ? 1 : 0);
        seal.addProperty("image", image);
        seal.addProperty("createTime", Store.now());
        seals().add(seal);
        JsonObject body = new JsonObject();
        body.addProperty("key", id);
        return ok(body, "印章申请成功");
    }

    private static JsonObject own(Req req) {
        String userId = str(req.user(), "id"), id = req.need("requestId");
        OrgHandler.memberOrg(req);
        for (JsonObject s : seals()) {
            if (id.equals(str(s, "id")) && userId.equals(str(s, "userId"))) {
                return s;
            }
        }
        throw new Fail("印章不存在: " + id);
    }

    /** A round red seal (ring, star and the name where a font is at hand) as Base64 PNG. */
    static String draw(String name) {
        BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xD0, 0x10, 0x10));
        g.setStroke(new BasicStroke(8));
        g.drawOval(8, 8, 184, 184);
        int[] xs = new int[10], ys = new int[10];
        for (int i = 0; i < 10; i++) {
            double a = Math.PI / 2 + i * Math.PI / 5, r = i % 2 == 0 ? 40 : 16;
            xs[i] = (int) (100 + r * Math.cos(a));
            ys[i] = (int) (90 - r * Math.sin(a));
        }
        g.fillPolygon(xs, ys, 10);
        try {
            g.setFont(g.getFont().deriveFont(24f));
            g.drawString(name == null ? "" : name, 100 - g.getFontMetrics().stringWidth(String.valueOf(name)) / 2, 160);
        } catch (RuntimeException | Error noFont) {
            // no font on this machine: the seal keeps its ring and star
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
