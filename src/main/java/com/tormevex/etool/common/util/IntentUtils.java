/*
 * Reports whether the package manager finds at least one activity that matches the intent.
 */
package com.tormevex.etool.common.util;

import android.content.Context;
import android.content.Intent;

public class IntentUtils {

    public static boolean deviceCanHandleIntent(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
