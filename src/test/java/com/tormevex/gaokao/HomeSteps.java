package com.tormevex.gaokao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServer;

/** Steps the shell and exam tests share: the server, the home screen, its tabs, started screens. */
final class HomeSteps {

    static void server() {
        StandInServer.start();
        StandInServer.reset();
    }

    /** Runs main-thread work and lets replies of the stand-in server arrive, for about ms milliseconds. */
    static void settle(long ms) throws InterruptedException {
        LaunchApp.settle(ms);
    }

    static <A extends Activity> A start(Class<A> c, Intent in) throws InterruptedException {
        A a = Robolectric.buildActivity(c, in).setup().get();
        settle(1500);
        return a;
    }

    static Tabhome home() throws InterruptedException {
        return start(Tabhome.class, new Intent(RuntimeEnvironment.getApplication(), Tabhome.class));
    }

    static <F extends Fragment> F tab(FragmentActivity home, Class<F> c) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (c.isInstance(f)) {
                return c.cast(f);
            }
        }
        throw new AssertionError("no tab " + c.getSimpleName());
    }

    /** The class name of the next screen started, after the stand-in server has answered (null if none). */
    static String next() throws InterruptedException {
        settle(800);
        Intent in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return in == null || in.getComponent() == null ? null : in.getComponent().getClassName();
    }

    static void drain() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // forget screens started before the step under test
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
