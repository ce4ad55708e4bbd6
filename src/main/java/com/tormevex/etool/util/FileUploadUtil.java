/*
 * Writes the multipart body by hand straight into the connection's output stream. It sends one
 * part per text parameter, then one part per non-null file, then the closing delimiter. It then
 * reads the whole response, taking the error stream for status 400 and above, and returns it
 * decoded as UTF-8. A failure to connect or read propagates as an exception.
 */
package com.tormevex.etool.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

/**
 * Posts text fields and files as multipart/form-data; the files go as file0, file1... by their index.
 * Runs on the caller's thread.
 */
public class FileUploadUtil {

    /**
     * Each part begins with "--" plus this value, and the body ends with it followed by "--",
     * matching the boundary announced in the Content-Type header.
     */
    private static final String BOUNDARY = "----etoolFormBoundary7MA4YWxk";

    public static String uploadSubmit(String url, Map<String, String> params, File[] files) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        DataOutputStream out = new DataOutputStream(conn.getOutputStream());
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"\r\n\r\n").getBytes("utf-8"));
                // String.valueOf turns a null value into the text "null" instead of throwing.
                out.write(String.valueOf(entry.getValue()).getBytes("utf-8"));
                out.write("\r\n".getBytes("utf-8"));
            }
        }
        if (files != null) {
            // The part name comes from the array index, so a skipped null leaves a gap: files {a,
            // null, b} are sent as file0 and file2.
            for (int i = 0; i < files.length; i++) {
                if (files[i] == null) {
                    continue;
                }
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file" + i + "\"; filename=\""
                        + files[i].getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("utf-8"));
                // Reads each whole file into memory before writing it; java.nio.file.Files needs
                // Android API 26 or later.
                out.write(Files.readAllBytes(files[i].toPath()));
                out.write("\r\n".getBytes("utf-8"));
            }
        }
        // The closing delimiter carries the trailing "--" that marks the end of the multipart
        // body.
        out.write(("--" + BOUNDARY + "--\r\n").getBytes("utf-8"));
        out.flush();
        out.close();

        // getInputStream throws for error statuses, so codes of 400 and up read the error stream
        // instead. That stream can be null, which is why the loop checks for it.
        InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // read returns -1 at end of stream; the > 0 test also stops on a zero-length read.
        while (in != null && (n = in.read(buffer)) > 0) {
            body.write(buffer, 0, n);
        }
        conn.disconnect();
        // Decoding happens only after every byte is collected, so a multi-byte UTF-8 character
        // split across two 4096-byte reads stays intact.
        return body.toString("utf-8");
    }
}
