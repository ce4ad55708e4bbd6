/*
 * Opens SimpleCategoryActicleActivity for a category code and name, passed as the extras code and
 * category, with the listen open animations.
 */
package com.tormevex.etool.gaokao;

import android.app.Activity;
import android.content.Intent;

import com.tormevex.etool.R;

/**
 * Starts the gaokao category article screen with the listen open animations.
 */
public class GaokaoForwardHelper {

    public static void toSimpleCategoryActicleActivity(Activity activity, String code, String category) {
        Intent in = new Intent(activity, SimpleCategoryActicleActivity.class);
        in.putExtra("code", code);
        in.putExtra("category", category);
        activity.startActivity(in);
        // Called right after startActivity so that the transition applies to this launch.
        activity.overridePendingTransition(
                R.anim.listen_activity_open_in_anim, R.anim.listen_activity_open_out_anim);
    }
}
