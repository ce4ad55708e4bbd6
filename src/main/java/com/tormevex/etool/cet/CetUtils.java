package com.tormevex.etool.cet;

import com.tormevex.etool.util.TimeUtil;

import java.util.Calendar;

public class CetUtils {

    /**
     * 获取距离CET4考试的天数
     */
    public static int getDayIntervalToCet4() {
        String examDate = "2016-12-22";

        return getDayIntervalToNextExam(examDate);

    }

    /**
     * 获取距离CET6考试的天数
     */
    public static int getDayIntervalToCet6() {

        String examDate = "2016-12-23";
        return getDayIntervalToNextExam(examDate);
    }

    /**
     * Days from today to the next exam day: the exam comes back on the same day every six months,
     * and the next one is the first on or after today, e.g. 2026-12-22 seen from 2026-12-17 gives 5
     * and from 2026-12-23 gives 181.
     */
    private static int getDayIntervalToNextExam(String examDate) {
        Calendar exam = Calendar.getInstance();
        exam.setTimeInMillis(TimeUtil.getDate(examDate));
        // Today's local midnight, so that the count is in whole days.
        long now = TimeUtil.getDate(TimeUtil.getDate(System.currentTimeMillis()));
        while (exam.getTimeInMillis() < now) {
            exam.add(Calendar.MONTH, 6);
        }
        // 24*60*60*1000 = 86,400,000 ms per day.
        return (int) ((exam.getTimeInMillis() - now) / (24 * 60 * 60 * 1000));
    }

}
