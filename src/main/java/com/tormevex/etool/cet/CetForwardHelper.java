package com.tormevex.etool.cet;

import android.app.Activity;

import com.tormevex.etool.listen.ListenForwardHelper;

/**
 * Exam listening has no screen of its own: it opens the listening category screen by name.
 */
public class CetForwardHelper {

    public static void toListenCategoryActivity(Activity activity, String categoryName) {
        ListenForwardHelper.toListenCategoryActivity(activity, categoryName);
    }
}
