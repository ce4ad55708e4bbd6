/*
 * Maps each audio URL to a local mp3 path in a "listen" folder under the app's files directory,
 * and checks, deletes or clears those files. getDir creates the folder on every lookup, so callers
 * never need to create it themselves.
 */
package com.tormevex.etool.listen;

import com.tormevex.etool.EToolApplication;

import java.io.File;

/**
 * Where downloaded mp3 files live: one folder in the app's files, one file per audio URL.
 */
public class FileDownload {

    public static File getDir() {
        File dir = new File(EToolApplication.getInstance().getFilesDir(), "listen");
        dir.mkdirs();
        return dir;
    }

    public static String getFile(String mp3Url) {
        // The file name is the hex form of the URL's hashCode, e.g. a URL hashing to 97 gives
        // 61.mp3 and one hashing to -1 gives ffffffff.mp3.
        return new File(getDir(), Integer.toHexString(mp3Url.hashCode()) + ".mp3").getAbsolutePath();
    }

    public static boolean isExistFile(String mp3Url) {
        return mp3Url != null && new File(getFile(mp3Url)).exists();
    }

    public static void removeLisstenFile(String mp3Url) {
        if (mp3Url != null) {
            new File(getFile(mp3Url)).delete();
        }
    }

    public static void removeLisstenFiles() {
        File[] files = getDir().listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
