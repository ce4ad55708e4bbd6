/*
 * Plays radio streams through one static MediaPlayer shared by every caller. play releases any
 * current player, builds a new one, prepares it asynchronously and starts it from the prepared
 * callback. The preparing flag reports the buffering phase in between.
 */
package com.tormevex.etool.radio;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays one radio stream at a time on its own MediaPlayer.
 */
public class RadioMgr {
    private static MediaPlayer mp;
    private static boolean preparing;

    public static boolean isPlaying() {
        try {
            // MediaPlayer.isPlaying throws IllegalStateException in some states; those states
            // count as not playing.
            return mp != null && mp.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * True while the stream is still buffering before it starts.
     */
    public static boolean isPreparing() {
        return mp != null && preparing;
    }

    public static void play(String url) {
        release();
        mp = new MediaPlayer();
        try {
            mp.setDataSource(url);
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer p) {
                    preparing = false;
                    p.start();
                }
            });
            preparing = true;
            mp.prepareAsync();
        } catch (Exception e) {
            // A failure from setDataSource or prepareAsync releases the new player, leaving mp
            // null and both queries false.
            release();
        }
    }

    public static void release() {
        preparing = false;
        if (mp != null) {
            try {
                // stop can throw IllegalStateException in states such as idle; the exception is
                // ignored so release still frees the player.
                mp.stop();
            } catch (IllegalStateException e) {
            }
            mp.release();
            mp = null;
        }
    }

    public static void startPlayService(Context context, Radio radio) {
        if (radio != null) {
            play(radio.getPlayUrl());
        }
    }
}
