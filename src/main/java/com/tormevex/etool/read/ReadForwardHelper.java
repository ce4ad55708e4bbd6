/*
 * Opens the three reading screens from a given activity, each using the same pair of open
 * animations.
 */
package com.tormevex.etool.read;

import android.app.Activity;
import android.content.Intent;

import com.tormevex.etool.R;

public class ReadForwardHelper {



    public static void toReadIndexListActivity(Activity activity){
        Intent in = new Intent(activity, ReadIndexListActivity.class);
        activity.startActivity(in);
        // overridePendingTransition applies to the transition started by the startActivity call
        // just before it, so the order matters.
        activity.overridePendingTransition(R.anim.listen_activity_open_in_anim, R.anim.listen_activity_open_out_anim);

    }

    public static void toReadListActivity(ReadCategory readCategory,Activity activity){
        Intent in = new Intent(activity, ReadListActivity.class);

        // The receiving screen must read the category under this "menu" key.
        in.putExtra("menu", readCategory);

        activity.startActivity(in);
        activity.overridePendingTransition(R.anim.listen_activity_open_in_anim, R.anim.listen_activity_open_out_anim);

    }

    public static void toReadFavorListActivity(Activity activity){
        Intent in = new Intent(activity, ReadFavorListActivity.class);

        activity.startActivity(in);
        activity.overridePendingTransition(R.anim.listen_activity_open_in_anim, R.anim.listen_activity_open_out_anim);

    }
}
