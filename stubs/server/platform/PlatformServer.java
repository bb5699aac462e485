// Stands in for the platform server the app talks to (Config.DOMAIN, and each organisation's url,
// which becomes Config.QRDOMAIN): a small HTTP server on the JDK's com.sun.net.httpserver with
// in-memory state seeded from seed.json. Start: main [port] (or -Dplatform.port, default 18080),
// or PlatformServer.start(port) / stop() from tests. The same routes are also served over HTTPS on
// -Dplatform.tlsPort (default 8142, 0 = none) for the code's fixed https://*.example:8142/ addresses
// (the upgrade file), which the JVM's hosts file maps to 127.0.0.1.
package platform;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static platform.Store.str;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class PlatformServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Map<String, Route> ROUTES = new HashMap<>();
    /** path prefix → a file served as bytes (the rest of the path is the file's name); a longer prefix is tried first */
    private static final Map<String, FileRoute> FILES = new java.util.TreeMap<>(java.util.Comparator.reverseOrder());
    static Store store;
    private static HttpServer server, tls;
    private static ExecutorService worker;

    static {
        CaptchaHandler.routes(ROUTES);
        AccountHandler.routes(ROUTES);
        OrgHandler.routes(ROUTES);
        TabsHandler.routes(ROUTES);
        BiometricHandler.routes(ROUTES);
        ShieldHandler.routes(ROUTES);
        MineHandler.routes(ROUTES);
        RealNameHandler.routes(ROUTES);
        CloudCertHandler.routes(ROUTES);
        GrantHandler.routes(ROUTES);
        LicenceHandler.routes(ROUTES, FILES);
        SignHandler.routes(ROUTES, FILES);
        ScanHandler.routes(ROUTES, FILES);
        AutoSignHandler.routes(ROUTES);
        SealHandler.routes(ROUTES);
        LogHandler.routes(ROUTES);
    }

    private PlatformServer() {
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("platform.port", 18080));
    }

    /** Starts on 127.0.0.1:port with a fresh state; does nothing if it already runs on that port. */
    public static synchronized void start(int port) throws IOException {
        if (server != null && server.getAddress().getPort() == port) {
            return;
        }
        stop();
        System.setProperty("java.awt.headless", "true");
        Store fresh = new Store(port);
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException e) {
            // a copy of this class in another class loader (a second Robolectric sandbox) serves it
            if (String.valueOf(port).equals(System.getProperty("platform.running"))) {
                return;
            }
            throw e;
        }
        store = fresh;
        // one worker thread: requests are served in turn, so the state needs no locking
        worker = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "platform-server");
            t.setDaemon(true);
            return t;
        });
        listen(server);
        System.setProperty("platform.running", String.valueOf(port));
        int tlsPort = Integer.getInteger("platform.tlsPort", 8142);
        if (tlsPort > 0) {
            try {
                SSLContext ssl = selfSigned();
                HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", tlsPort), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                listen(https);
                tls = https;
            } catch (Exception e) {
                System.out.println("[platform] no https listener on port " + tlsPort + ": " + e);
            }
        }
        System.out.println("[platform] ready on " + store.baseUrl + (tls == null ? "" : " and https://127.0.0.1:" + tlsPort + "/"));
    }

    private static void listen(HttpServer http) {
        http.createContext("/", PlatformServer::serve);
        http.setExecutor(worker);
        http.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            if (tls != null) {
                tls.stop(0);
                tls = null;
            }
            worker.shutdownNow();
            server = null;
            System.clearProperty("platform.running");
            System.out.println("[platform] stopped");
        }
    }

    /**
     * A TLS context with the self-signed certificate for upgrade.example in platform-tls.p12, which
     * the test JVM trusts (javax.net.ssl.trustStore, in the pom).
     */
    private static SSLContext selfSigned() throws Exception {
        char[] pass = "platform".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = PlatformServer.class.getResourceAsStream("platform-tls.p12")) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        // Under Robolectric, Conscrypt is the JVM's first security provider, and the JDK's own TLS then
        // fails to start (it cannot set up its binary-curve groups): Conscrypt's TLS serves there.
        SSLContext ssl;
        try {
            ssl = SSLContext.getInstance("TLS", (Provider) Class.forName("org.conscrypt.OpenSSLProvider").getConstructor().newInstance());
        } catch (ClassNotFoundException e) {
            ssl = SSLContext.getInstance("TLS");
        }
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    /** The last SMS code "sent" to this phone (any type), or null. */
    public static String smsCode(String phone) {
        return store == null ? null : store.lastCode.get(phone);
    }

    /** The piece's x (background pixels) of the last slider puzzle handed out, or -1. */
    public static int captchaX() {
        return store == null ? -1 : store.lastPuzzleX;
    }

    /** How many requests this path has had since the server started. */
    public static int served(String path) {
        return store == null ? 0 : store.served.getOrDefault(path, 0);
    }

    /** Moves the server's clock on (SMS codes and captcha checks expire by it); a new start resets it. */
    public static void advanceClock(Duration by) {
        store.clockAhead += by.toMillis();
    }

    /** Makes a QR code of this kind (busiType, as the app dispatches it) as the web pages would; fields change the seed's. Returns its text. */
    public static String qrCode(String busiType, Map<String, String> fields) {
        return ScanHandler.make(busiType, fields);
    }

    /** What the app answered to the QR code with this text (who, how, with which certificate, the signature), or null. */
    public static Map<String, String> qrAnswer(String qrText) {
        return ScanHandler.answer(qrText);
    }

    /** Sets the user's certificate PIN (the licence screens check it through api/cert/checkPin). */
    public static void setPin(String phone, String pin) {
        ShieldHandler.setPin(str(store.userByPhone(phone), "id"), pin);
    }

    /**
     * The reviewing side: approves or rejects (with the reason) the user's application under review,
     * as the licence office would. Returns false when none is under review.
     */
    public static boolean reviewLicence(String phone, boolean approve, String reason) {
        return LicenceHandler.review(str(store.userByPhone(phone), "id"), approve, reason);
    }

    interface Route {
        JsonObject handle(Req req) throws Exception;
    }

    /** A file's bytes and content type. */
    static final class File {
        final byte[] bytes;
        final String type;

        File(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    interface FileRoute {
        /** The file's bytes and content type, or null when there is no such file. */
        Object[] handle(Req req, String name) throws Exception;
    }

    /** A refusal: HTTP status, result_code and result_msg of the reply. */
    static final class Fail extends RuntimeException {
        final int status;
        final String code;

        Fail(String msg) {
            this(200, "1", msg);
        }

        Fail(String code, String msg) {
            this(200, code, msg);
        }

        Fail(int status, String code, String msg) {
            super(msg);
            this.status = status;
            this.code = code;
        }
    }

    static JsonObject ok(Object body) {
        return ok(body, "操作成功");
    }

    static JsonObject ok(Object body, String msg) {
        JsonObject o = reply(true, "0", msg);
        if (body != null) {
            o.add("body", body instanceof JsonElement ? (JsonElement) body : GSON.toJsonTree(body));
        }
        return o;
    }

    private static JsonObject reply(boolean success, String code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("result_code", code);
        o.addProperty("result_msg", msg);
        return o;
    }

    private static void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        int status = 200;
        JsonObject out;
        try {
            for (Map.Entry<String, FileRoute> f : FILES.entrySet()) {
                if (path.startsWith(f.getKey())) {
                    Object[] file = f.getValue().handle(new Req(ex), path.substring(f.getKey().length()));
                    if (file == null) {
                        throw new Fail(404, "404", "文件不存在");
                    }
                    System.out.println("[platform] " + ex.getRequestMethod() + " /" + path + " -> file");
                    ex.getResponseHeaders().set("Content-Type", (String) file[1]);
                    ex.sendResponseHeaders(200, ((byte[]) file[0]).length);
                    try (OutputStream os = ex.getResponseBody()) {
                        os.write((byte[]) file[0]);
                    }
                    return;
                }
            }
            store.served.merge(path, 1, Integer::sum);
            Route route = ROUTES.get(path);
            out = route == null ? reply(false, "404", "not served by the replacement server: " + path)
                    : route.handle(new Req(ex));
        } catch (Fail f) {
            status = f.status;
            out = reply(false, f.code, f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            out = reply(false, "500", "server error: " + e);
        }
        System.out.println("[platform] " + ex.getRequestMethod() + " /" + path + " -> " + status + " "
                + (out.has("result_code") ? out.get("result_code").getAsString() + " " + out.get("result_msg").getAsString() : ""));
        byte[] bytes = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** One request: its parameters (query, form or JSON body, merged) and its token. */
    static final class Req {
        private final Map<String, String> params = new HashMap<>();
        /** multipart file parts: name → bytes */
        final Map<String, byte[]> files = new HashMap<>();
        final String token;
        /** The path asked for, without its leading slash. */
        final String path;

        Req(HttpExchange ex) throws IOException {
            path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            form(ex.getRequestURI().getRawQuery());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            byte[] raw = readAll(ex.getRequestBody());
            String body = new String(raw, StandardCharsets.UTF_8);
            if (type.contains("multipart") && type.contains("boundary=")) {
                multipart(raw, type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim());
            } else if (type.contains("json") && !body.trim().isEmpty()) {
                JsonElement json = JsonParser.parseString(body);
                if (json.isJsonObject()) {
                    json.getAsJsonObject().entrySet().forEach(e -> params.put(e.getKey(),
                            e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString()));
                }
            } else if (!type.contains("multipart")) {
                form(body);
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            token = auth == null ? null : auth.replaceFirst("^Bearer\\s+", "").trim();
        }

        /** The parameter, or null when absent or blank. */
        String get(String name) {
            String v = params.get(name);
            return v == null || v.trim().isEmpty() ? null : v.trim();
        }

        String need(String name) {
            String v = get(name);
            if (v == null) {
                throw new Fail("缺少参数: " + name);
            }
            return v;
        }

        /** The signed-in user: HTTP 401 without a known token, result_code 1105 once it has ended. */
        JsonObject user() {
            return store.userFor(token);
        }

        /** multipart/form-data: text parts become parameters, parts with a filename go to files. */
        private void multipart(byte[] raw, String boundary) {
            String text = new String(raw, StandardCharsets.ISO_8859_1);
            String sep = "--" + boundary;
            for (String part : text.split(java.util.regex.Pattern.quote(sep))) {
                int head = part.indexOf("\r\n\r\n");
                if (head < 0 || !part.startsWith("\r\n")) {
                    continue;
                }
                String headers = part.substring(0, head);
                java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                if (!name.find()) {
                    continue;
                }
                byte[] content = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                if (headers.contains("filename=")) {
                    files.put(name.group(1), content);
                } else {
                    params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
        }

        private void form(String s) throws UnsupportedEncodingException {
            if (s == null || s.isEmpty()) {
                return;
            }
            for (String pair : s.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    // a repeated field (a list: dataIds=a&dataIds=b) gives its values joined by commas
                    params.merge(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"),
                            (a, b) -> a + "," + b);
                }
            }
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
