package com.tormevex.etool.read;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.user.UserDataMan;
import com.tormevex.publish.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

/** Steps the reading, follow-read and translation tests share (area D). */
public class DSteps {

    /**
     * The database DataMans keep their helper, bound to one test's app, in a static: drop the ones
     * these tests touch so that later tests open their own app's databases.
     */
    public static void dropDbSingletons() throws Exception {
        for (Class<?> c : new Class<?>[]{com.tormevex.etool.wordbook.WordBookSQLDataMan.class,
                com.tormevex.etool.user.UserSQLDataMan.class, com.tormevex.etool.readfollow.FollowReadHSQLDataMan.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("dbDataManager");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Runs the main looper (and its clock) until done, for at most about 5 s. */
    public static void until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The texts a user sees under root, in order, outside its lists' rows. */
    public static List<String> shownTexts(View root) {
        List<String> texts = new ArrayList<>();
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().length() > 0) {
            texts.add(((TextView) root).getText().toString());
        } else if (root instanceof ViewGroup && !(root instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(shownTexts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Starts a request and waits for its answer: the data, or "fail". */
    public static Object call(Consumer<HttpModuleHandleListener> request) throws Exception {
        final Object[] r = new Object[1];
        request.accept(new HttpModuleHandleListener() {
            public void onComplete(Object input, Object datas) {
                r[0] = datas;
            }

            public void onFail(Object input, String msg) {
                r[0] = "fail";
            }
        });
        until(() -> r[0] != null);
        return r[0];
    }

    /** Signs in as this device's user, as the sign-in screen's default button does. */
    public static void signIn() throws Exception {
        UserDataMan.getUserDataMan().defaultToUser();
        call(l -> UserDataMan.getUserDataMan().loginToServer(l));
    }

    /** The screen a click started, built and shown. */
    public static <T extends Activity> T started(Activity from, Class<T> c) throws Exception {
        final Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(c, next[0]).setup().get();
    }

    /** Shows a fragment in a bare host whose intent is given; returns the fragment's container. */
    public static View host(Fragment f, Intent intent) {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class, intent).setup().get();
        FrameLayout box = new FrameLayout(a);
        box.setId(View.generateViewId());
        a.setContentView(box);
        a.getSupportFragmentManager().beginTransaction().add(box.getId(), f).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return box;
    }

    /** The device's part of a voice input: record 1.5 s, the recogniser hears text, the file gets bytes. */
    public static void speak(View screen, String heard) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        View record = screen.findViewById(R.id.im_record);
        long t = SystemClock.uptimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        t = SystemClock.uptimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        Bundle b = new Bundle();
        b.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(heard)));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(b);
        File audio = ((com.tormevex.publish.view.PublishReplyView) screen.findViewById(com.tormevex.etool.R.id.comment_view)).getAudio();
        try (FileOutputStream o = new FileOutputStream(audio)) {
            o.write(new byte[]{1, 2, 3});
        }
    }
}
