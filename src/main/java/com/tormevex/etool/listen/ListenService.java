package com.tormevex.etool.listen;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps listening playback alive in the background: a start with type play_start plays the given
 * file through ListenMgr; stopping the service pauses it.
 */
public class ListenService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ListenMgr.PLAY_START.equals(intent.getStringExtra("type"))) {
            ListenMgr.play(intent.getStringExtra(ListenMgr.PLAY_FILE));
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        try {
            if (ListenMgr.mp.isPlaying()) {
                ListenMgr.mp.pause();
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
