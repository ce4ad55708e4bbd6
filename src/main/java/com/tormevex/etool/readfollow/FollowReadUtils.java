/*
 * Compares a query string with a text word by word and colors matching or missing words in a
 * TextView. getQueryMarkerByWord finds each word at separator boundaries (isSplit) as a
 * [start,end) range. populateRead and populateReads turn those ranges into foreground color spans.
 * markReadScores and excludeReads instead compare sets of space-separated tokens. getMarkerNews
 * and getLastStart are standalone helpers, and no method keeps state.
 */
package com.tormevex.etool.readfollow;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.tormevex.etool.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FollowReadUtils {

    /**
     * Splits the lowercased query into distinct words and joins the ranges found for each word in
     * text, so ranges come grouped by word rather than sorted by position.
     */
    private static List<int[]> getQueryMarker(String query, String text) {

        query = query.toLowerCase();
        text = text.toLowerCase();
        List<String> strs = new ArrayList<String>();

        // last is the index of the latest separator; starting at -1 lets the first word begin at
        // index 0.
        int last = -1;

        // Only words of at least two characters are collected
        int i = 0;
        for (; i < query.length(); i++) {
            char c = query.charAt(i);
            if (isSplit(c)) {
                // The word spans last+1 to i-1; with last = 3 and i = 5 it is a single character
                // and is skipped, and adjacent separators yield nothing.
                if (i > last + 2) {

                    String word = query.substring(last + 1, i);
                    if (!strs.contains(word))
                        strs.add(word);
                }
                last = i;
            }
        }

        // The final word has no trailing separator, so it is taken here with i equal to
        // query.length().
        if (i > last + 2) {
            String word = query.substring(last + 1, i);
            if (!strs.contains(word))
                strs.add(word);

        }

        List<int[]> markers = new ArrayList<int[]>();
        for (String word : strs) {
            markers.addAll(getQueryMarkerByWord(word, text));
        }

        return markers;
    }

    /**
     * Returns the start of the first boundary-aligned, case-insensitive match of word in title, or
     * -1 when there is none.
     */
    public static int getStartPos(String word, String title) {

        List<int[]> datas = getQueryMarkerByWord(word, title);

        if (datas.size() > 0) {
            int[] poses = datas.get(0);
            if (poses.length > 0)
                return poses[0];
        }

        return -1;
    }

    /**
     * Finds occurrences of query starting at a word boundary in text,
     * each returned as a [start,end) range, e.g. [0,5).
     */
    private static List<int[]> getQueryMarkerByWord(String query, String text) {
        query = query.toLowerCase();
        text = text.toLowerCase();

        int start = 0;
        List<int[]> markers = new ArrayList<int[]>();
        int wordLen = query.length();
        // A rejected hit advances start by one and an accepted one jumps to its end, so matches
        // never overlap. Example: "cat" in "the cat sat" is found at 4, text[3] and text[7] are
        // spaces, so [4,7) is added and the search resumes at 7.
        while (true) {
            start = text.indexOf(query, start);
            if (start < 0)
                break;
            if (start != 0) {
                char c = text.charAt(start - 1);
                if (!isSplit(c)) {
                    start = start + 1;
                    continue;
                }
            }
            // The right-boundary test runs only when a character follows the match; a match ending
            // the text is accepted.
            if (start + wordLen <= text.length() - 1) {
                char next = text.charAt(start + wordLen);
                if (!isSplit(next)) {
                    start = start + 1;
                    continue;
                }
            }
            // end is the next separator after start, which equals start + wordLen unless query
            // itself contains a separator, in which case the range stops at the first one.
            int end = getWordEnd(text, start);
            markers.add(new int[]{start, end});
            start = end;
        }

        return markers;
    }

    /**
     * Separators are space, tab, newline, comma, period, double quote, straight and curly single
     * quotes, ASCII and full-width parentheses and question marks, and the ideographic full stop.
     */
    private static boolean isSplit(char c) {
        return c == ' ' || c == '(' || c == ')' || c == '（' || c == '）' || c == ',' || c == ' '
                || c == '\t' || c == '\n' || c == '\'' || c == '‘' || c == '’'
                || c == '.' || c == '。' || c == '"' || c == '?' || c == '？';
    }

    /**
     * The character at start itself is never tested; the result is text.length() when no separator
     * follows.
     */
    private static int getWordEnd(String text, int start) {
        for (int i = start + 1; i < text.length(); i++) {
            char c = text.charAt(i);
            if (isSplit(c)) {
                return i;
            }
        }
        return text.length();
    }

    /**
     * Commas and periods become spaces before splitting on single spaces, so other punctuation
     * stays attached (e.g. "ok?") and "a, b" yields an empty token between "a" and "b".
     */
    private static Set<String> getWords(String text) {
        Set<String> sets = new HashSet<String>();

        String[] strs = text.replace(",", " ").replace(".", " ").split(" ");

        for (String s : strs) {
            sets.add(s);
        }

        return sets;
    }

    public static List<String> excludeReads(String query, String text) {
        Set<String> queryWords = getWords(query.toLowerCase());
        Set<String> textWords = getWords(text.toLowerCase());

        List<String> rs = new ArrayList<String>();

        for (String s : queryWords) {
            if (!textWords.contains(s)) {
                rs.add(s);
            }
        }

        return rs;
    }

    public static int markReadScores(String query, String text) {

        int notmatch = 0;
        int match = 0;

        Set<String> queryWords = getWords(query.toLowerCase());
        Set<String> textWords = getWords(text.toLowerCase());

        for (String s : queryWords) {
            if (textWords.contains(s)) {
                match = match + s.length();
            } else {
                notmatch = notmatch + s.length();
            }
        }

        int total = 0;
        for (String s : textWords) {
            total = total + s.length();
        }
        total = total + notmatch;
        // Integer division truncates; a total of 0 returns 0 instead of dividing by zero.
        return total == 0 ? 0 : match * 100 / total;
    }

    public static void populateReads(TextView textView, String query, String text) {

        List<String> datas = excludeReads(query, text);
        List<int[]> dses = new ArrayList<int[]>();

        for (String data : datas) {
            if (data != null) {
                // The missing token is passed as the query and query as the text, so the ranges
                // index into query, the string wrapped below; tokens are re-split and pieces under
                // two characters dropped.
                List<int[]> ds = getQueryMarker(data, query);
                if (ds != null) {
                    dses.addAll(ds);
                }
            }
        }

        if (dses.size() >= 1) {

            Spannable span = new SpannableString(query);
            int color = textView.getContext().getResources().getColor(R.color.main_color);

            for (int[] d : dses) {

                int start = d[0];
                int end = d[1];
                span.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            textView.setText(span);

        } else {
            textView.setText(query);
        }
    }

    public static void populateRead(TextView textView, String query, String text) {

        List<int[]> ds = getQueryMarker(query, text);
        if (ds.size() >= 1) {

            Spannable span = new SpannableString(text);
            int color = textView.getContext().getResources().getColor(R.color.main_color);

            for (int[] d : ds) {

                int start = d[0];
                int end = d[1];
                span.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            textView.setText(span);

        } else {
            textView.setText(text);
        }
    }

    /**
     * Example: "a((b))c((d))" gives [1,6), resumes at 5, gives [7,12), then stops because no "(("
     * follows index 11.
     */
    public static int[][] getMarkerNews(String text) {

        if (text.length() == 0)
            return new int[][]{};

        int len = text.length();
        int start = 0;
        List<int[]> markers = new ArrayList<int[]>();
        while (start < len) {
            int open = text.indexOf("((", start);
            int close = text.indexOf("))", start);
            if (open > -1 && close > 0) {
                markers.add(new int[]{open, close + 2});
                start = close;
                start++;
            } else {
                break;
            }
        }
        int[][] result = new int[markers.size()][2];
        // toArray fills result in place because its length equals the list size.
        markers.toArray(result);

        return result;
    }

    /**
     * Example: "hello world" with start 8 checks index 6, then finds the space at 5 and returns 6;
     * the character at start - 1 is never checked.
     */
    public static int getLastStart(int start, String text) {

        for (int i = start - 2; i >= 0; i--) {
            char c = text.charAt(i);
            if (c == ' ' || c == ' ') {
                return i + 1;
            }
        }

        return 0;
    }
}
