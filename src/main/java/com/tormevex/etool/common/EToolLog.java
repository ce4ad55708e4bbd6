/*
 * Static helpers that forward to android.util.Log under one fixed tag and return Log's result. The
 * single-argument forms pass a null Throwable, so the message is logged with no stack trace.
 */
package com.tormevex.etool.common;

import android.util.Log;

public class EToolLog {

    private static final String LOGTAG = "YouDao";

   
    public static int d(final String msg) {
        return d(msg, null);
    }

  
    public static int d(final String msg, final Throwable tr) {
        return Log.d(LOGTAG, msg, tr);
    }

 
    public static int w(final String msg) {
        return w(msg, null);
    }

 
    public static int w(final String msg, final Throwable tr) {
        return Log.w(LOGTAG, msg, tr);
    }

 
    public static int e(final String msg) {
        return e(msg, null);
    }

  
    public static int e(final String msg, final Throwable tr) {
        return Log.e(LOGTAG, msg, tr);
    }
}
