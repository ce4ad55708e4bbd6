/*
 * Appends an optional subtitle to a headline in a smaller gray style; a null or empty subtitle
 * leaves the TextView untouched.
 */
package com.tormevex.etool.util;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class NewsUtils {

    public static void populate(TextView textView, String title, String aTitle) {
        if (aTitle != null && !TextUtils.isEmpty(aTitle)) {
            // The two leading spaces fall inside the styled range: "News" plus "Extra" gives "News
            // Extra" with both spans over 4 to 11, sized 40 pixels.
            aTitle = "  " + aTitle;
            Spannable span = new SpannableString(title + aTitle);
            int tlen = title.length();
            int atlen = aTitle.length();
            span.setSpan(new AbsoluteSizeSpan(40), tlen, tlen + atlen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new ForegroundColorSpan(Color.GRAY), tlen, tlen + atlen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(span);
        }
    }
}
