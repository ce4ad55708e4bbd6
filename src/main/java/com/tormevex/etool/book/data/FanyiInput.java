/*
 * Builds a JSON object for a request: each News title becomes an entry keyed by its id as a
 * string, with tag "span" and the title as src. addTag adds more entries, and an id already
 * present is replaced.
 */
package com.tormevex.etool.book.data;

import com.tormevex.etool.EToolMan;

import java.util.HashMap;
import java.util.Map;

public class FanyiInput {
    private Map<Long, News> newsMap;
    private Map<String, HashMap<String, String>> inputMap = new HashMap<String, HashMap<String, String>>();

    public FanyiInput(Map<Long, News> newsMap) {
        this.newsMap = newsMap;
        for (Map.Entry<Long, News> en : newsMap.entrySet()) {
            addTag(en.getValue().getTitle(), String.valueOf(en.getKey()));
        }
    }

    public void addTag(String input,String id){
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("tag", "span");
        map.put("src", input);
        inputMap.put(id, map);
    }

    public String toInputString() {
        return EToolMan.getMananger().getGson().toJson(inputMap);
    }
}
