package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server for the app's remote hosts: the reading routes of api.example (daily list, Duokan
 * list, list by category code, article by id, reading reports) over the seed articles in
 * data/read-articles.json. Reports are kept in memory.
 */
final class ReadHandlers {

    static final int DAILY_SIZE = 5;
    /** Reports received, as "type:data". */
    static final List<String> REPORTS = new ArrayList<>();

    static void install(StandInServer s) {
        s.route("api.example", "/api/api.s", "QueryReadDailyHandler", r -> list(null));
        s.route("api.example", "/api/api.s", "QueryDuokanReadHandler", r -> list("duokan"));
        s.route("api.example", "/api/api.s", "QueryReadByCategoryHandler", r -> list(r.param("code")));
        s.route("api.example", "/api/api.s", "QueryDetailReadHandler", ReadHandlers::detail);
        s.route("api.example", "/api/api.s", "ReadStatHandler", ReadHandlers::report);
        StandInServer.onReset(REPORTS::clear);
    }

    /** Articles newest first without their body: of one code, or the newest DAILY_SIZE of all. */
    static Response list(String code) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : StandInServer.seed("read-articles.json").getAsJsonArray()) {
            JsonObject a = e.getAsJsonObject();
            if (code == null || code.equals(a.get("code").getAsString())) {
                a.remove("content");
                found.add(a);
            }
        }
        found.sort((a, b) -> Long.compare(b.get("createTime").getAsLong(), a.get("createTime").getAsLong()));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("datas", code == null ? found.subList(0, Math.min(DAILY_SIZE, found.size())) : found);
        return Response.json(out);
    }

    static Response detail(Request r) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("data", null);
        for (JsonElement e : StandInServer.seed("read-articles.json").getAsJsonArray()) {
            if (e.getAsJsonObject().get("id").getAsString().equals(r.param("id"))) {
                out.put("data", e);
            }
        }
        return Response.json(new com.google.gson.GsonBuilder().serializeNulls().create().toJson(out));
    }

    static Response report(Request r) {
        REPORTS.add(r.param("type") + ":" + r.param("data"));
        return Response.json(Collections.singletonMap("code", 200));
    }
}
