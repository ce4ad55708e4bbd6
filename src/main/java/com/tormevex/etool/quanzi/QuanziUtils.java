/*
 * Makes a view open the quanzi index page for a given user when clicked; a null view or a null
 * user id leaves the view untouched.
 */
package com.tormevex.etool.quanzi;

import android.content.Context;
import android.view.View;

public class QuanziUtils {

    public static void bindToQuanziIndex(View v, final Context context, final String toUserId) {
        if (v != null && toUserId != null) {
            // context and toUserId are final so the anonymous listener can capture them; every
            // click uses the values given here.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QuanziForwardHelper.toQuanziIndexActivity(context, toUserId);
                }
            });
        }
    }
}
