/*
 * Starts the circle screens: the personal page from any Context, and the friends screen from an
 * Activity with the open animation. Both friends entries start QuanziMyFriendActivity with a
 * userId extra, and they differ only in the followers flag, which is added just for the followers
 * list.
 */
package com.tormevex.etool.quanzi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tormevex.etool.R;

public class QuanziForwardHelper {
    /**
     * NEW_TASK lets the callers pass a non-Activity Context, such as the Application.
     */
    public static void toQuanziIndexActivity(Context context, String userId) {
        Intent in = new Intent(context, QuanziIndexActivity.class);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        in.putExtra("userId", userId);
        context.startActivity(in);
    }

    public static void toQuanziMyFriendActivity(Activity activity, String userId) {
        Intent in = new Intent(activity, QuanziMyFriendActivity.class);
        in.putExtra("userId", userId);
        activity.startActivity(in);
        // This must come after startActivity, because the override applies to the transition that
        // was just started.
        activity.overridePendingTransition(R.anim.listen_activity_open_in_anim, R.anim.listen_activity_open_out_anim);
    }

    /**
     * The friends screen of that user listing its followers.
     */
    public static void toQuanziHisFriendActivity(Activity activity, String userId) {
        Intent in = new Intent(activity, QuanziMyFriendActivity.class);
        in.putExtra("userId", userId);
        in.putExtra("followers", true);
        activity.startActivity(in);
        activity.overridePendingTransition(R.anim.listen_activity_open_in_anim, R.anim.listen_activity_open_out_anim);
    }
}
