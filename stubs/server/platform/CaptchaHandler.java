// Part of the replacement platform server (see PlatformServer): the slider captcha, speaking the
// JSON contract written on cn.com.torromex.verification.config.VConfig:
//   POST api/medical/user/getCaptcha {"captchaType":"blockPuzzle"}
//     → body {"token","originalImageBase64" (310x155 PNG with the hole),"jigsawImageBase64" (47x47 PNG piece),"y"}
//   POST api/medical/user/checkCaptcha {"token","pointX"}   (the piece's left edge, background pixels)
//     → within 5 px: body {"token","captchaVerification"}; otherwise a failure. Either way the token is spent.
// The captchaVerification is good for one sendSms within 2 minutes (AccountHandler.sendSms).
// The PIN-reset screen uses the same pair under api/sms/ on the organisation's url.
package platform;

import com.google.gson.JsonObject;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

import platform.PlatformServer.Fail;
import platform.PlatformServer.Req;
import platform.PlatformServer.Route;

final class CaptchaHandler {
    private static final int W = 310, H = 155, P = 47, TOLERANCE = 5;

    private CaptchaHandler() {
    }

    static void routes(Map<String, Route> r) {
        for (String prefix : new String[]{"api/medical/user/", "api/sms/"}) {
            r.put(prefix + "getCaptcha", CaptchaHandler::get);
            r.put(prefix + "checkCaptcha", CaptchaHandler::check);
        }
    }

    static JsonObject get(Req req) throws IOException {
        Store s = PlatformServer.store;
        Random rnd = s.random;
        int x = 70 + rnd.nextInt(W - P - 80), y = 8 + rnd.nextInt(H - P - 16);
        BufferedImage bg = background(rnd);
        BufferedImage piece = new BufferedImage(P, P, BufferedImage.TYPE_INT_ARGB);
        Shape shape = pieceShape();
        for (int i = 0; i < P; i++) {
            for (int j = 0; j < P; j++) {
                if (shape.contains(i + 0.5, j + 0.5)) {
                    int rgb = bg.getRGB(x + i, y + j);
                    piece.setRGB(i, j, rgb);
                    bg.setRGB(x + i, y + j, darker(rgb));
                }
            }
        }
        Graphics2D g = piece.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(255, 255, 255, 220));
        g.setStroke(new BasicStroke(1.5f));
        g.draw(shape);
        g.dispose();

        String token = UUID.randomUUID().toString().replace("-", "");
        s.puzzles.put(token, new Store.Puzzle(x, s.millis() + Store.CAPTCHA_TTL));
        s.lastPuzzleX = x;
        System.out.println("[platform] captcha " + token + ": piece at x=" + x + ", y=" + y);
        JsonObject body = new JsonObject();
        body.addProperty("token", token);
        body.addProperty("originalImageBase64", png(bg));
        body.addProperty("jigsawImageBase64", png(piece));
        body.addProperty("y", y);
        return PlatformServer.ok(body);
    }

    static JsonObject check(Req req) {
        Store s = PlatformServer.store;
        String token = req.need("token");
        Store.Puzzle puzzle = s.puzzles.remove(token);
        if (puzzle == null || puzzle.expires < s.millis()) {
            throw new Fail("6110", "验证码已失效,请刷新");
        }
        double x;
        try {
            x = Double.parseDouble(req.need("pointX"));
        } catch (NumberFormatException e) {
            throw new Fail("6111", "验证失败");
        }
        if (Math.abs(x - puzzle.x) > TOLERANCE) {
            throw new Fail("6111", "验证失败");
        }
        String verification = token + "---" + UUID.randomUUID().toString().replace("-", "");
        s.passed.put(verification, s.millis() + Store.CAPTCHA_TTL);
        JsonObject body = new JsonObject();
        body.addProperty("token", token);
        body.addProperty("captchaVerification", verification);
        return PlatformServer.ok(body, "验证成功");
    }

    /** Spends a captcha verification; fails unless it passed a check, is fresh and unused. */
    static void use(String verification) {
        Long expires = verification == null ? null : PlatformServer.store.passed.remove(verification);
        if (expires == null || expires < PlatformServer.store.millis()) {
            throw new Fail("请先完成滑块验证");
        }
    }

    /** A square piece with a round tab on the right and one on top. */
    private static Shape pieceShape() {
        int b = P - 10;
        Area a = new Area(new Rectangle2D.Double(1, 10, b - 1, b - 1));
        a.add(new Area(new Ellipse2D.Double(b - 6, 10 + b / 2.0 - 6, 12, 12)));
        a.add(new Area(new Ellipse2D.Double(b / 2.0 - 6, 4, 12, 12)));
        return a;
    }

    private static BufferedImage background(Random rnd) {
        BufferedImage img = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        float hue = rnd.nextFloat();
        g.setPaint(new GradientPaint(0, 0, Color.getHSBColor(hue, 0.45f, 0.95f), W, H, Color.getHSBColor(hue + 0.3f, 0.55f, 0.75f)));
        g.fillRect(0, 0, W, H);
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.35f));
        for (int i = 0; i < 14; i++) {
            g.setColor(Color.getHSBColor(rnd.nextFloat(), 0.6f, 0.9f));
            int d = 15 + rnd.nextInt(60);
            g.fillOval(rnd.nextInt(W) - d / 2, rnd.nextInt(H) - d / 2, d, d);
        }
        g.dispose();
        return img;
    }

    private static int darker(int rgb) {
        int r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
        return 0xff000000 | (r * 2 / 5) << 16 | (g * 2 / 5) << 8 | (b * 2 / 5);
    }

    private static String png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
