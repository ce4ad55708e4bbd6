package com.tormevex.etool.listen;

import android.app.Activity;
import android.content.Context;

/**
 * The player's older name, kept by its callers: it opens the player through
 * ListenerBrowserTabForwardHelper and holds the player's shared state.
 */
public class ListenerBrowserActivity {
    /**
     * True while playing a downloaded file offline.
     */
    public static boolean isLocal;
    /**
     * The open player screen, used to open the next article at the end of a track.
     */
    public static Context instance;

    public static void open(ListenActicle la, Context context) {
        ListenerBrowserTabForwardHelper.open(la, context);
    }

    public static void openById(Long id, Activity activity) {
        ListenerBrowserTabForwardHelper.openById(id, activity);
    }

    public static void openLast(Activity activity) {
        ListenerBrowserTabForwardHelper.openLast(activity);
    }

    public static void openMsgById(Long id, Context context) {
        ListenerBrowserTabForwardHelper.openMsgById(id, context);
    }
}
