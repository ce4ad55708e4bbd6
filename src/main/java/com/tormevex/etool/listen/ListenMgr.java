/*
 * Holds playback in static state shared across the app: one MediaPlayer, the current article and
 * the current album's article list. startPlay records the article, and loadMenuToPlay chooses
 * between a downloaded file and the network, then starts ListenService with PLAY_START and the mp3
 * path. play loads either a local file or an http(s) URL into the player; when a track completes
 * near its end, it opens the next article from the play model. The remaining methods read the
 * player to format the time left, scale progress to a bar, seek, or stop and replace the player.
 */
package com.tormevex.etool.listen;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.util.AndroidUtils;
import com.tormevex.etool.util.ToastUtils;

import java.util.List;

public class ListenMgr {
    /**
     * PLAY_START and PLAY_PAUSE are values of the "type" extra sent to ListenService, and
     * PLAY_FILE is the extra key for the mp3 path.
     */
    public static final String PLAY_START = "play_start";
    public static final String PLAY_FILE = "play_file";
    public static final String PLAY_PAUSE = "play_pause";
    /**
     * The single player that every method uses. stop() releases it and puts a new instance here,
     * so no caller should keep the old reference.
     */
    public static MediaPlayer mp = new MediaPlayer();
    public static List<ListenActicle> listenActicles;
    public static ListenActicle listenActicle;

    /**
     * The last buffering percentage reported by the player, from 0 to 100; getPlayCacheProgress
     * reads it.
     */
    public static int cachePercent;

