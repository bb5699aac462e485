// Part of the replacement platform server (see PlatformServer): the lists the main screen's tabs
// load first — the sign log (Log); the Sign tab's documents: SignHandler; grant records: GrantHandler.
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
    private TabsHandler() {
    }

    static void routes(Map<String, Route> r) {
        r.put("api/sign/fetchSignLogPage", TabsHandler::signLog);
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
    static Predicate<JsonObject> mine(Req req, String field) {
        String userId = str(req.user(), "id");
        String orgId = str(OrgHandler.memberOrg(req), "id");
        return x -> orgId.equals(str(x, "orgId")) && userId.equals(str(x, field));
    }

    /** The pageAt-th page (1-based, pageSize rows, newest first) of the matching items, as the app's Pagination. */
    static JsonObject page(Req req, List<JsonObject> items, Predicate<JsonObject> match, Function<JsonObject, JsonObject> bean) {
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

    static long ms(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (ParseException e) {
            throw new IllegalStateException("bad time in the seed: " + time, e);
        }
    }
}
