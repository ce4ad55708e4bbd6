/*
 * Turns download responses into JSON: as a raw object, as a map of stringified values, or as a
 * WordQuery whose meaning comes from the "basic" array and whose spelling comes from the first
 * non-empty of three phonetic keys. Any exception while building a WordQuery yields null instead
 * of a partly filled object.
 */
package com.tormevex.etool.util;

import android.text.TextUtils;

import com.tormevex.etool.common.DownloadResponse;
import com.tormevex.etool.common.HttpResponses;
import com.tormevex.etool.listen.WordQuery;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProcotolParseUtil {
    public static WordQuery parseWordQuery(DownloadResponse downloadResponse, String word) {
        WordQuery query = null;
        try {
            JSONObject json = HttpResponses.asJsonObject(downloadResponse);
            query = new WordQuery();
            StringBuilder sb = new StringBuilder("");
            // Each entry is followed by ";\n", so ["a","b"] becomes "a;\nb;\n"; a missing or null
            // "basic" stores a fixed placeholder instead.
            if (!json.isNull("basic")) {
                JSONArray basic = json.getJSONArray("basic");
                for (int i = 0; i < basic.length(); i++) {
                    sb.append(basic.getString(i)).append(";\n");
                }
                String means = sb.toString();
                query.setMean(means);
            } else {
                query.setMean("暂无");
            }
            query.setWord(word);
            String spell = "";
            // Spelling is set only when "lname" is present; the order is "ussm", then "sm" (both
            // prefixed 美), then "uksm" (prefixed 英), each later key tried only while the phonetic
            // is still empty.
            if (!json.isNull("lname")) {
                String phonetic = "";
                if (!json.isNull("ussm")) {
                    phonetic = String.valueOf(json.get("ussm"));
                    if (!TextUtils.isEmpty(phonetic)) {
                        spell = "美/" + phonetic + "/";
                    }
                }
                if (TextUtils.isEmpty(phonetic) && !json.isNull("sm")) {
                    phonetic = String.valueOf(json.get("sm"));
                    if (!TextUtils.isEmpty(phonetic)) {
                        spell = "美/" + phonetic + "/";
                    }
                }
                if (TextUtils.isEmpty(phonetic) && !json.isNull("uksm")) {
                    phonetic = String.valueOf(json.get("uksm"));
                    spell = "英/" + phonetic + "/";
                }

                query.setSpell(spell);
            }

        } catch (Exception e) {
            query = null;
        }
        return query;
    }

    public static JSONObject parse(DownloadResponse downloadResponse) {
        return HttpResponses.asJsonObject(downloadResponse);
    }

    /**
     * 把jsonobject转为map
     */
    public static Map<String, String> parseMap(DownloadResponse downloadResponse) {
        JSONObject json = HttpResponses.asJsonObject(downloadResponse);
        Map<String, String> results = new HashMap<String, String>();
        try {
            if (json != null) {
                Iterator<String> it = json.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    // Values go through String.valueOf, so nested objects and arrays become their
                    // JSON text and JSON null becomes "null"; a null JSON object yields an empty
                    // map.
                    String val = String.valueOf(json.get(key));
                    results.put(key, val);
                }
            }
        } catch (JSONException e) {
        }
        return results;
    }
}
