package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in server for the app's remote hosts: the listening, radio and word-book routes over
 * data/listen-seed.json: article detail, menu lists, search, menus by category, categories, daily lines,
 * the transfers after login, and the audio files (audio.example) of the seeded articles and radios.
 */
public final class ListenHandlers {

    private static final String API = "/api/api.s";
    /** What the transfers after login sent, by "type" (download, favor, words): ids or words. */
    public static final Map<String, Set<String>> TRANSFERS = new HashMap<>();

    static void install(StandInServer s) {
        s.route("api.example", API, "QueryDetailListenHandler", ListenHandlers::detail);
        s.route("api.example", API, "QueryListenByMenuHandler", ListenHandlers::byMenu);
        s.route("api.example", API, "QueryListenByKeywordHandler", r -> search(r, false));
        s.route("api.example", API, "QueryListenRadioByKeywordHandler", r -> search(r, true));
        s.route("api.example", API, "QueryListenIndexHandler", r -> menus(r, false));
        s.route("api.example", API, "QueryListenRadioMenuHandler", r -> menus(r, true));
        s.route("api.example", API, "QueryListenMenuByCategoryHandler", ListenHandlers::menusByCategory);
        s.route("api.example", API, "QueryListenCategoryIndexHandler", r -> datas(seed("categories")));
        s.route("api.example", API, "QueryDailyLineHandler", ListenHandlers::dailyLines);
        s.route("api.example", API, "QueryWordBookMenuHandler", r -> datas(seed("wordMenus")));
        s.route("api.example", API, "TransferListenHandler", r -> transfer(r.param("type"), Arrays.asList(r.param("ids").split(","))));
        s.route("api.example", API, "TransferWordsHandler", ListenHandlers::transferWords);
        s.path("audio.example", "/*", ListenHandlers::audio);
        StandInServer.onReset(TRANSFERS::clear);
    }

    static JsonArray seed(String key) {
        return StandInServer.seed("listen-seed.json").getAsJsonObject().getAsJsonArray(key);
    }

    static Response datas(Object list) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("datas", list);
        return Response.json(out);
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static JsonObject article(String id) {
        for (JsonElement e : seed("articles")) {
            if (str(e.getAsJsonObject(), "id").equals(id)) {
                return withMenuName(e.getAsJsonObject());
            }
        }
        return null;
    }

    /** The article with the name of its menu (menuId), as the player's list button shows it. */
    static JsonObject withMenuName(JsonObject a) {
        for (JsonElement e : seed("menus")) {
            if (str(e.getAsJsonObject(), "id").equals(str(a, "menuId"))) {
                a.addProperty("menuName", str(e.getAsJsonObject(), "menuName"));
            }
        }
        return a;
    }

    static Set<String> radioMenuIds() {
        Set<String> ids = new LinkedHashSet<>();
        for (JsonElement e : seed("menus")) {
            JsonObject m = e.getAsJsonObject();
            if (m.has("radio") && m.get("radio").getAsBoolean()) {
                ids.add(str(m, "id"));
            }
        }
        return ids;
    }

    static Response detail(Request r) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("data", article(r.param("id")));
        return Response.json(out);
    }

    static Response byMenu(Request r) {
        JsonArray list = new JsonArray();
        for (JsonElement e : seed("articles")) {
            if (r.param("menuId").equals(str(e.getAsJsonObject(), "menuId"))) {
                list.add(withMenuName(e.getAsJsonObject()));
            }
        }
        return datas(list);
    }

    /** Articles whose title holds the keyword (any case); radio search keeps the radio menus' articles. */
    static Response search(Request r, boolean radio) {
        String kw = r.param("keyword") == null ? "" : r.param("keyword").trim().toLowerCase();
        Set<String> radios = radioMenuIds();
        JsonArray list = new JsonArray();
        for (JsonElement e : seed("articles")) {
            JsonObject a = e.getAsJsonObject();
            if (!kw.isEmpty() && str(a, "title").toLowerCase().contains(kw) && radios.contains(str(a, "menuId")) == radio) {
                list.add(withMenuName(a));
            }
        }
        return datas(list);
    }

    /** Menus (radio or not), those of one category next to each other. */
    static Response menus(Request r, boolean radio) {
        Set<String> radios = radioMenuIds();
        Map<String, JsonArray> byCategory = new LinkedHashMap<>();
        for (JsonElement e : seed("menus")) {
            JsonObject m = e.getAsJsonObject();
            if (radios.contains(str(m, "id")) == radio) {
                byCategory.computeIfAbsent(str(m, "category"), k -> new JsonArray()).add(m);
            }
        }
        JsonArray list = new JsonArray();
        byCategory.values().forEach(list::addAll);
        return datas(list);
    }

    static Response menusByCategory(Request r) {
        JsonArray list = new JsonArray();
        for (JsonElement e : seed("menus")) {
            if (str(e.getAsJsonObject(), "category").equals(r.param("category"))) {
                list.add(e);
            }
        }
        return datas(list);
    }

    /** Daily lines, newest first. */
    static Response dailyLines(Request r) {
        List<JsonElement> list = new ArrayList<>();
        seed("dailyLines").forEach(list::add);
        list.sort((a, b) -> Long.compare(b.getAsJsonObject().get("createTime").getAsLong(),
                a.getAsJsonObject().get("createTime").getAsLong()));
        return datas(list);
    }

    static Response transfer(String type, List<String> ids) {
        Set<String> kept = TRANSFERS.computeIfAbsent(type, k -> new LinkedHashSet<>());
        for (String id : ids) {
            if (!id.isEmpty()) {
                kept.add(id);
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("code", 200);
        out.put("count", kept.size());
        return Response.json(out);
    }

    static Response transferWords(Request r) {
        List<String> words = new ArrayList<>();
        for (JsonElement e : com.google.gson.JsonParser.parseString(r.param("words")).getAsJsonArray()) {
            words.add(str(e.getAsJsonObject(), "word"));
        }
        return transfer("words", words);
    }

    /** The audio of a seeded article (its mp3path) or radio (its playUrl). */
    static Response audio(Request r) throws Exception {
        String url = "http://" + r.host + r.path;
        List<JsonElement> all = new ArrayList<>();
        seed("articles").forEach(all::add);
        seed("radios").forEach(all::add);
        for (JsonElement e : all) {
            JsonObject o = e.getAsJsonObject();
            if (url.equals(str(o, "mp3path")) || url.equals(str(o, "playUrl"))) {
                // Every seeded article or radio gets the same bytes, the single listen-silence.mp3
                // file under DATA, whatever its mp3path or playUrl names, whereas a real audio
                // host serves each item's own recording; a URL that no seeded item lists still
                // falls through to notFound.
                return Response.bytes(Files.readAllBytes(new File(StandInServer.DATA, "listen-silence.mp3").toPath()), "audio/mpeg");
            }
        }
        return Response.notFound(url);
    }
}
