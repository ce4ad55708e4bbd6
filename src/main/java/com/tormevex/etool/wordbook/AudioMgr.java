/*
 * Plays a pronunciation from a URL on the one MediaPlayer that WordBookDataMan keeps, and reports
 * to a listener. startPlayVoice resets that player, sets the source and prepares it in the
 * background. The listener gets success() when playback starts, and playover() when it completes
 * or when setup throws.
 */
package com.tormevex.etool.wordbook;

import android.media.MediaPlayer;

/**
 * Plays a word's pronunciation on the word book's shared player.
 */
public class AudioMgr {

    public static void startPlayVoice(String url, final SuccessListener listener) {
        MediaPlayer mp = WordBookDataMan.getWordBookDataMan().getMediaPlayer();
        try {
            // reset() stops whatever the shared player was doing and returns it to the idle state,
            // where setDataSource is allowed again, so a new word cuts off one still playing.
            mp.reset();
            mp.setDataSource(url);
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer p) {
                    p.start();
                    listener.success();
                }
            });
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer p) {
                    listener.playover();
                }
            });
            // Returns at once; the onPrepared callback above then starts playback.
            mp.prepareAsync();
        } catch (Exception e) {
            // An exception from reset, setDataSource or listener setup ends the attempt with
            // playover() alone, without success().
            listener.playover();
        }
    }

    public interface SuccessListener {
        void success();

        void playover();
    }
}
