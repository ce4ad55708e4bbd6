package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server for the outside dictionary, translation and voice services the code names
 * (the dictionary and translation hosts) over the small English-Chinese word list in
 * data/translate-words.json: word lookup, line translation and voice-input translation (word by
 * word from the list, either way), and the pronunciation audio (one plain stand-in file). Also
 * comment.example's UpdateTranslateHandler, which keeps what it gets in memory.
 */
public final class TranslateHandlers {

    /** Translations reported by the app (field -> value). */
    public static final List<Map<String, String>> UPDATES = new ArrayList<>();

    static void install(StandInServer s) {
        s.path("dict.youdao.com", "/jsonresult", TranslateHandlers::word);
        s.path("dict.youdao.com", "/dictvoice", r -> Response.bytes(
                Files.readAllBytes(new File(StandInServer.DATA, "translate-voice.wav").toPath()), "audio/wav"));
        s.path("fanyi.youdao.com", "/openapi.do", r -> {
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("translation", Collections.singletonList(translate(r.q("q"))));
            return Response.json(out);
        });
        s.path("fanyi.youdao.com", "/appapi/translate", TranslateHandlers::voice);
        s.route("comment.example", "/api/api.s", "UpdateTranslateHandler", r -> {
            Map<String, String> got = new LinkedHashMap<>();
            for (String k : new String[]{"result", "content", "speakUrl", "translate"}) {
                got.put(k, r.param(k));
            }
            UPDATES.add(got);
            return Response.json(Collections.singletonMap("code", 200));
        });
        StandInServer.onReset(UPDATES::clear);
    }

    static JsonObject find(String word) {
        for (JsonElement e : StandInServer.seed("translate-words.json").getAsJsonArray()) {
            if (e.getAsJsonObject().get("word").getAsString().equalsIgnoreCase(word)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** {basic:[meanings], lname, ussm, uksm}; an unknown word gets an empty object. */
    static Response word(Request r) {
        JsonObject w = find(r.raw("q") == null ? "" : r.raw("q").trim());
        JsonObject out = new JsonObject();
        if (w != null) {
            out.add("basic", w.get("means"));
            out.addProperty("lname", w.get("word").getAsString());
            out.addProperty("ussm", w.get("us").getAsString());
            out.addProperty("uksm", w.get("uk").getAsString());
        }
        return Response.json(out);
    }

    /** {fanyi:{trans:<URL-encoded translation>}}; nothing to translate gets an error object. */
    static Response voice(Request r) throws Exception {
        String q = r.raw("q");
        if (q == null || q.trim().isEmpty()) {
            return Response.json(Collections.singletonMap("errorCode", 20));
        }
        JsonObject fanyi = new JsonObject();
        fanyi.addProperty("trans", URLEncoder.encode(translate(q), "utf-8"));
        JsonObject out = new JsonObject();
        out.add("fanyi", fanyi);
        return Response.json(out);
    }

    /**
     * Chinese text (any CJK character) goes to English by longest match against the list's
     * Chinese words; other text goes to Chinese word by word. Unknown pieces are kept as they are.
     */
    static String translate(String text) {
        if (text == null) {
            return "";
        }
        List<JsonObject> words = new ArrayList<>();
        for (JsonElement e : StandInServer.seed("translate-words.json").getAsJsonArray()) {
            words.add(e.getAsJsonObject());
        }
        StringBuilder sb = new StringBuilder();
        if (text.codePoints().anyMatch(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN)) {
            for (int i = 0; i < text.length(); ) {
                JsonObject best = null;
                for (JsonObject w : words) {
                    String zh = w.get("zh").getAsString();
                    if (!zh.isEmpty() && text.startsWith(zh, i)
                            && (best == null || zh.length() > best.get("zh").getAsString().length())) {
                        best = w;
                    }
                }
                String piece = best == null ? text.substring(i, i + 1) : best.get("word").getAsString();
                if (best != null || !piece.trim().isEmpty()) {
                    sb.append(sb.length() > 0 && best != null ? " " : "").append(piece);
                }
                i += best == null ? 1 : best.get("zh").getAsString().length();
            }
            return sb.toString().trim();
        }
        for (String token : text.split("(?<=[^A-Za-z'])|(?=[^A-Za-z'])")) {
            JsonObject w = token.matches("[A-Za-z']+") ? find(token) : null;
            if (w != null) {
                sb.append(w.get("zh").getAsString());
            } else if (!token.trim().isEmpty()) {
                sb.append(token);
            }
        }
        return sb.toString();
    }
}
