/*
 * Static helpers that open the user screens. The user index opens with the listen open/out
 * animations, and WoIndexActivity starts with FLAG_ACTIVITY_NEW_TASK and request code 0.
 */
package com.tormevex.etool.user;

import android.app.Activity;
import android.content.Intent;

import com.tormevex.etool.R;

public class UserInfoForwardHelper {

	public static void toUserIndex(Activity activity) {
		Intent in = new Intent(activity, UserIndexActivity.class);
		activity.startActivity(in);
		activity.overridePendingTransition(R.anim.listen_activity_open_in_anim,
				R.anim.listen_activity_open_out_anim);
	}

	public static void toWoIndexActivity(Activity activity) {
		Intent in = new Intent(activity, WoIndexActivity.class);
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivityForResult(in, 0);
	}
}
