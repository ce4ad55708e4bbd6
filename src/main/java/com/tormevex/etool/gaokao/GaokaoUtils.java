package com.tormevex.etool.gaokao;

import com.tormevex.etool.util.TimeUtil;

import java.util.Calendar;

public class GaokaoUtils {

    // Days left until the next exam, wrapping around the yearly (or half-yearly) cycle.
    public static int getDayIntervalToGaokao(){
       String date = "2017-06-07";
       Calendar time = Calendar.getInstance();
       time.setTimeInMillis(TimeUtil.getDate(date));
       // today's local midnight, so that the count is in whole days
       long now = TimeUtil.getDate(TimeUtil.getDate(System.currentTimeMillis()));
       // the exam comes back on the same day every year: the next one is the first on or after
       // today, e.g. 2027-06-07 seen from 2026-12-17 gives 172
       while (time.getTimeInMillis() < now) {
           time.add(Calendar.YEAR, 1);
       }
       return (int)((time.getTimeInMillis() - now)/(1000 * 60 * 60 * 24));
    }

    public static int getDayIntervalToCet4(){
        String date = "2016-12-18";
        long time = TimeUtil.getDate(date);
        long now = System.currentTimeMillis();
        int day = (int)((time - now)/(1000 * 60 * 60 * 24));
        // Same wrap over a 183-day cycle: day -1 gives 182.
        return  (day % 183 + 183) % 183;
    }

    public static int getDayIntervalToCet6(){
        String date = "2016-12-18";
        long time = TimeUtil.getDate(date);
        long now = System.currentTimeMillis();
        int day = (int)((time - now)/(1000 * 60 * 60 * 24));
        return  (day % 183 + 183) % 183;
    }
}
