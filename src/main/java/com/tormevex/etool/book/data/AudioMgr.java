package com.tormevex.etool.book.data;

import android.media.MediaPlayer;

/**
 * Plays a pronunciation URL through the shared player of SystemDataMan, so a screen that stops
 * that player on pause also stops the voice. playover is reported on completion and on error.
 */
public class AudioMgr {

    public static void startPlayVoice(String url, final SuccessListener l) {
        MediaPlayer player = SystemDataMan.getSystemDataMan().getMediaPlayer();
        try {
            player.reset();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    l.playover();
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    l.playover();
                    return true;
                }
            });
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    l.success();
                }
            });
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            l.playover();
        }
    }

    public interface SuccessListener {
        void success();

        void playover();
    }
}
