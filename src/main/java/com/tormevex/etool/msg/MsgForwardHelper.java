/*
 * Applies the module's open and close animations when moving between activities.
 */
package com.tormevex.etool.msg;

import android.app.Activity;
import android.content.Intent;

import com.tormevex.etool.R;

public class MsgForwardHelper
{
    public static void finish(Activity activity)
    {
        // This sets only an exit animation, with no enter animation, and does not finish the
        // activity itself, so it belongs right after Activity.finish().
        activity.overridePendingTransition(0, R.anim.etool_activity_close_out_anim);
    }

    public static void toMsgListActivity(Activity activity)
    {
        Intent in = new Intent(activity, MsgListActivity.class);
        activity.startActivity(in);
        activity.overridePendingTransition(R.anim.etool_activity_open_in_anim, R.anim.etool_activity_open_out_anim);

    }
}
