// Part of the replacement platform server (see PlatformServer): the user's organisations, their
// settings and counters, the agreements, the version record and the upgrade file.
package platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

import platform.PlatformServer.Fail;
import platform.PlatformServer.Req;
import platform.PlatformServer.Route;

import static platform.PlatformServer.ok;
import static platform.Store.str;

final class OrgHandler {
    /** The upgrade descriptor the app fetches from https://upgrade.example:8142/ + this path. */
    static final String UPGRADE_FILE = "v2/open/public/certtools/appVersion/upgrade/medicalandroid/pc.txt";

    private OrgHandler() {
    }

    static void routes(Map<String, Route> r) {
        r.put("api/medical/user/fetchUserOrg", OrgHandler::userOrgs);
        r.put("api/cert/pinSaveStatus", OrgHandler::pinFreeStatus);
        r.put("api/medical/user/fetchUserOrgCertCi", OrgHandler::orgCounts);
        r.put("api/cert/fetchOrgConfig", req -> ok(memberOrg(req).get("orgConfig")));
        r.put("api/sign/fetchSignData", OrgHandler::waitingCount);
        r.put("api/medical/protocol/fetchProtocol", OrgHandler::protocol);
        r.put("api/medical/version/fetchVersionData", req -> {
            req.user();
            return ok(PlatformServer.store.seed.get("version"));
        });
        r.put(UPGRADE_FILE, OrgHandler::upgradeFile);
    }

    /** UserOrgResponse: the user's organisations below province level, each with url = this server. */
    static JsonObject userOrgs(Req req) {
        Store s = PlatformServer.store;
        JsonArray out = new JsonArray();
        for (JsonElement id : req.user().getAsJsonArray("orgIds")) {
            JsonObject org = s.org(id.getAsString());
            if (org == null || "1".equals(str(org, "level"))) {
                continue;
            }
            JsonObject o = org.deepCopy();
            o.remove("orgConfig");
            o.remove("uiConfig");
            o.addProperty("deleted", false);
            o.addProperty("isLeaf", "0");
            o.addProperty("url", s.baseUrl);
            o.add("config", uiConfig(s.seed.getAsJsonObject("uiConfigs").getAsJsonArray(str(org, "uiConfig")), org.get("id").getAsString()));
            out.add(o);
        }
        return ok(out);
    }

    /** PinFreeStatusResponse (JSON body {orgId}): whether PIN-free signing is on for the user there. */
    static JsonObject pinFreeStatus(Req req) {
        JsonObject user = req.user();
        JsonObject org = memberOrg(req);
        JsonArray on = user.getAsJsonArray("pinFreeOrgs");
        JsonObject body = new JsonObject();
        body.addProperty("userId", str(user, "id"));
        body.addProperty("orgId", str(org, "id"));
        body.addProperty("active", on != null && on.contains(org.get("id")) ? 1 : 0);
        JsonObject until = user.getAsJsonObject("pinFreeUntil");
        if (until != null && until.has(str(org, "id"))) {
            body.addProperty("revokeDate", str(until, str(org, "id")));
        }
        return ok(body);
    }

    /** UserOrgCiResponse: how many certificates, licences and seals the user holds in the organisation. */
    static JsonObject orgCounts(Req req) {
        JsonObject user = req.user();
        String orgId = str(memberOrg(req), "id");
        JsonObject body = new JsonObject();
        body.addProperty("certNumber", count("certs", str(user, "id"), orgId));
        body.addProperty("ciNumber", LicenceHandler.count(str(user, "id")));
        body.addProperty("sealNumber", count("seals", str(user, "id"), orgId));
        return ok(body);
    }

    /** SignCountResponse: documents in the organisation waiting for the user's signature. */
    static JsonObject waitingCount(Req req) {
        JsonObject user = req.user();
        String orgId = str(memberOrg(req), "id");
        long n = PlatformServer.store.list("documents").stream()
                .filter(d -> orgId.equals(str(d, "orgId")) && str(user, "id").equals(str(d, "userId"))
                        && d.get("signStatus").getAsInt() == 1 && d.get("valid").getAsInt() == 1)
                .count();
        JsonObject body = new JsonObject();
        body.addProperty("WaitMeSignDataNumber", n);
        return ok(body);
    }

    /** ProtocolResponse: the agreement of a type (ProtocolType's number), the CA's own one for caId. */
    static JsonObject protocol(Req req) {
        String type = req.need("type"), caId = req.get("caId");
        JsonObject general = null, ofCa = null;
        for (JsonObject p : PlatformServer.store.list("protocols")) {
            if (type.equals(str(p, "type"))) {
                if (!p.has("caId")) {
                    general = p;
                } else if (p.get("caId").getAsString().equals(caId)) {
                    ofCa = p;
                }
            }
        }
        JsonObject found = ofCa != null ? ofCa : general;
        if (found == null) {
            throw new Fail("未找到协议: " + type);
        }
        return ok(found);
    }

    /** The upgrade descriptor AppUpgrade reads (plain JSON, no envelope), made from the version record. */
    static JsonObject upgradeFile(Req req) {
        JsonObject v = PlatformServer.store.seed.getAsJsonObject("version");
        JsonObject out = new JsonObject();
        out.addProperty("versionCode", v.get("code").getAsInt());
        out.addProperty("versionName", str(v, "number"));
        out.addProperty("updateLog", str(v, "note"));
        out.addProperty("downloadUrl", PlatformServer.store.baseUrl + "download/medical.apk");
        return out;
    }

    /** The organisation named by orgId, which the signed-in user must belong to. */
    static JsonObject memberOrg(Req req) {
        JsonObject user = req.user();
        String orgId = req.need("orgId");
        JsonObject org = PlatformServer.store.org(orgId);
        if (org == null || !user.getAsJsonArray("orgIds").contains(new JsonPrimitive(orgId))) {
            throw new Fail("不是该机构的成员: " + orgId);
        }
        return org;
    }

    private static long count(String list, String userId, String orgId) {
        return PlatformServer.store.list(list).stream()
                .filter(x -> userId.equals(str(x, "userId")) && (orgId == null || orgId.equals(str(x, "orgId"))))
                .count();
    }

    /** UserOrgResponse.UiConfig tree: the seed's {name, value, children} with ids and pids filled in. */
    private static JsonArray uiConfig(JsonArray items, String pid) {
        JsonArray out = new JsonArray();
        if (items == null) {
            return out;
        }
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            String id = pid + "." + str(item, "value");
            JsonObject c = new JsonObject();
            c.addProperty("id", id);
            c.addProperty("pid", pid);
            c.addProperty("name", str(item, "name"));
            c.addProperty("value", str(item, "value"));
            c.add("children", uiConfig(item.getAsJsonArray("children"), id));
            out.add(c);
        }
        return out;
    }
}
