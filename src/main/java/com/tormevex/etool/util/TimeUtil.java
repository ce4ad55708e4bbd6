/*
 * Formats epoch milliseconds into date and time texts in the default time zone, and parses day
 * strings back to milliseconds. It also renders durations given in seconds or milliseconds as
 * "mm:ss", and turns colon-separated time stamps into milliseconds. Two instants can be compared
 * by calendar day.
 */
package com.tormevex.etool.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date and duration texts.
 */
public class TimeUtil {

    private static String format(String pattern, long time) {
        // Creates a new formatter on every call because SimpleDateFormat is not thread-safe; that
        // also lets these methods run on any thread.
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    public static String getDate(long time) {
        return format("yyyy-MM-dd", time);
    }

    /**
     * Local midnight of a "yyyy-MM-dd" day, 0 when the text is not a date.
     */
    public static long getDate(String day) {
        try {
            // Lenient parsing rolls out-of-range fields over instead of failing, and text after
            // the date is ignored. A null or unparsable day falls to the catch and gives 0.
            return new SimpleDateFormat("yyyy-MM-dd").parse(day).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getDateMD(long time) {
        return format("MM-dd", time);
    }

    public static String getDayTimeMinute(long time) {
        return format("HH:mm", time);
    }

    public static String getDateStr(long time) {
        return format("yyyy-MM-dd HH:mm", time);
    }

    /**
     * "mm:ss" of a duration in seconds.
     */
    public static String getTimestr(long seconds) {
        // Minutes are not capped at 59, so 3725 seconds gives "62:05".
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * "mm:ss" of a duration in milliseconds.
     */
    public static String getLeftTime(int ms) {
        // Integer division drops the leftover milliseconds: 61999 gives 61 seconds, shown as
        // "01:01".
        return getTimestr(ms / 1000);
    }

    /**
     * Milliseconds of a "[h:]m:s[.fff]" time stamp.
     */
    public static int getHourSeconds(String time) {
        // Folds the parts from left to right, multiplying by 60 at each step. "1:02:03.5" gives
        // (1*60+2)*60+3.5 = 3723.5 s, returned as 3723500. A non-numeric part throws
        // NumberFormatException to the caller.
        String[] parts = time.trim().split(":");
        double seconds = 0;
        for (String part : parts) {
            seconds = seconds * 60 + Double.parseDouble(part);
        }
        // Results above 2^31 ms, about 596 hours, wrap when narrowed to int.
        return (int) Math.round(seconds * 1000);
    }

    public static boolean isTheDay(Date date, Date day) {
        return isTheDay(date.getTime(), day);
    }

    public static boolean isTheDay(long time, Date day) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(time);
        Calendar b = Calendar.getInstance();
        b.setTime(day);
        // Compares year and day of year in the default time zone, so 23:59 on one day and 00:01 on
        // the next are different days.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
