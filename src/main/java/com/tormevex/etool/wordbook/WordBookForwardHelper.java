package com.tormevex.etool.wordbook;

import android.app.Activity;
import android.content.Intent;

import com.tormevex.etool.R;

/**
 * Opens the word book screens.
 */
public class WordBookForwardHelper {

    public static void toWordBookActivity(Activity activity) {
        activity.startActivity(new Intent(activity, WordBookActivity.class));
        activity.overridePendingTransition(R.anim.listen_activity_open_in_anim, R.anim.listen_activity_open_out_anim);
    }

    public static void toWordBookMenuActivity(Activity activity) {
        activity.startActivity(new Intent(activity, WordBookMenuActivity.class));
        activity.overridePendingTransition(R.anim.listen_activity_open_in_anim, R.anim.listen_activity_open_out_anim);
    }
}
