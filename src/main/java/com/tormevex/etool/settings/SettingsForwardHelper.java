/*
 * Two static launchers that start an activity in this package and then apply the etool open
 * animation pair. toFeedToMeActivity starts FeedToMeActivity, and toSettingActivity starts
 * FeedActivity.
 */
package com.tormevex.etool.settings;

import android.app.Activity;
import android.content.Intent;

import com.tormevex.etool.R;

public class SettingsForwardHelper {
    public static void toFeedToMeActivity(Activity activity) {
        final Intent in = new Intent(activity, FeedToMeActivity.class);
        activity.startActivity(in);
        activity.overridePendingTransition(R.anim.etool_activity_open_in_anim, R.anim.etool_activity_open_out_anim);
    }

    public static void toSettingActivity(Activity activity) {
        final Intent in = new Intent(activity, FeedActivity.class);
        activity.startActivity(in);
        activity.overridePendingTransition(R.anim.etool_activity_open_in_anim, R.anim.etool_activity_open_out_anim);
    }
}
