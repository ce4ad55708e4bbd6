/*
 * Keeps byte arrays on disk in an etool folder under the app's cache directory, one file per key
 * named by the key's hash code in hex; each write runs on a new thread, while reads block the
 * caller.
 */
package com.tormevex.etool.common;

import android.content.Context;

import java.io.File;

/**
 * A small disk cache under the app's cache folder, one file per key.
 */
public class CacheService {

    private static File cacheDir;

    /**
     * Must run before the other methods so that cacheDir is set; later calls keep the first
     * folder.
     */
    public static void initialize(Context context) {
        if (cacheDir == null) {
            cacheDir = new File(context.getCacheDir(), "etool");
            cacheDir.mkdirs();
        }
    }

    public static void putToDiskCacheAsync(final String key, final byte[] value) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    java.nio.file.Files.write(file(key).toPath(), value);
                } catch (Exception e) {
                    EToolLog.d("cache write failed: " + key, e);
                }
            }
        }).start();
    }

    /**
     * A read made right after an asynchronous write may find no file yet; null covers both a
     * missing file and any read error.
     */
    public static byte[] getFromDiskCache(String key) {
        try {
            File f = file(key);
            return f.exists() ? java.nio.file.Files.readAllBytes(f.toPath()) : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static File file(String key) {
        return new File(cacheDir, Integer.toHexString(key.hashCode()));
    }
}
