/*
 * Static helpers that open ThirdLoginActivity or WoIndexActivity, always adding
 * FLAG_ACTIVITY_NEW_TASK. The Activity-taking variants start for a result with request code 0.
 */
package com.tormevex.etool.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class UserForwardHelper {
	public static void toLoginActivity(Context context) {
		Intent in = new Intent(context, ThirdLoginActivity.class);
		// NEW_TASK lets this variant start the screen from a non-Activity Context such as the
		// application context.
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(in);
	}

	public static void toThirdLoginActivity(Activity context) {
		Intent in = new Intent(context, ThirdLoginActivity.class);
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivityForResult(in, 0);
	}

	public static void toWoIndexActivity(Activity context) {
		Intent in = new Intent(context, WoIndexActivity.class);
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivityForResult(in, 0);
	}
}
