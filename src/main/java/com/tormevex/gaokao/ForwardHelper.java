/*
 * Static helpers that start the app's screens from a given activity with its open animations, or
 * apply its close animation.
 */
package com.tormevex.gaokao;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class ForwardHelper {

    /**
     * This only sets the close animation; overridePendingTransition takes effect when called right
     * after the activity's own finish().
     */
    public static void finish(Activity activity){

        activity.overridePendingTransition(0, R.anim.activity_close_out_anim);
    }
	
    public static void toMain(Activity activity) {
        Intent in = new Intent(activity, Tabhome.class);
        activity.startActivity(in);
        activity.overridePendingTransition(R.anim.activity_open_in_anim, R.anim.activity_open_out_anim);         
    }
    
    public static void toSettingListActivity(Activity activity) {
        Intent in = new Intent(activity, SettingListActivity.class);
        activity.startActivity(in);
        activity.overridePendingTransition(R.anim.activity_open_in_anim, R.anim.activity_open_out_anim);         
    }
    

	/**
	 * With no app to handle the VIEW intent for the parsed URI, startActivity throws
	 * ActivityNotFoundException.
	 */
	public static void toExternBrowser(Activity activity, String url) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.setData(Uri.parse(url));
		activity.startActivity(intent);
	}
}
