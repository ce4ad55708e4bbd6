package com.tormevex.etool.common.util;

import android.util.Log;

/**
 * Every message is logged under the single tag "tt", so filtering on that tag shows all of the
 * app's output.
 */
public class TTLog {

    private static final String LOGTAG = "tt";
    
    /**
     * @see Log#d(String, String, Throwable)
     * @param message message
     * @return number of bytes written
     */
    public static int d(final String message) {
            // Passing a null cause logs only the message, with no stack trace. The w and e
            // overloads do the same.
            return d(message, null);
    }
    /**
     * @see Log#d(String, String, Throwable)
     * @param message message
     * @param cause cause
     * @return number of bytes written
     */
    public static int d(final String message, final Throwable cause) {
            return Log.d(LOGTAG, message, cause);
    }
    
    /**
     * @see Log#w(String, String, Throwable)
     * @param message message
     * @return number of bytes written
     */
    public static int w(final String message) {
            return w(message, null);
    }
    
    /**
     * @see Log#w(String, String, Throwable)
     * @param message message
     * @param cause cause
     * @return number of bytes written
     */
    public static int w(final String message, final Throwable cause) {
            return Log.w(LOGTAG, message, cause);
    }
    
    /**
     * @see Log#e(String, String, Throwable)
     * @param message message
     * @return number of bytes written
     */
    public static int e(final String message) {
            return e(message, null);
    }
    
    /**
     * @see Log#e(String, String, Throwable)
     * @param message message
     * @param cause cause
     * @return number of bytes written
     */
    public static int e(final String message, final Throwable cause) {
            return Log.e(LOGTAG, message, cause);
    }
   
}
