/*
 * Converts the bytes of a DownloadResponse into a UTF-8 String, a JSONObject or a Bitmap.
 * asJsonObject parses the output of asResponseString. A null response gives null, and decoding or
 * parsing errors are swallowed and also give null.
 */
package com.tormevex.etool.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.json.JSONObject;
import org.json.JSONTokener;

public final class HttpResponses {
    private HttpResponses() {
    }

    public static String asResponseString(DownloadResponse res) {
        String ret = null;

        if (res != null) {
            try {
                ret = new String(res.getByteArray(), "UTF-8");
            } catch (Exception e) {
            }
        }

        return ret;
    }

    public static JSONObject asJsonObject(DownloadResponse res) {
        JSONObject ret = null;

        if (res != null) {
            try {
                String temp = asResponseString(res);
                JSONTokener parser = new JSONTokener(temp);
                ret = new JSONObject(parser);
            } catch (Exception e) {
            }
        }

        return ret;
    }

    public static Bitmap asBitmap(DownloadResponse res) {
        Bitmap ret = null;

        if (res != null) {
            byte[] bytes = res.getByteArray();
            // BitmapFactory returns null when the bytes are not a decodable image.
            ret = BitmapFactory.decodeByteArray(bytes, 0,
                    bytes.length);
        }

        return ret;
    }
}
