package com.tormevex.etool.gaokao;

import com.tormevex.etool.util.TimeUtil;

public class GaokaoUtils {

    // Days left until the next exam, wrapping around the yearly (or half-yearly) cycle.
    public static int getDayIntervalToGaokao(){
       String date = "2017-06-07";
       long time = TimeUtil.getDate(date);
       long now = System.currentTimeMillis();
       int day = (int)((time - now)/(1000 * 60 * 60 * 24));
       // Integer division drops part days, and % keeps the sign, so adding 365 maps past dates
       // into 0..364: day -10 gives 355.
       return  (day % 365 + 365) % 365;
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
