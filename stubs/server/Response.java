package stubs.server;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Stand-in server for the app's remote hosts: what a handler answers (status, content type, bytes, cookies). */
public final class Response {

    private static final Gson GSON = new Gson();

    public final int status;
    public final String contentType;
    public final byte[] body;
    /** Set-Cookie header values (sent with this exact name by the https side). */
    public final List<String> cookies = new ArrayList<>();

    public Response(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    /** 200 with a JSON body: a String is sent as it is, anything else (Map, List, JsonElement, bean) through Gson. */
    public static Response json(Object o) {
        String s = o instanceof String ? (String) o : GSON.toJson(o);
        return new Response(200, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    /** 200 with raw bytes of the given content type. */
    public static Response bytes(byte[] b, String contentType) {
        return new Response(200, contentType, b);
    }

    /** Any status with a short text body. */
    public static Response text(int status, String s) {
        return new Response(status, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    /** Adds a Set-Cookie header. */
    public Response cookie(String setCookie) {
        cookies.add(setCookie);
        return this;
    }

    public static Response notFound(String what) {
        return text(404, "not found: " + what);
    }
}
