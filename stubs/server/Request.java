package stubs.server;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in server for the app's remote hosts: one request as a handler sees it (host, path, query,
 * headers, form fields and multipart parts).
 */
public final class Request {

    /** One multipart part: a text field (filename null) or a file. */
    public static final class Part {
        public final String name, filename, contentType;
        public final byte[] data;

        Part(String name, String filename, String contentType, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }

        public String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    public final String method, host, path;
    /** Query parameters, URL-decoded once. */
    public final Map<String, String> query;
    /** Form fields (and multipart text parts), URL-decoded once: what the dictionary hosts send. */
    public final Map<String, String> form;
    /** Multipart parts by name, in order. */
    public final Map<String, Part> parts = new LinkedHashMap<>();
    public final byte[] body;
    /** Request headers by lower-case name (first value). */
    final Map<String, String> headers = new HashMap<>();
    /** Whether the request came over https (through the CONNECT front). */
    public boolean secure;

    Request(String method, String host, String path, String rawQuery, String contentType, byte[] body) {
        this.method = method;
        this.host = host;
        this.path = path;
        this.body = body;
        this.query = decodePairs(rawQuery);
        String type = contentType == null ? "" : contentType.toLowerCase();
        if (type.startsWith("application/x-www-form-urlencoded")) {
            form = decodePairs(new String(body, StandardCharsets.ISO_8859_1));
        } else {
            form = new LinkedHashMap<>();
            if (type.startsWith("multipart/")) {
                parseMultipart(contentType.replaceFirst("(?i).*boundary=\"?([^\";]+)\"?.*", "$1"));
            }
        }
    }

    /** The query parameter {@code name}, or null. */
    public String q(String name) {
        return query.get(name);
    }

    /** The request header {@code name}, or null. */
    public String header(String name) {
        return headers.get(name.toLowerCase());
    }

    /** The form field {@code name} decoded once (as sent by the dictionary/translation hosts), or null. */
    public String raw(String name) {
        return form.get(name);
    }

    /**
     * The field {@code name} of an app-own host: the app URL-encodes each form value before its form
     * entity encodes it again, so it is decoded twice here. Falls back to the query parameter.
     */
    public String param(String name) {
        String v = form.get(name);
        return v == null ? query.get(name) : decode(v);
    }

    /** {@link #param} as an int, or {@code def} when missing or not a number. */
    public int intParam(String name, int def) {
        try {
            return Integer.parseInt(param(name).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    private static Map<String, String> decodePairs(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null) {
            return m;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            m.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return m;
    }

    /** Splits the body at the boundary; ISO-8859-1 keeps one char per byte so file bytes survive. */
    private void parseMultipart(String boundary) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String chunk : all.split("(\r\n)?--" + Pattern.quote(boundary))) {
            int end = chunk.indexOf("\r\n\r\n");
            if (end < 0) {
                continue;
            }
            String head = chunk.substring(0, end);
            String name = header(head, "(?<![a-z])name=\"([^\"]*)\"");
            if (name == null) {
                continue;
            }
            byte[] data = chunk.substring(end + 4).getBytes(StandardCharsets.ISO_8859_1);
            Part p = new Part(name, header(head, "filename=\"([^\"]*)\""), header(head, "(?i)content-type:\\s*([^\r\n;]+)"), data);
            parts.put(name, p);
            if (p.filename == null) {
                form.put(name, p.text());
            }
        }
    }

    private static String header(String head, String regex) {
        Matcher m = Pattern.compile(regex).matcher(head);
        return m.find() ? m.group(1) : null;
    }
}
