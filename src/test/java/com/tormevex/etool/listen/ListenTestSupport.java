package com.tormevex.etool.listen;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.tormevex.etool.EToolApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Listening tests: the stand-in server started and cleared, and waits for the app's background requests.
 */
public final class ListenTestSupport {

    public static void setUp() {
        StandInServer.start();
        StandInServer.reset();
        EToolApplication.initConfig(RuntimeEnvironment.getApplication());
        // The device's part: every audio source plays for 30 s.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(30000, 0));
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

    /** A plain screen to open the app's screens from. */
    public static Activity host() {
        return Robolectric.setupActivity(Activity.class);
    }

    /** Builds the activity that from asked to start, once it has asked (after its requests). */
    public static <T extends Activity> T started(Activity from, Class<T> cls) {
        waitFor(() -> peek(from) != null);
        Intent in = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), in.getComponent().getClassName());
        return Robolectric.buildActivity(cls, in).setup().get();
    }

    private static Intent peek(Activity from) {
        return shadowOf(from).peekNextStartedActivity();
    }

    /** The row view of position in list, as the list would make it. */
    public static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private ListenTestSupport() {
    }
}
