/*
 * Static shortcuts that start the word book screens from an Activity, each followed by the same
 * open-in and open-out animations. toWordListActivity also passes the menu code as the "id" extra
 * and CetDataMan.TYPE_MENU as the "type" extra.
 */
package com.tormevex.etool.wordbook;

import android.app.Activity;
import android.content.Intent;

import com.tormevex.etool.R;
import com.tormevex.etool.cet.CetDataMan;

/**
 * Opens the word book screens.
 */
public class WordBookForwardHelper {

    public static void toWordBookActivity(Activity activity) {
        activity.startActivity(new Intent(activity, WordBookActivity.class));
        // overridePendingTransition must come right after startActivity to apply to that
        // transition.
        activity.overridePendingTransition(R.anim.listen_activity_open_in_anim, R.anim.listen_activity_open_out_anim);
    }

    public static void toWordBookMenuActivity(Activity activity) {
        activity.startActivity(new Intent(activity, WordBookMenuActivity.class));
        activity.overridePendingTransition(R.anim.listen_activity_open_in_anim, R.anim.listen_activity_open_out_anim);
    }

    /**
     * The words of the word menu with that code.
     */
    public static void toWordListActivity(Activity activity, String code) {
        Intent in = new Intent(activity, WordListActivity.class);
        in.putExtra("id", code);
        in.putExtra("type", CetDataMan.TYPE_MENU);
        activity.startActivity(in);
        activity.overridePendingTransition(R.anim.listen_activity_open_in_anim, R.anim.listen_activity_open_out_anim);
    }
}
