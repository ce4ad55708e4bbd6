package com.tormevex.etool.listen;

import android.os.Looper;

import com.tormevex.etool.EToolApplication;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Listening tests: the stand-in server started and cleared, and waits for the app's background requests.
 */
public final class ListenTestSupport {

    public static void setUp() {
        StandInServer.start();
        StandInServer.reset();
        EToolApplication.initConfig(RuntimeEnvironment.getApplication());
    }

    /** Idles the main looper until cond holds (requests and downloads finish on other threads). */
    public static void waitFor(java.util.function.BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }

    private ListenTestSupport() {
    }
}
