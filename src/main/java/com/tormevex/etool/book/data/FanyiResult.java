/*
 * Wraps a JSON reply and inserts notes into a text: each item in the data entry for an id is added
 * as ((explain)) at its end offset. A missing reply or field leaves the text unchanged, and an
 * error midway keeps the notes already inserted.
 */
package com.tormevex.etool.book.data;

import org.json.JSONArray;
import org.json.JSONObject;

public class FanyiResult {
    private JSONObject json;

    public FanyiResult(JSONObject json) {
        this.json = json;
    }

    public String fanyi(String content, Long id) {
        if (!isSuccess())
            return content;
        return replaceAll(String.valueOf(id), content);
    }

    public boolean isSuccess() {
        return json != null;
    }

    public String replaceAll(String id, String content) {
        try {
            // errorCode must be present and non-null, though its value is not checked.
            if (json.isNull("errorCode") || json.isNull("data"))
                return content;
            JSONObject datas = json.getJSONObject("data");
            if (datas.isNull(id))
                return content;
            JSONArray j = datas.getJSONArray(id);
            if (j == null)
                return content;
            // Shifts later offsets by the note text already added: after "((a))" at end 3, an item
            // with end 10 goes in at 15, which assumes items come in rising end order.
            int incre = 0;
            for (int i = 0; i < j.length(); i++) {
                JSONObject jj = j.getJSONObject(i);
                int end = jj.getInt("end") + incre;
                jj.getString("word");
                String explain = jj.getString("explain");
                String note = "((" + explain + "))";
                content = content.substring(0, end) + note + content.substring(end);
                incre += note.length();
            }
        } catch (Exception e) {
        }
        return content;
    }
}
