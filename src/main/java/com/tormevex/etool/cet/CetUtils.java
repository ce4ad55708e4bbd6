package com.tormevex.etool.cet;

import com.tormevex.etool.util.TimeUtil;

public class CetUtils {

    /**
     * 获取距离CET4考试的天数
     */
    public static int getDayIntervalToCet4() {
        String examDate = "2016-12-22";

        long exam = TimeUtil.getDate(examDate);
        long now = System.currentTimeMillis();
        // 24*60*60*1000 = 86,400,000 ms per day. Integer division drops any partial day.
        int day = (int) ((exam - now) / (24 * 60 * 60 * 1000));

        // Wraps into a 183-day cycle, also for dates more than one cycle past: day = -3 gives 180,
        // day = -200 gives 166 and day = 10 gives 10.
        int i = (day % 183 + 183) % 183;
        return i;

    }

    /**
     * 获取距离CET6考试的天数
     */
    public static int getDayIntervalToCet6() {

        String examDate = "2016-12-23";
        long exam = TimeUtil.getDate(examDate);
        long now = System.currentTimeMillis();
        int day = (int) ((exam - now) / (24 * 60 * 60 * 1000));

        // Uses the same 183-day wrap as the CET4 count.
        int i = (day % 183 + 183) % 183;
        return i;
    }

}
