package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in server for the app's remote hosts: the encyclopedia routes on api.example over
 * data/baike-articles.json: an article by id, the articles of a channel, and the view statistic
 * (StatHandler, counted per type and id for every kind of article).
 */
public final class BaikeHandlers {

    private static final Map<String, Integer> STATS = new HashMap<>();

    static void install(StandInServer s) {
        s.route("api.example", "/api/api.s", "QueryDetailBaikeHandler", BaikeHandlers::article);
        s.route("api.example", "/api/api.s", "QueryBaikeHandler", BaikeHandlers::channel);
        s.route("api.example", "/api/api.s", "StatHandler", BaikeHandlers::stat);
        StandInServer.onReset(STATS::clear);
    }

    /** Views counted for {@code type} (book, baike, listen ...) and {@code id} since the last reset. */
    public static synchronized int stats(String type, Object id) {
        return STATS.getOrDefault(type + "/" + id, 0);
    }

    private static JsonArray articles() {
        return StandInServer.seed("baike-articles.json").getAsJsonObject().getAsJsonArray("articles");
    }

    static Response article(Request r) {
        for (JsonElement e : articles()) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("id").getAsString().equals(r.q("id"))) {
                a.remove("channels");
                Map<String, Object> out = new LinkedHashMap<>();
                out.put("data", a);
                return Response.json(out);
            }
        }
        return Response.json("{}");
    }

    static Response channel(Request r) {
        JsonArray datas = new JsonArray();
        for (JsonElement e : articles()) {
            JsonObject a = e.getAsJsonObject();
            if (a.remove("channels").getAsJsonArray().contains(new JsonPrimitive(String.valueOf(r.q("channel"))))) {
                datas.add(a);
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("datas", datas);
        return Response.json(out);
    }

    static synchronized Response stat(Request r) {
        int n = STATS.merge(r.q("type") + "/" + r.q("id"), 1, Integer::sum);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("code", "200");
        out.put("count", n);
        return Response.json(out);
    }
}