    static {
        // This runs once, at class load, so the listener is attached to the player created here.
        mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                cachePercent = percent;
            }
        });
    }

    public static ListenActicle playPrev() {
        ListenActicle la = null;
        try {
            // Any exception, including a null play model, gives null instead of propagating to the
            // caller.
            ListenPlayModel lpm = ListenDataMan.getListenDataMan().getCurrentPlayModel(listenActicle, listenActicles);
            la = lpm.prev();
        }catch(Exception e){}
        return la;
    }

    public static ListenActicle playNext() {
        ListenActicle la = null;
        try {
            ListenPlayModel lpm = ListenDataMan.getListenDataMan().getCurrentPlayModel(listenActicle, listenActicles);
            la = lpm.next();
        }catch(Exception e){}
        return la;
    }

    public static void play(String fileName) {
        MediaPlayer.OnCompletionListener completeListen = new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Advances only when playback really ended: the position is non-zero, within 3 s
                // of the duration, and both the current article and the list are set. Example:
                // with a duration of 180000 ms and a position of 178500, the gap is 1500, so the
                // next article opens. A position of 0 returns early.
                int start = mp.getCurrentPosition();
                int dura = mp.getDuration();
                // only advance when playback really reached the end
                if(start==0
                        || Math.abs(dura-start)>=3000
                        || listenActicle==null
                        || listenActicles==null) return;
                ListenPlayModel lpm = ListenDataMan.getListenDataMan().getCurrentPlayModel(listenActicle, listenActicles);
                ListenActicle la = lpm.next();
                if (la != null) {
                    ListenerBrowserActivity.open(la, ListenerBrowserActivity.instance);
                }
            }
        };

        MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer p) {
                mp.start();
            }
        };

        try {
            // Downloaded file: it is prepared synchronously and started at once.
            if (FileDownload.isExistFile(fileName)) {
                mp.setDataSource(FileDownload.getFile(fileName));
                mp.prepare();
                // Resumes from the position saved under "CurrentPosition". startPlay resets this
                // to 0 when switching articles, so a new article starts from the beginning.
                int pos = SuperDataMan.getPref("CurrentPosition", 0);
                if (pos > 0) mp.seekTo(pos);
                // Clears a prepared listener that an earlier streaming call may have left behind.
                mp.setOnPreparedListener(null);
                mp.setOnCompletionListener(completeListen);
                mp.start();
            } else {
                // Anything not downloaded must be an http or https URL; any other string only
                // shows an error toast.
                if (fileName.startsWith("http://") || fileName.startsWith("https://")) {
                    mp.setDataSource(fileName);
                    mp.setOnCompletionListener(completeListen);
                    mp.setOnPreparedListener(preparedListener);
                    // Preparation runs asynchronously, and preparedListener starts playback once
                    // it is ready.
                    mp.prepareAsync();
                } else {
                    ToastUtils.show("http url error-");
                }
            }
        } catch (Exception e) {
            // MediaPlayer.setDataSource throws IllegalStateException unless the player is idle. So
            // calling play again without stop() lands here, and the track already loaded is
            // started if it is not playing.
            e.printStackTrace();
            if (!mp.isPlaying()) {
                try {
                    mp.start();
                } catch (IllegalStateException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    public static void startPlay(Context context, ListenActicle la) {
        // Switching to a different article stops and replaces the player and resets the saved
        // position. Choosing the same article keeps both the player and the saved position.
        if (listenActicle != null && !listenActicle.getId().equals(la.getId())) {
            stop();
            SuperDataMan.savePref("CurrentPosition", 0);
        }
        listenActicle = la;
        loadMenuToPlay(la, context);
    }

    public static void checkCache(Context context, ListenActicle la) {
        // Makes sure a downloaded mp3 has a download record. If the file is missing and downloads
        // are allowed, it adds the record and starts the download.
        String mp3Path = la.getMp3path();
        boolean isDownloaded = ListenDataMan.getListenDataMan().containDownloadListen(la);//是否已缓存
        if (FileDownload.isExistFile(mp3Path)) {//如果文件已下载
            if (!isDownloaded) {//数据库缓存记录
                ListenDataMan.getListenDataMan().saveDownloadListen(la);
            }
        } else {
            if (DownloadMgr.downloadAllowed(context)) {
                ListenDataMan.getListenDataMan().saveDownloadListen(la);
                DownloadMgr.getDownloadMgr().startListenDownload(context, la);
            }
        }
    }

    public static void loadMenuToPlay(final ListenActicle la, final Context context) {
        if (la != null) {
            // Local mode is used when it was already chosen or when there is no network. The
            // download list is refreshed first, so the containment check sees current records.
            // isLocal then reflects whether this article is downloaded.
            if (ListenerBrowserActivity.isLocal || !AndroidUtils.isNetworkConnected(context)) {//本地
                ListenDataMan.getListenDataMan().listDownloadListen();
                if (ListenDataMan.getListenDataMan().containDownloadListen(la)) {
                    ListenerBrowserActivity.isLocal = true;
                } else {
                    ListenerBrowserActivity.isLocal = false;
                }
                // If the article is not downloaded, this branch starts nothing.
                if (ListenerBrowserActivity.isLocal) {
                    ListenerBrowserActivity.isLocal = true;
                    Intent serviceIntent = new Intent(context, ListenService.class);
                    serviceIntent.putExtra("type", PLAY_START);
                    serviceIntent.putExtra(PLAY_FILE, la.getMp3path());
                    context.startService(serviceIntent);
                }
            } else {//网络加载
                ListenerBrowserActivity.isLocal = false;
                // Online, the album's article list is fetched by menu id before playback starts.
                ListenDataMan.getListenDataMan().listActicleByMenu(la.getMenuId(), new HttpModuleHandleListener() {

                    @Override
                    public void onFail(Object input, String msg) {
                        ToastUtils.show("加载专辑信息失败!");
                    }

                    @Override
                    public void onComplete(Object input, Object datas) {
                        // The fetched album becomes the playlist that playNext, playPrev and the
                        // completion listener step through.
                        listenActicles = (List<ListenActicle>) datas;
                        Intent serviceIntent = new Intent(context, ListenService.class);
                        serviceIntent.putExtra("type", PLAY_START);
                        serviceIntent.putExtra(PLAY_FILE, la.getMp3path());
                        context.startService(serviceIntent);
                    }
                });
            }
        }
    }

    public static int getPlayPosition() {
        return mp.getCurrentPosition();
    }

    public static String getLeftSeconds() {
        // Uses the article's stored length until playback runs, then uses the remaining
        // milliseconds divided by 1000. Magnitudes over a day show "00:00". Minutes are not
        // wrapped into hours: 754 gives "12:34" and 4000 gives "66:40".
        int interval = listenActicle.getMp3TimeComsume();
        if (mp.isPlaying()) {
            interval = (mp.getDuration() - mp.getCurrentPosition()) / 1000;
        }
        String s;
        if (Math.abs(interval) > 60 * 60 * 24) {
            s = "00:00";
        } else {
            int seconds = interval % 60;
            int minutes = interval / 60;
            s = (minutes < 10 ? "0" + minutes : minutes) + ":" + (seconds < 10 ? "0" + seconds : seconds);
        }
        return s;
    }

    public static int getPlayProgress(int progressSize) {
        int pos = mp.getCurrentPosition();
        // A paused or stopped player reports 0. Otherwise the position is scaled to the bar: 30000
        // ms of 120000 on a 400 bar gives 100.
        if (!mp.isPlaying()) {
            pos = 0;
        } else {
            int total = mp.getDuration();
            double p = (pos * 1.0d / total);
            pos = (int) (progressSize * p);
        }
        return pos;
    }

    public static int getPlayCacheProgress(int progressSize) {
        // Integer division happens first: a size of 400 at 50% gives 4 * 50 = 200, and any size
        // under 100 gives 0.
        return progressSize / 100 * cachePercent;
    }

    public static boolean isPlaying() {
        return mp.isPlaying();
    }

    public static void stop() {
        // A released MediaPlayer cannot be reused, so a fresh one replaces it. play sets its
        // listeners again each time.
        mp.stop();
        mp.release();
        mp = new MediaPlayer();
    }

    public static void playToSeconds(Context context, int time) {
        // time goes to seekTo unchanged, and MediaPlayer reads it as milliseconds.
        mp.seekTo(time);
    }

    public static void playTo(Context context, int progress) {
        // progress is on a 0–400 scale: 100 with a duration of 200000 ms seeks to 50000.
        int pos = (int) (progress / 400.0 * mp.getDuration());
        mp.seekTo(pos);
    }

    public static void stopPlay(Context context) {
        Intent serviceIntent = new Intent(context, ListenService.class);
        context.stopService(serviceIntent);
    }

    public static void pausePlay(Context context) {
        Intent serviceIntent = new Intent(context, ListenService.class);
        serviceIntent.putExtra("type", PLAY_PAUSE);
        context.stopService(serviceIntent);
    }

}
