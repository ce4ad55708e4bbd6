/*
 * Locates keyword matches inside titles as [start, end) index pairs, finds "((...))" markers, and
 * applies size and color spans to a TextView. Matching ignores case and works on words: a keyword
 * is split at the characters isSplit accepts, and each match is widened to the end of the title
 * word it begins.
 */
package com.tormevex.etool.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.book.DensityUtil;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public class SpanUtils {

    private static List<int[]> getQueryMarker(String keyword, String title) {
        String lowerKeyword = keyword.toLowerCase();
        String lowerTitle = title.toLowerCase();

        List<String> strs = new ArrayList<String>();
        int i = 0;
        int last = -1;
        for (; i < lowerKeyword.length(); i++) {
            char c = lowerKeyword.charAt(i);
            if (isSplit(c)) {
                // Only pieces of two or more characters are kept, so "ab c de" yields "ab" and
                // "de"; duplicates are skipped.
                if (i > last + 2) {
                    String word = lowerKeyword.substring(last + 1, i);
                    if (!strs.contains(word)) {
                        strs.add(word);
                    }
                }

                last = i;
            }
        }
        // The piece after the last separator is handled here, since the loop only emits a piece on
        // reaching a separator.
        if (i > last + 2) {
            String word = lowerKeyword.substring(last + 1, i);
            if (!strs.contains(word)) {
                strs.add(word);
            }
        }

        List<int[]> markers = new ArrayList<int[]>();
        for (String word : strs) {
            markers.addAll(getQueryMarkerByWord(word, lowerTitle));
        }

        return markers;
    }

    /**
     * Returns the start of the first match, or -1 when the word does not occur at a word boundary.
     */
    public static int getStartPos(String word, String title) {
        List<int[]> datas = getQueryMarkerByWord(word, title);
        if (datas.size() > 0) {
            int[] poses = datas.get(0);
            if (poses.length > 0) {
                return poses[0];
            }
        }

        return -1;
    }

    private static List<int[]> getQueryMarkerByWord(String word, String title) {
        String lowerWord = word.toLowerCase();
        String lowerTitle = title.toLowerCase();

        int index = 0;
        char c = 0;

        List<int[]> markers = new ArrayList<int[]>();

        int ws = lowerWord.length();

        while ((index = lowerTitle.indexOf(lowerWord, index)) >= 0) {
            // A match away from the title's start must follow a separator and be followed by one
            // or end the title; a match at index 0 skips the trailing check, so "app" matches
            // "apple pie" as {0, 5}, and the search resumes at that end.
            if (0 != index) {
                c = lowerTitle.charAt(index - 1);
                if (!isSplit(c)) {
                    index++;
                    continue;
                }

                if (index + ws > lowerTitle.length() - 1 || isSplit(lowerTitle.charAt(index + ws))) {

                } else {
                    index++;
                    continue;
                }
            }
            int end = getWordEnd(lowerTitle, index);
            markers.add(new int[]{index, end});
            index = end;
        }

        return markers;
    }

    private static boolean isSplit(char c) {
        return c == ' ' || c == '(' || c == ')' || c == '（' || c == '）' || c == ',' || c == '　'
                || c == '\t' || c == '\n' || c == '\'' || c == '‘' || c == '’' || c == '.'
                || c == '。' || c == '\"';
    }

    /**
     * Scanning starts one past index, so the result is at least index + 1, or the title length
     * when no separator follows.
     */
    private static int getWordEnd(String title, int index) {
        int i = index + 1;
        for (; i < title.length(); i++) {
            char c = title.charAt(i);
            if (isSplit(c)) {
                break;
            }
        }

        return i;
    }

    public static void changeTextSize(TextView textView, String title, int start, int end, int size, int foreColor) {
        int titleColor = foreColor;
        Spannable span = new SpannableString(title);
        span.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(textView.getContext(), size)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The color span covers the two characters after end, so end + 2 must not exceed the title
        // length or setSpan throws.
        span.setSpan(new ForegroundColorSpan(titleColor), end, end + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(span);
    }
    public static void changeTextSize(TextView textView, String title, int start, int end, int size) {
        // Like the overload above, with the color read from a theme text color resource.
        int titleColor = textView.getContext().getResources().getColor(R.color.theme_day_main_forecolor_text);
        Spannable span = new SpannableString(title);
        span.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(textView.getContext(), size)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(titleColor), end, end + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(span);
    }

    public static int[][] getMarkerNews(String aTitle) {
        int[][] rs;
        if (aTitle.length() != 0) {
            int size = aTitle.length();
            List<int[]> rs2 = new ArrayList<int[]>();

            int next = 0;
            do {
                int start = aTitle.indexOf("((", next);
                // Both delimiters are searched from the same offset, and each pair gives {start,
                // end + 2} so the closing "))" is included: "a((b))c((d))" yields {1, 6} and {7,
                // 12}.
                int end = aTitle.indexOf("))", next);

                if (start > -1 && end > 0) {
                    rs2.add(new int[]{start, end + 2});
                    next = end + 1;
                } else {
                    break;
                }
            } while (next < size);
            // An array sized exactly to the list lets toArray copy the rows into it; an empty
            // title gives zero rows.
            rs = (int[][]) Array.newInstance(int.class, new int[]{rs2.size(),
                    2});
            rs2.toArray(rs);
        } else {
            rs = new int[0][];
        }

        return rs;
    }

    public static int getLastStart(int start, String title) {
        // Starting two before start skips the character just ahead of it, so in "foo bar baz" a
        // start of 8 returns 4, the start of the previous word; 0 when no space or ideographic
        // space is found.
        int i = start - 2;
        for (; i >= 0; i--) {
            char c = title.charAt(i);
            if (c == ' ' || c == '　') {
                return i + 1;
            }
        }

        return 0;
    }
}
