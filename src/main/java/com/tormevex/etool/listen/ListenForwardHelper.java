/*
 * Static navigation helpers for the listen screens. Each one builds an explicit Intent for its
 * target activity, adds any extras under the keys that activity reads, starts it, and applies the
 * same pair of open animations. The keys "id", "name" and "menu" match those read back by
 * ListenFileListActivity.
 */
package com.tormevex.etool.listen;

import android.app.Activity;
import android.content.Intent;

import com.tormevex.etool.R;

public class ListenForwardHelper {

    public static void toListenRadioActivity(Activity activity){
        Intent in = new Intent(activity, ListenRadioActivity.class);
        activity.startActivity(in);
        // Called right after startActivity so the enter and exit animations apply to this
        // transition.
        activity.overridePendingTransition(R.anim.listen_activity_open_in_anim, R.anim.listen_activity_open_out_anim);
    }

    public static void toListenCategoryActivity(Activity activity, String categoryName){
        Intent in = new Intent(activity, ListenCategoryActivity.class);
        // The category name travels under "name".
        in.putExtra("name", categoryName);
        activity.startActivity(in);
        activity.overridePendingTransition(R.anim.listen_activity_open_in_anim, R.anim.listen_activity_open_out_anim);
    }

    /**
     * The list screen reads "id" with getLongExtra (default 0), "name" as a string, and "menu"
     * with getSerializableExtra cast to ListenMenu.
     */
    public static void toListenListFileActivity(Activity activity, Long id, String menuName, ListenMenu menu){
        Intent in = new Intent(activity, ListenFileListActivity.class);
        in.putExtra("id", id);
        in.putExtra("name", menuName);
        in.putExtra("menu", menu);
        activity.startActivity(in);
        activity.overridePendingTransition(R.anim.listen_activity_open_in_anim, R.anim.listen_activity_open_out_anim);
    }

    /**
     * Passes the menu id and name, but not the menu object, to the download list screen.
     */
    public static void toListenDownloadListActivity(Activity activity, Long id, String menuName){
        Intent in = new Intent(activity, ListenDownloadListActivity.class);
        in.putExtra("id", id);
        in.putExtra("name", menuName);
        activity.startActivity(in);
        activity.overridePendingTransition(R.anim.listen_activity_open_in_anim, R.anim.listen_activity_open_out_anim);
    }


    /**
     * The target screen gets no extras.
     */
    public static void toListenQuery(Activity activity){
        Intent in = new Intent(activity, QueryListenActivity.class);
        activity.startActivity(in);
        activity.overridePendingTransition(R.anim.listen_activity_open_in_anim, R.anim.listen_activity_open_out_anim);
    }

    public static void toListenRadioQuery(Activity activity){
        Intent in = new Intent(activity, QueryListenRadioActivity.class);
        activity.startActivity(in);
        activity.overridePendingTransition(R.anim.listen_activity_open_in_anim, R.anim.listen_activity_open_out_anim);
    }

    public static void toListenFavorListActivity(Activity activity){
        Intent in = new Intent(activity, ListenFavorListActivity.class);
        activity.startActivity(in);
        activity.overridePendingTransition(R.anim.listen_activity_open_in_anim, R.anim.listen_activity_open_out_anim);
    }
}
