package com.tormevex.etool;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Shared gson for the etool caches; only fields marked @Expose are written and read.
 */
public class EToolMan {

    private static EToolMan mananger;

    private Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    public static synchronized EToolMan getMananger() {
        if (mananger == null) {
            mananger = new EToolMan();
        }
        return mananger;
    }

    public Gson getGson() {
        return gson;
    }
}
