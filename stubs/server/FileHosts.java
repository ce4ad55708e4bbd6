package stubs.server;

import java.io.File;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in server for the app's remote hosts: the file hosts (multipart uploads at /filesystem/file.s,
 * the stored files served back from files.example) the image hosts and the ad-slot host service.example (seed files in data/&lt;host&gt;/).
 */
final class FileHosts {

    private static final Map<String, byte[]> STORED = new HashMap<>();
    private static int lastId;

    static void install(StandInServer s) {
        for (String host : new String[]{"files.example", "upload.example", "filesystem.example"}) {
            s.path(host, "/filesystem/file.s", FileHosts::upload);
        }
        s.path("files.example", "/filesystem/f/*", FileHosts::stored);
        s.path("img.example", "/*", FileHosts::seed);
        s.path("static.example", "/*", FileHosts::seed);
        s.path("service.example", "/*", FileHosts::seed);
        StandInServer.onReset(() -> {
            STORED.clear();
            lastId = 0;
        });
    }

    /** Stores each file part (file0, file1 ...) and answers its URL under the part's name. */
    static Response upload(Request r) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("code", 200);
        for (Request.Part p : r.parts.values()) {
            if (p.filename != null && p.name.matches("file\\d+")) {
                int dot = p.filename.lastIndexOf('.');
                String path = "/filesystem/f/" + (++lastId) + (dot < 0 ? ".bin" : p.filename.substring(dot).toLowerCase());
                STORED.put(path, p.data);
                out.put(p.name, "http://files.example" + path);
            }
        }
        return Response.json(out);
    }

    static Response stored(Request r) {
        byte[] b = STORED.get(r.path);
        return b == null ? Response.notFound(r.path) : Response.bytes(b, type(r.path));
    }

    static Response seed(Request r) throws Exception {
        File f = new File(StandInServer.DATA, r.host + r.path);
        return f.isFile() ? Response.bytes(Files.readAllBytes(f.toPath()), type(r.path)) : Response.notFound(r.host + r.path);
    }

    static String type(String name) {
        String t = URLConnection.guessContentTypeFromName(name);
        if (t == null && name.endsWith(".amr")) {
            t = "audio/amr";
        }
        return t == null ? "application/octet-stream" : t;
    }
}
