package com.tormevex.etool.social;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.user.User;
import com.tormevex.etool.user.UserDataMan;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stubs.server.StandInServer;

/** Shared steps of the social tests: a fresh stand-in server, and waiting for the app's requests. */
final class SocialSteps {

    static void start() {
        StandInServer.start();
        StandInServer.reset();
    }

    /** Idles the main looper until the condition holds (requests run on worker threads). */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until no request of the app is running any more. */
    static void settle() {
        waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
    }

    /** Signs in as this device's anonymous user, as the sign-in screen's default button does. */
    static User signIn() {
        UserDataMan.getUserDataMan().defaultToUser();
        return login();
    }

    /** Signs in as a seed user of the stand-in server. */
    static User signInAs(String openId) {
        User user = new User();
        user.setOpenId(openId);
        user.setNickname(openId);
        UserDataMan.getUserDataMan().saveUser(user);
        return login();
    }

    private static User login() {
        Object[] done = new Object[1];
        UserDataMan.getUserDataMan().loginToServer(into(done, 0));
        waitFor(() -> done[0] != null);
        return UserDataMan.getUserDataMan().getUser();
    }

    static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The screen the activity started last. */
    static <T extends Activity> T next(Activity from, Class<T> c) {
        return Robolectric.buildActivity(c, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** A listener that keeps the result in got[i]. */
    static HttpModuleHandleListener into(final Object[] got, final int i) {
        return new HttpModuleHandleListener() {
            public void onComplete(Object input, Object datas) {
                got[i] = datas;
            }

            public void onFail(Object input, String msg) {
            }
        };
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
