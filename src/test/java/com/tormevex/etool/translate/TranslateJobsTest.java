package com.tormevex.etool.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.tormevex.etool.wordbook.WordBookDetailActivity;
import com.tormevex.gaokao.AppTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.StandInServer;
import stubs.server.TranslateHandlers;

@RunWith(AppTestRunner.class)
public class TranslateJobsTest {

    private TranslateActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        StandInServer.reset();
        Field f = TranslateDataMan.class.getDeclaredField("dataMan");
        f.setAccessible(true);
        f.set(null, null);
    }

    static void until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Opens the screen; the first use translates "hello" on its own. */
    private void open() throws Exception {
        activity = Robolectric.buildActivity(TranslateActivity.class).setup().get();
        list = activity.findViewById(com.tormevex.etool.R.id.commentList);
        until(() -> TranslateDataMan.getDataMan().listTranslate().size() == 1);
    }

    private Translate last() {
        List<Translate> all = TranslateDataMan.getDataMan().listTranslate();
        return all.get(all.size() - 1);
    }

    private void send(String text) throws Exception {
        final int before = TranslateDataMan.getDataMan().listTranslate().size();
        ((EditText) activity.findViewById(com.tormevex.publish.R.id.edit_content)).setText(text);
        activity.findViewById(com.tormevex.publish.R.id.tv_publish).performClick();
        until(() -> TranslateDataMan.getDataMan().listTranslate().size() > before);
    }

    /** Job 11: typed text is translated word by word and kept in the history; long-press copies or deletes. */
    @Test
    public void translateText() throws Exception {
        open();
        assertEquals("你好", last().getMeans());
        send("I like apple");
        assertEquals("我喜欢苹果", last().getMeans());
        assertTrue(TranslateDataMan.getPref("translate_history", "").contains("我喜欢苹果"));

        shadowOf(Looper.getMainLooper()).idle();
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ClipboardManager c = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("我喜欢苹果", c.getText().toString());
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(1, TranslateDataMan.getDataMan().listTranslate().size());
    }

    /** Job 11: spoken Chinese is recognised, translated, and its recording uploaded and reported. */
    @Test
    public void translateVoice() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        open();
        View record = activity.findViewById(com.tormevex.publish.R.id.im_record);
        long t = SystemClock.uptimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        t = SystemClock.uptimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("老师和学生")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
        com.tormevex.publish.view.TranslateView view = activity.findViewById(com.tormevex.etool.R.id.comment_view);
        try (FileOutputStream o = new FileOutputStream(view.getAudio())) {
            o.write(new byte[]{1, 2, 3});
        }
        activity.findViewById(com.tormevex.publish.R.id.tv_publish).performClick();
        until(() -> TranslateDataMan.getDataMan().listTranslate().size() == 2);
        assertEquals("老师和学生", last().getContent());
        assertEquals("teacher and student", last().getMeans());
        until(() -> TranslateHandlers.UPDATES.size() == 2);
        assertEquals("teacher and student", TranslateHandlers.UPDATES.get(1).get("result"));
        assertTrue(TranslateHandlers.UPDATES.get(1).get("speakUrl").startsWith("http://files.example/"));
    }

    /** Job 11: a single English word opens the word book. */
    @Test
    public void singleWordOpensWordBook() throws Exception {
        open();
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(com.tormevex.etool.R.id.wordBtn).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WordBookDetailActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Nothing typed and nothing recorded: refused. */
    @Test
    public void emptyInputRefused() throws Exception {
        open();
        activity.findViewById(com.tormevex.publish.R.id.tv_publish).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("你暂未输入任何文字或语音", ShadowToast.getTextOfLatestToast());
        assertEquals(1, TranslateDataMan.getDataMan().listTranslate().size());
    }
}
