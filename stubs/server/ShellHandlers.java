package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server for the app's remote hosts: the shell and exam routes over the seed files
 * data/shell-*.json: the update check and its APK, the gaokao/CET indexes by level, the gaokao
 * category index, the articles of a category code and the words of an article or word menu.
 */
public final class ShellHandlers {

    static void install(StandInServer s) {
        s.route("host-one.example", "/tataeraapi/api.s", "GaokaoAppUpdateHandler", ShellHandlers::update);
        s.path("host-one.example", "/tataeraapi/app/*", ShellHandlers::apk);
        s.route("api.example", "/api/api.s", "QueryGaokaoIndexHandler", ShellHandlers::index);
        s.route("api.example", "/api/api.s", "QueryCetIndexHandler", ShellHandlers::index);
        s.route("api.example", "/api/api.s", "QueryGaokaoCategoryIndexHandler", ShellHandlers::categories);
        s.route("api.example", "/api/api.s", "QueryTataHistoryCategoryIndexHandler", ShellHandlers::categoryArticles);
        s.route("api.example", "/api/api.s", "QueryActicleWordsHandler", ShellHandlers::words);
    }

    /** The newest version of the product named by the handler, with the URL of its APK. */
    public static Response update(Request r) {
        for (JsonElement e : StandInServer.seed("shell-update.json").getAsJsonObject().getAsJsonArray("apps")) {
            JsonObject app = e.getAsJsonObject();
            if (app.get("product").getAsString().equals(r.q("h"))) {
                Map<String, Object> out = new LinkedHashMap<>();
                out.put("title", app.get("title").getAsString());
                out.put("url", "http://host-one.example/tataeraapi/app/" + app.get("apk").getAsString());
                out.put("remark", app.get("remark").getAsString());
                out.put("ver", app.get("ver").getAsString());
                out.put("verCode", app.get("verCode").getAsInt());
                return Response.json(out);
            }
        }
        return Response.notFound(r.q("h"));
    }

    static Response apk(Request r) throws Exception {
        File f = new File(StandInServer.DATA, r.path.substring(r.path.lastIndexOf('/') + 1));
        return f.isFile() ? Response.bytes(Files.readAllBytes(f.toPath()), "application/vnd.android.package-archive")
                : Response.notFound(r.path);
    }

    /** The index menus of the level sent as type= (gaokao, cet4, cet6). */
    static Response index(Request r) {
        JsonArray datas = new JsonArray();
        for (JsonElement e : StandInServer.seed("shell-index.json").getAsJsonObject().getAsJsonArray("menus")) {
            JsonObject menu = e.getAsJsonObject();
            if (menu.remove("level").getAsString().equals(r.q("type"))) {
                datas.add(menu);
            }
        }
        return datas(datas);
    }

    /** Categories grouped by their category, groups in order of first appearance. */
    static Response categories(Request r) {
        Map<String, List<JsonElement>> groups = new LinkedHashMap<>();
        for (JsonElement e : StandInServer.seed("shell-categories.json").getAsJsonObject().getAsJsonArray("categories")) {
            groups.computeIfAbsent(e.getAsJsonObject().get("category").getAsString(), k -> new ArrayList<>()).add(e);
        }
        JsonArray datas = new JsonArray();
        groups.values().forEach(g -> g.forEach(datas::add));
        return datas(datas);
    }

    /** The articles filed under code=. */
    static Response categoryArticles(Request r) {
        JsonArray datas = new JsonArray();
        for (JsonElement e : StandInServer.seed("shell-articles.json").getAsJsonObject().getAsJsonArray("articles")) {
            JsonObject a = e.getAsJsonObject();
            if (a.remove("codes").getAsJsonArray().contains(new JsonPrimitive(String.valueOf(r.q("code"))))) {
                datas.add(a);
            }
        }
        return datas(datas);
    }

    /** The words of article id= with type= (listen articles, or "menu" for a word menu's code). */
    static Response words(Request r) {
        JsonArray datas = new JsonArray();
        for (JsonElement e : StandInServer.seed("shell-words.json").getAsJsonObject().getAsJsonArray("words")) {
            JsonObject w = e.getAsJsonObject();
            if (w.remove("articleId").getAsString().equals(r.q("id")) && w.remove("type").getAsString().equals(r.q("type"))) {
                datas.add(w);
            }
        }
        return datas(datas);
    }

    private static Response datas(JsonArray datas) {
        JsonObject out = new JsonObject();
        out.add("datas", datas);
        return Response.json(out);
    }
}
