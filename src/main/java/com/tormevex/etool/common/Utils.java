/*
 * Hands out rising ids from an atomic counter seeded with the load time in milliseconds, one
 * higher per call.
 */
package com.tormevex.etool.common;

import java.util.concurrent.atomic.AtomicLong;

public class Utils {

    private static final AtomicLong lastId = new AtomicLong(System.currentTimeMillis());

    public static long generateUniqueId() {
        return lastId.incrementAndGet();
    }
}
