package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server for the app's remote hosts (api.example, comment.example, books.example, user.example,
 * files/img hosts, the outside dictionary hosts ...). It runs in-process on 127.0.0.1 and the app reaches it
 * through http.proxyHost/http.proxyPort, so requests arrive in absolute form and are routed by Host header,
 * path and the {@code h=} query parameter. Routes are listed in {@link Routes}.
 */
public final class StandInServer {

    /** Seed data folder (JSON files, images by host). */
    public static final File DATA = new File(System.getProperty("user.dir"), "stubs/server/data");

    private static final Object LOCK = new Object();
    private static final List<Runnable> RESETS = new ArrayList<>();
    private static StandInServer server;

    private final HttpServer http;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Handler> prefixes = new LinkedHashMap<>();

    private StandInServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/", this::serve);
    }

    /**
     * Starts the server once (later calls reuse it) and points http.proxyHost/http.proxyPort at it.
     * Returns its port.
     */
    public static synchronized int start() {
        if (server == null) {
            try {
                server = new StandInServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            Routes.install(server);
            server.http.start();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server.port();
    }

    /** The running server (started if needed). */
    public static synchronized StandInServer get() {
        start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Requests to {@code host}{@code path} with query {@code h=<h>}. */
    public StandInServer route(String host, String path, String h, Handler handler) {
        routes.put(host + " " + path + " " + h, handler);
        return this;
    }

    /** Requests with query {@code h=<h>} on any host and path (when no host-specific route takes them). */
    public StandInServer route(String h, Handler handler) {
        return route("*", "*", h, handler);
    }

    /** Requests to {@code host}{@code path} whatever the query; a path ending in {@code *} is a prefix. */
    public StandInServer path(String host, String path, Handler handler) {
        if (path.endsWith("*")) {
            prefixes.put(host + " " + path.substring(0, path.length() - 1), handler);
            return this;
        }
        return route(host, path, "", handler);
    }

    /** Registers a clearing of some in-memory state, run by {@link #reset()}. */
    public static void onReset(Runnable r) {
        synchronized (LOCK) {
            RESETS.add(r);
        }
    }

    /** Clears all state posted to the server (between tests). */
    public static void reset() {
        synchronized (LOCK) {
            for (Runnable r : RESETS) {
                r.run();
            }
        }
    }

    /** The seed file {@code name} (relative to {@link #DATA}) parsed as JSON. */
    public static JsonElement seed(String name) {
        try (Reader r = Files.newBufferedReader(new File(DATA, name).toPath(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r);
        } catch (IOException e) {
            throw new IllegalStateException("seed " + name, e);
        }
    }

    private Handler find(Request r) {
        String h = r.q("h");
        Handler x = routes.get(r.host + " " + r.path + " " + h);
        if (x == null) {
            x = routes.get("* * " + h);
        }
        if (x == null) {
            x = routes.get(r.host + " " + r.path + " ");
        }
        for (Map.Entry<String, Handler> e : prefixes.entrySet()) {
            if (x == null && (r.host + " " + r.path).startsWith(e.getKey())) {
                x = e.getValue();
            }
        }
        return x;
    }

    private void serve(HttpExchange ex) throws IOException {
        Response res;
        try {
            URI uri = ex.getRequestURI();
            String host = ex.getRequestHeaders().getFirst("Host");
            host = (host != null ? host : String.valueOf(uri.getHost())).replaceFirst(":\\d+$", "").toLowerCase();
            Request req = new Request(ex.getRequestMethod(), host, uri.getPath(), uri.getRawQuery(),
                    ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes());
            Handler handler = find(req);
            synchronized (LOCK) {
                res = handler == null ? Response.notFound(ex.getRequestMethod() + " " + uri) : handler.handle(req);
            }
        } catch (Exception e) {
            e.printStackTrace();
            res = Response.text(500, e.toString());
        }
        ex.getResponseHeaders().set("Content-Type", res.contentType);
        ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
        ex.getResponseBody().write(res.body);
        ex.close();
    }
}
