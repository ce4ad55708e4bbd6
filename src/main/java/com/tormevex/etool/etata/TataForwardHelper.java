/*
 * Opens CategoryActicleActivity with the given code and category as intent extras, then replaces
 * the default transition with the listen open-in and open-out animations.
 */
package com.tormevex.etool.etata;

import android.app.Activity;
import android.content.Intent;

import com.tormevex.etool.R;

public class TataForwardHelper {

    public static void toCategoryActicleActivity(Activity activity, String code,String category) {
        Intent in = new Intent(activity, CategoryActicleActivity.class);
        in.putExtra("code", code);
        in.putExtra("category", category);
        activity.startActivity(in);
        activity.overridePendingTransition(
                R.anim.listen_activity_open_in_anim, R.anim.listen_activity_open_out_anim);
    }
}
