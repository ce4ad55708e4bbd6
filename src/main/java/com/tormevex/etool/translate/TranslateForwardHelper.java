/*
 * Starts TranslateActivity and then plays the listen open animation pair, which must come right
 * after startActivity to affect that transition.
 */
package com.tormevex.etool.translate;

import android.app.Activity;
import android.content.Intent;

import com.tormevex.etool.R;

/**
 * Static launcher for the translation screen.
 */
public class TranslateForwardHelper {

    public static void toTranslateActivity(Activity activity) {
        Intent intent = new Intent(activity, TranslateActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.listen_activity_open_in_anim, R.anim.listen_activity_open_out_anim);
    }
}
