/*
 * Resolves a follow-read audio URL to a local .mp3 file in the cache directory "followread", so a
 * second request for the same URL is answered from disk without starting a thread. On a cache
 * miss, a new thread downloads the audio into a ".tmp" sibling, renames it to the final name and
 * posts load or fail to the main looper. The cache-hit and empty-URL paths call the listener
 * synchronously on the caller's thread, so a listener can be called before loadAudio returns or
 * later.
 */
package com.tormevex.etool.readfollow;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tormevex.etool.EToolApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches follow-read sentence audio into the app cache (one file per URL) and hands back the
 * local path on the main thread.
 */
public class FollowReadDownloadMgr {

    public interface AudioLoadListener {
        void load(String path, String url);

        void fail(String error, String url);
    }

    public static void loadAudio(final String url, final AudioLoadListener listener) {
        if (TextUtils.isEmpty(url)) {
            listener.fail("no audio", url);
            return;
        }
        File dir = new File(EToolApplication.getInstance().getCacheDir(), "followread");
        dir.mkdirs();
        // The file is named by the hex of the URL's hashCode, so a URL whose hashCode is 255 maps
        // to "ff.mp3" and one whose hashCode is -1 maps to "ffffffff.mp3".
        final File file = new File(dir, Integer.toHexString(url.hashCode()) + ".mp3");
        if (file.exists()) {
            listener.load(file.getAbsolutePath(), url);
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The final name only appears through the rename after the whole body has been
                // copied, so the exists() check above only finds finished downloads.
                File tmp = new File(file.getAbsolutePath() + ".tmp");
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // Any status other than 200, redirects included, becomes an exception, so the
                    // listener receives "http <code>" as the error.
                    if (conn.getResponseCode() != 200) {
                        throw new Exception("http " + conn.getResponseCode());
                    }
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(tmp);
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                    out.close();
                    in.close();
                    tmp.renameTo(file);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.load(file.getAbsolutePath(), url);
                        }
                    });
                } catch (final Exception e) {
                    // The partial temp file is removed so a later call starts over; String.valueOf
                    // turns a null exception message into "null".
                    tmp.delete();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.fail(String.valueOf(e.getMessage()), url);
                        }
                    });
                }
            }
        }).start();
    }
}
