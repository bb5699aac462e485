// Part of the replacement platform server (see PlatformServer): the signing log. Its entries are
// seed.json's "signLogs" (where signing adds entries) and those of logs.json; TabsHandler pages them
// (fetchSignLogPage). Here: one entry's detail (fetchSignLogDetail: the signed text, or the signed
// PDF's file id) and the file itself (the signed PDF made here for an entry of logs.json, which
// SignHandler's downloadFile/{fileUid} serves).
package platform;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import platform.PlatformServer.Fail;
import platform.PlatformServer.Req;
import platform.PlatformServer.Route;

import static platform.PlatformServer.ok;
import static platform.Store.str;

final class LogHandler {
    private static Store owner;
    private static List<JsonObject> own;
    /** fileUid → file */
    private static Map<String, PlatformServer.File> files;

    private LogHandler() {
    }

    private static synchronized void load() {
        if (owner != PlatformServer.store) {
            own = new ArrayList<>();
            files = new ConcurrentHashMap<>();
            for (JsonElement e : Store.seedFile("logs.json").getAsJsonArray("signLogs")) {
                JsonObject l = e.getAsJsonObject();
                if (l.has("toSignRepeat")) {
                    l.addProperty("toSign", str(l, "toSign").repeat(l.get("toSignRepeat").getAsInt()));
                    l.remove("toSignRepeat");
                }
                if (l.has("fileUid")) {
                    files.put(str(l, "fileUid"), new PlatformServer.File(pdf(str(l, "fileName"), str(l, "transId")), "application/pdf"));
                }
                own.add(l);
            }
            owner = PlatformServer.store;
        }
    }

    /** Every signing-log entry: seed.json's signLogs, then logs.json's. */
    static List<JsonObject> logs() {
        load();
        List<JsonObject> all = PlatformServer.store.list("signLogs");
        all.addAll(own);
        return all;
    }

    /** A log entry's PDF for api/sign/downloadFile/{fileUid} (SignHandler's): bytes and type, or null. */
    static Object[] file(String fileUid) {
        load();
        PlatformServer.File f = files.get(fileUid);
        return f == null ? null : new Object[]{f.bytes, f.type};
    }

    static void routes(Map<String, Route> r) {
        r.put("api/sign/fetchSignLogDetail", LogHandler::detail);
    }

    /** LogDetailsResponse: type "pdf" with fileUid for a signed PDF, else "data" with the signed text. */
    static JsonObject detail(Req req) {
        String userId = str(req.user(), "id"), transId = req.need("transId");
        JsonObject log = logs().stream().filter(l -> transId.equals(str(l, "transId")) && userId.equals(str(l, "userId")))
                .findFirst().orElseThrow(() -> new Fail("签名记录不存在: " + transId));
        JsonObject body = new JsonObject();
        body.addProperty("transId", transId);
        if (log.has("fileUid")) {
            body.addProperty("type", "pdf");
            body.addProperty("fileUid", str(log, "fileUid"));
            body.addProperty("pageTotal", 1);
        } else {
            JsonObject doc = Store.find(PlatformServer.store.seed.getAsJsonArray("documents"), "id", str(log, "docId"));
            body.addProperty("type", "data");
            body.addProperty("toSign", log.has("toSign") ? str(log, "toSign") : doc == null ? null : str(doc, "dataContent"));
        }
        return ok(body);
    }

    /** A one-page PDF that names the signed document and the signing's transaction id. */
    static byte[] pdf(String title, String transId) {
        String text = "BT /F1 18 Tf 72 720 Td (Signed document) Tj 0 -28 Td (" + transId + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        write(out, "%PDF-1.4\n% " + title + "\n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.size()));
            write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        int at = out.size();
        write(out, xref + "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + at + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        out.write(b, 0, b.length);
    }
}
