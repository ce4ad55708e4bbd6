/*
 * Queues audio downloads on one background thread, so files download one after another in call
 * order, and records each file's percent in a concurrent map that the UI can poll.
 * startListenDownload skips work that is already done or under way, writes to a .tmp file and
 * renames it into place only after the whole body is read.
 */
package com.tormevex.etool.listen;

import android.content.Context;

import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.util.AndroidUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads listening audio one file at a time in the background and keeps each file's progress.
 */
public class DownloadMgr {

    private static DownloadMgr downloadMgr;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Keyed by mp3 URL; written by the worker thread and read by callers on other threads, hence
     * the concurrent map.
     */
    private final Map<String, Integer> progress = new ConcurrentHashMap<String, Integer>();

    private DownloadMgr() {
    }

    public static synchronized DownloadMgr getDownloadMgr() {
        if (downloadMgr == null) {
            downloadMgr = new DownloadMgr();
        }
        return downloadMgr;
    }

    /**
     * Downloads may start on wifi, or on a mobile network once the 2G/3G/4G switch is on.
     */
    public static boolean downloadAllowed(Context context) {
        // startListenDownload does not check this, so callers test it before starting a download.
        return AndroidUtils.isNetworkConnected(context)
                && (AndroidUtils.isWifiAccess(context) || SuperDataMan.getPref(SuperDataMan.SETTING_2G, false));
    }

    /**
     * 0..100 for a file queued or downloading in this run, 0 otherwise.
     */
    public int getProgress(String mp3Url) {
        Integer p = mp3Url == null ? null : progress.get(mp3Url);
        return p == null ? 0 : p;
    }

    public void startListenDownload(Context context, ListenActicle la) {
        final String url = la.getMp3path();
        // Returns early for a null URL, a URL still queued or below 100, or a file already on
        // disk; && binds tighter than ||.
        if (url == null || progress.containsKey(url) && progress.get(url) < 100 || FileDownload.isExistFile(url)) {
            return;
        }
        progress.put(url, 0);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                File target = new File(FileDownload.getFile(url));
                File tmp = new File(target.getPath() + ".tmp");
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    int total = conn.getContentLength();
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(tmp);
                    byte[] buf = new byte[8192];
                    int n;
                    long done = 0;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        done += n;
                        if (total > 0) {
                            // Capped at 99 until the rename; with total 200000 and done 50000 this
                            // stores 25. An unknown length (-1) leaves the value at 0 until the
                            // download ends.
                            progress.put(url, (int) Math.min(99, done * 100 / total));
                        }
                    }
                    out.close();
                    in.close();
                    tmp.renameTo(target);
                    progress.put(url, 100);
                } catch (Exception e) {
                    // The partial file and the progress entry are both removed, so a later call
                    // can retry from the start.
                    tmp.delete();
                    progress.remove(url);
                }
            }
        });
    }
}
