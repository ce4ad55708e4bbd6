/*
 * Opens the listen evaluation detail screen for one article, passing it as an intent extra and
 * playing the listen open animations.
 */
package com.tormevex.etool.evaluate;

import android.app.Activity;
import android.content.Intent;

import com.tormevex.etool.R;
import com.tormevex.etool.listen.ListenActicle;

public class EvaluateListenForwardHelper {

    public static void toListenEvaluateDetailActivity(Activity activity, ListenActicle acticle) {
        Intent in = new Intent(activity, ListenEvaluateDetailActivity.class);
        // This key must match the one ListenEvaluateDetailActivity reads in onCreate.
        in.putExtra("acticle", acticle);
        activity.startActivity(in);
        activity.overridePendingTransition(R.anim.listen_activity_open_in_anim, R.anim.listen_activity_open_out_anim);
    }

}
