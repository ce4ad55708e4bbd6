package com.tormevex.etool.baike;

import android.app.Activity;
import android.content.Intent;

import com.tormevex.etool.R;

/**
 * Static launchers for the baike screens, with the same open animations as the other screens.
 */
public class BaikeForwardHelper {

	public static void toFavoriteBaikeActivity(Activity activity) {
		Intent in = new Intent(activity, FavoriteBaikeActivity.class);
		activity.startActivity(in);
		activity.overridePendingTransition(R.anim.listen_activity_open_in_anim, R.anim.listen_activity_open_out_anim);
	}
}
