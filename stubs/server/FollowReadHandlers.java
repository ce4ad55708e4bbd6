package stubs.server;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Stand-in server for the app's remote hosts: follow-read sentences of a listening article (their
 * content DES-encrypted and Base64-encoded, the list protocol the app's EncryptUtil reads), one
 * follow-read by id (plain content), and the multiple-choice questions of a listening article,
 * over data/followread-sentences.json and data/followread-questions.json.
 */
final class FollowReadHandlers {

    /** The key the app's EncryptUtil holds for this protocol. */
    private static final String LIST_KEY = "PLACEHOLDER_DES_KEY";

    static void install(StandInServer s) {
        s.route("api.example", "/api/api.s", "QueryNewFollowReadHandler", FollowReadHandlers::list);
        s.route("api.example", "/api/api.s", "QueryDetailFollowReadHandler", FollowReadHandlers::detail);
        s.route("api.example", "/api.s", "QueryQuestionsHandler", FollowReadHandlers::questions);
    }

    /** The sentences taken from one source item (fromId = id, source = source), in order. */
    static Response list(Request r) throws Exception {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : StandInServer.seed("followread-sentences.json").getAsJsonArray()) {
            JsonObject f = e.getAsJsonObject();
            if (f.get("fromId").getAsString().equals(r.param("id")) && f.get("source").getAsString().equals(r.param("source"))) {
                f.addProperty("content", encrypt(f.get("content").getAsString()));
                found.add(f);
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("datas", found);
        return Response.json(out);
    }

    static Response detail(Request r) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("data", null);
        for (JsonElement e : StandInServer.seed("followread-sentences.json").getAsJsonArray()) {
            if (e.getAsJsonObject().get("id").getAsString().equals(r.param("id"))) {
                out.put("data", e);
            }
        }
        return Response.json(new GsonBuilder().serializeNulls().create().toJson(out));
    }

    static Response questions(Request r) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : StandInServer.seed("followread-questions.json").getAsJsonArray()) {
            JsonObject q = e.getAsJsonObject();
            if (q.get("listenId").getAsString().equals(r.param("id")) && q.get("type").getAsString().equals(r.param("type"))) {
                found.add(q);
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("datas", found);
        return Response.json(out);
    }

    /** DES (ECB, PKCS5 padding) over the UTF-8 text, then Base64. */
    static String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(LIST_KEY.getBytes())));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes("utf-8")));
    }
}
