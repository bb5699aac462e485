// Part of the replacement platform server (see PlatformServer): its in-memory state, seeded from
// seed.json (classpath platform/seed.json, else -Dplatform.seed, else stubs/server/platform/seed.json).
package platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import platform.PlatformServer.Fail;

final class Store {
    static final long SMS_TTL = 5 * 60_000L;
    static final long CAPTCHA_TTL = 2 * 60_000L;

    final String baseUrl;
    final JsonObject seed;
    final List<JsonObject> users = new ArrayList<>();
    final SecureRandom random = new SecureRandom();
    /** token → session */
    final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** phone#type → code sent and not used yet */
    final Map<String, Code> codes = new ConcurrentHashMap<>();
    /** phone → the last code sent to it */
    final Map<String, String> lastCode = new ConcurrentHashMap<>();
    /** captcha token → puzzle not checked yet */
    final Map<String, Puzzle> puzzles = new ConcurrentHashMap<>();
    /** captcha token → expiry of a passed check that sendSms has not used yet */
    final Map<String, Long> passed = new ConcurrentHashMap<>();
    /** licences.json, changed as the licence endpoints run (LicenceHandler) */
    final JsonObject licences = seedFile("licences.json");
    /** fileUid → an uploaded or generated file (LicenceHandler) */
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    volatile int lastPuzzleX = -1;
    /** How far the server's clock runs ahead of the machine's (PlatformServer.advanceClock). */
    volatile long clockAhead;

    Store(int port) throws IOException {
        baseUrl = "http://127.0.0.1:" + port + "/";
        try (InputStream in = openSeed()) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        seed.getAsJsonArray("users").forEach(u -> users.add(u.getAsJsonObject()));
    }

    private static InputStream openSeed() throws IOException {
        InputStream in = Store.class.getResourceAsStream("seed.json");
        if (in != null) {
            return in;
        }
        return new FileInputStream(System.getProperty("platform.seed", "stubs/server/platform/seed.json"));
    }

    /** A handler's own seed file beside seed.json (classpath platform/NAME, else stubs/server/platform/NAME), read afresh. */
    static JsonObject seedFile(String name) {
        try (InputStream in = Store.class.getResourceAsStream(name) != null ? Store.class.getResourceAsStream(name)
                : new FileInputStream("stubs/server/platform/" + name)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("seed file " + name, e);
        }
    }

    // ---- users and sessions

    JsonObject userByPhone(String phone) {
        return find(users, "cellphone", phone);
    }

    JsonObject addUser(String phone, String password) {
        JsonObject u = new JsonObject();
        u.addProperty("id", "u" + (users.size() + 1));
        u.addProperty("uname", "");
        u.addProperty("cellphone", phone);
        u.addProperty("password", password);
        u.addProperty("cardNo", "");
        u.addProperty("active", "1");
        u.addProperty("liveResult", "0");
        u.addProperty("origin", "0");
        u.addProperty("createTime", now());
        u.add("orgIds", new JsonArray());
        users.add(u);
        return u;
    }

    String login(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, new Session(str(user, "id")));
        return token;
    }

    JsonObject userFor(String token) {
        Session s = token == null ? null : sessions.get(token);
        if (s == null) {
            throw new Fail(401, "401", "未登录或登录信息无效");
        }
        JsonObject user = find(users, "id", s.userId);
        if (s.ended || user == null || bool(user, "revoked")) {
            throw new Fail("1105", "登录信息已失效,请重新登录");
        }
        return user;
    }

    void endSessions(String userId) {
        sessions.values().stream().filter(s -> s.userId.equals(userId)).forEach(s -> s.ended = true);
    }

    /** The server's time: codes and captcha checks expire by it. */
    long millis() {
        return System.currentTimeMillis() + clockAhead;
    }

    /** The object under this name in the record, made empty when it has none. */
    static JsonObject child(JsonObject record, String name) {
        if (!record.has(name)) {
            record.add(name, new JsonObject());
        }
        return record.getAsJsonObject(name);
    }

    // ---- SMS codes

    void sendCode(String phone, int type) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(phone + "#" + type, new Code(code, millis() + SMS_TTL));
        lastCode.put(phone, code);
        System.out.println("[platform] SMS to " + phone + " (type " + type + "): code " + code + ", valid 5 minutes");
    }

    /** Checks and uses up the code sent to this phone for this type. */
    void useCode(String phone, int type, String code) {
        Code c = codes.get(phone + "#" + type);
        if (c == null || c.expires < millis()) {
            throw new Fail("验证码已失效,请重新获取");
        }
        if (!c.code.equals(code)) {
            throw new Fail("验证码错误");
        }
        codes.remove(phone + "#" + type);
    }

    // ---- seed data

    JsonObject org(String id) {
        return find(seed.getAsJsonArray("orgs"), "id", id);
    }

    List<JsonObject> list(String name) {
        List<JsonObject> out = new ArrayList<>();
        seed.getAsJsonArray(name).forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    // ---- JSON helpers

    static JsonObject find(Iterable<? extends JsonElement> items, String field, String value) {
        for (JsonElement e : items) {
            if (value != null && value.equals(str(e.getAsJsonObject(), field))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static boolean bool(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static final class Session {
        final String userId;
        volatile boolean ended;

        Session(String userId) {
            this.userId = userId;
        }
    }

    static final class Code {
        final String code;
        final long expires;

        Code(String code, long expires) {
            this.code = code;
            this.expires = expires;
        }
    }

    static final class Puzzle {
        final int x;
        final long expires;

        Puzzle(int x, long expires) {
            this.x = x;
            this.expires = expires;
        }
    }
}
