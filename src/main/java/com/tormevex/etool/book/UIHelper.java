/*
 * Reads screen size from the context's display metrics.
 */
package com.tormevex.etool.book;

import android.content.Context;

/**
 * Screen size helpers.
 */
public class UIHelper {

    public static int getScreenWidth(Context context) {
        // Width in pixels for the current orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
