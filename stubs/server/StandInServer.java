package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stand-in server for the app's remote hosts (api.example, comment.example, books.example, user.example,
 * files/img hosts, the outside dictionary hosts ...). It runs in-process on 127.0.0.1 and the app reaches it
 * through http.proxyHost/http.proxyPort, so requests arrive in absolute form and are routed by Host header,
 * path and the {@code h=} query parameter. Routes are listed in {@link Routes}.
 * The https hosts (the outside account-login host, and the update check's host-one.example and api.example) are
 * reached through https.proxyHost/https.proxyPort: a small
 * CONNECT front answers the tunnel itself: TLS with a certificate for those hosts made with keytool into target/ at
 * start (the test JVM trusts it through javax.net.ssl.trustStore), then one request through the same routes. It
 * writes its own replies because HttpServer would send "Set-cookie", which the app's exact "Set-Cookie" test misses.
 */
public final class StandInServer {

    /** Seed data folder (JSON files, images by host). */
    public static final File DATA = new File(System.getProperty("user.dir"), "stubs/server/data");

    private static final Object LOCK = new Object();
    private static final List<Runnable> RESETS = new ArrayList<>();
    private static StandInServer server;

    private static final String STORE_PASS = "stand-in";

    private final HttpServer http;
    private int connectPort;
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
            try {
                server.connectPort = server.startHttps();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.connectPort));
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

    /** Makes the https host's key and certificate and starts the CONNECT front; returns its port. */
    private int startHttps() throws Exception {
        // One key per test JVM: a sandbox that starts its own server again reuses the file the JVM already trusts.
        File store = new File(System.getProperty("user.dir"), "target/stand-in-https.p12");
        if (!store.getPath().equals(System.getProperty("javax.net.ssl.trustStore"))) {
            store.delete();
            Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", STORE_PASS,
                    "-alias", "stand-in", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                    "-dname", "CN=" + AccountLogin.HOST,
                    "-ext", "SAN=dns:" + AccountLogin.HOST + ",dns:host-one.example,dns:api.example").inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IllegalStateException("keytool failed");
            }
            System.setProperty("javax.net.ssl.trustStore", store.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASS);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            // Robolectric's TLS (Conscrypt) keeps the first default trust manager it made; drop it so the next one
            // copies the trust store set above.
            Field cached = Class.forName("org.conscrypt.SSLParametersImpl").getDeclaredField("defaultX509TrustManager");
            cached.setAccessible(true);
            cached.set(null, null);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, STORE_PASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, STORE_PASS.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        ServerSocket front = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    Socket client = front.accept();
                    Thread one = new Thread(() -> tunnel(client, ssl), "stand-in tunnel");
                    one.setDaemon(true);
                    one.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "stand-in CONNECT");
        t.setDaemon(true);
        t.start();
        return front.getLocalPort();
    }

    /** Reads one CONNECT request, answers 200, then serves one request over TLS on the tunnel. */
    private void tunnel(Socket client, SSLContext ssl) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            String end = "\r\n\r\n";
            for (int b, matched = 0; matched < 4 && (b = in.read()) >= 0; ) {
                matched = b == end.charAt(matched) ? matched + 1 : (b == '\r' ? 1 : 0);
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            c.getOutputStream().flush();
            try (SSLSocket s = (SSLSocket) ssl.getSocketFactory().createSocket(c, null, c.getPort(), false)) {
                s.setUseClientMode(false);
                serveTls(s.getInputStream(), s.getOutputStream());
            }
        } catch (IOException e) {
            // the app closed the connection
        }
    }

    /** One request read from the decrypted tunnel, answered through the routes; the connection then closes. */
    private void serveTls(InputStream in, OutputStream out) throws IOException {
        String[] line = readLine(in).split(" ");
        Map<String, String> headers = new HashMap<>();
        for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
            headers.put(h.substring(0, h.indexOf(':')).trim().toLowerCase(), h.substring(h.indexOf(':') + 1).trim());
        }
        byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
        URI uri = URI.create(line[1]);
        Request req = new Request(line[0], headers.get("host").replaceFirst(":\\d+$", "").toLowerCase(), uri.getPath(),
                uri.getRawQuery(), headers.get("content-type"), body);
        req.headers.putAll(headers);
        req.secure = true;
        Response res = answer(req);
        StringBuilder head = new StringBuilder("HTTP/1.1 " + res.status + " Stand-in\r\nContent-Type: " + res.contentType
                + "\r\nContent-Length: " + res.body.length + "\r\nConnection: close\r\n");
        for (String cookie : res.cookies) {
            head.append("Set-Cookie: ").append(cookie).append("\r\n");
        }
        out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
        out.write(res.body);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int b = in.read(); b >= 0 && b != '\n'; b = in.read()) {
            if (b != '\r') {
                sb.append((char) b);
            }
        }
        return sb.toString();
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

    /** The route's response to {@code req} (404 without a route, 500 when the handler throws). */
    private Response answer(Request req) {
        try {
            Handler handler = find(req);
            synchronized (LOCK) {
                return handler == null ? Response.notFound(req.method + " " + req.host + req.path) : handler.handle(req);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return Response.text(500, e.toString());
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        Response res;
        try {
            URI uri = ex.getRequestURI();
            String host = ex.getRequestHeaders().getFirst("Host");
            host = (host != null ? host : String.valueOf(uri.getHost())).replaceFirst(":\\d+$", "").toLowerCase();
            Request req = new Request(ex.getRequestMethod(), host, uri.getPath(), uri.getRawQuery(),
                    ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes());
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                req.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
            }
            res = answer(req);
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
