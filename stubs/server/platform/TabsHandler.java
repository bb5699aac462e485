// Part of the replacement platform server (see PlatformServer): the lists the main screen's tabs
// load first — the user's documents in an organisation (Sign), grant records (Auth), sign log (Log).
package platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import platform.PlatformServer.Req;
import platform.PlatformServer.Route;

import static platform.PlatformServer.ok;
import static platform.Store.str;

final class TabsHandler {
    private static final String[] GRANT_STATUS = {"待处理", "授权中", "已拒绝", "已终止"};

    private TabsHandler() {
    }

    static void routes(Map<String, Route> r) {
        r.put("api/sign/fetchDataBaseList", TabsHandler::documents);
        r.put("api/signGrant/fetchGrantRecord", req -> grants(req, "grantorId"));
        r.put("api/signGrant/fetchGrantedRecord", req -> grants(req, "granteeId"));
        r.put("api/sign/fetchSignLogPage", TabsHandler::signLog);
    }

    /**
     * SignDatasResponse: orgId, code ("all" or a document type), signStatus, patientName (part of),
     * valid (1 in force: by signStatus; 2 discarded: any status), pageAt, pageSize; newest first.
     */
    static JsonObject documents(Req req) {
        Predicate<JsonObject> mine = mine(req, "userId");
        String code = req.get("code"), name = req.get("patientName"), status = req.get("signStatus");
        int valid = req.get("valid") == null ? 1 : Integer.parseInt(req.get("valid"));
        return page(req, PlatformServer.store.list("documents"), d -> mine.test(d)
                && (code == null || "all".equals(code) || code.equals(str(d, "docTypeCode")))
                && d.get("valid").getAsInt() == valid && (valid == 2 || str(d, "signStatus").equals(status))
                && (name == null || str(d, "patientName").contains(name)), d -> {
            JsonObject o = d.deepCopy();
            o.addProperty("createTime", String.valueOf(ms(str(d, "createTime"))));
            o.addProperty("updateTime", String.valueOf(ms(d.has("updateTime") ? str(d, "updateTime") : str(d, "createTime"))));
            return o;
        });
    }

    /** AuthResponse: the grants in orgId where the user is on the given side (grantor or grantee). */
    static JsonObject grants(Req req, String side) {
        Store s = PlatformServer.store;
        return page(req, s.list("grants"), mine(req, side), g -> {
            String orgId = str(g, "orgId");
            JsonObject o = new JsonObject();
            o.addProperty("id", str(g, "id"));
            for (String who : new String[]{"grantor", "grantee"}) {
                JsonObject user = Store.find(s.users, "id", str(g, who + "Id"));
                o.addProperty(who + "Name", str(user, "uname"));
                o.addProperty(who + "Dept", deptName(user, orgId));
            }
            o.addProperty("grantDate", ms(str(g, "grantDate")));
            o.addProperty("revokeDate", ms(str(g, "endDate")));
            o.addProperty("type", g.get("type").getAsInt());
            o.addProperty("status", g.get("status").getAsInt());
            o.addProperty("statusStr", GRANT_STATUS[g.get("status").getAsInt()]);
            o.addProperty("comment", str(g, "comment"));
            return o;
        });
    }

    /** LogResponse: the user's signatures in orgId, between startTime and endTime (yyyy-MM-dd, both optional). */
    static JsonObject signLog(Req req) {
        Predicate<JsonObject> mine = mine(req, "userId");
        String from = req.get("startTime"), to = req.get("endTime");
        return page(req, LogHandler.logs(), l -> mine.test(l)
                && (from == null || str(l, "createTime").compareTo(from) >= 0)
                && (to == null || str(l, "createTime").substring(0, 10).compareTo(to) <= 0), l -> {
            JsonObject o = l.deepCopy();
            o.addProperty("createTime", String.valueOf(ms(str(l, "createTime"))));
            o.addProperty("signDate", str(l, "createTime"));
            return o;
        });
    }

    /** Items of the request's organisation (the user must belong to it) whose field names the user. */
    private static Predicate<JsonObject> mine(Req req, String field) {
        String userId = str(req.user(), "id");
        String orgId = str(OrgHandler.memberOrg(req), "id");
        return x -> orgId.equals(str(x, "orgId")) && userId.equals(str(x, field));
    }

    /** The pageAt-th page (1-based, pageSize rows, newest first) of the matching items, as the app's Pagination. */
    private static JsonObject page(Req req, List<JsonObject> items, Predicate<JsonObject> match, Function<JsonObject, JsonObject> bean) {
        int at = Math.max(1, Integer.parseInt(req.need("pageAt"))), size = Math.max(1, Integer.parseInt(req.need("pageSize")));
        List<JsonObject> all = items.stream().filter(match)
                .sorted(Comparator.comparing((JsonObject x) -> str(x, x.has("createTime") ? "createTime" : "grantDate")).reversed())
                .collect(Collectors.toList());
        JsonArray list = new JsonArray();
        all.stream().skip((long) (at - 1) * size).limit(size).map(bean).forEach(list::add);
        JsonObject body = new JsonObject();
        body.add("list", list);
        body.addProperty("pageAt", at);
        body.addProperty("pageSize", size);
        body.addProperty("totalPage", (all.size() + size - 1) / size);
        body.addProperty("totalRow", all.size());
        return ok(body);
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
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (ParseException e) {
            throw new IllegalStateException("bad time in the seed: " + time, e);
        }
    }
}
