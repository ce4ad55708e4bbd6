/*
 * Tests the translate screen. Before each test, the private static dataMan of TranslateDataMan is
 * cleared through reflection and the activity is rebuilt. The test then waits until the first-use
 * translation of "hello" is the only history entry. Tests type or record input, tap publish and
 * wait for a second entry. They then check the list's long-press actions, the upload report, the
 * playback URL, opening the word book, recycled rows and the refusal of empty input. History is
 * read oldest first, so the newest entry is the last.
 */
package com.tormevex.etool.translate;

import static com.tormevex.etool.read.DSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.tormevex.etool.read.DSteps;
import com.tormevex.etool.wordbook.WordBookDataMan;
import com.tormevex.etool.wordbook.WordBookDetailActivity;
import com.tormevex.gaokao.AppTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.List;

import stubs.server.StandInServer;
import stubs.server.TranslateHandlers;

@RunWith(AppTestRunner.class)
public class TranslateJobsTest {

    private TranslateActivity activity;
    private ListView list;

    /** Opens the screen with no history; the first use translates "hello" on its own. */
    @Before
    public void open() throws Exception {
        StandInServer.start();
        StandInServer.reset();
        // The field is private, so reflection is needed to clear it. This keeps history held by an
        // earlier test's instance from reaching this one.
        Field f = TranslateDataMan.class.getDeclaredField("dataMan");
        f.setAccessible(true);
        f.set(null, null);
        activity = Robolectric.buildActivity(TranslateActivity.class).setup().get();
        list = activity.findViewById(com.tormevex.etool.R.id.commentList);
        // Opening the screen translates "hello" by itself, so every test starts with exactly one
        // history entry.
        until(() -> history().size() == 1);
    }

    static List<Translate> history() {
        return TranslateDataMan.getDataMan().listTranslate();
    }

    private Translate last() {
        // The newest entry is the last in the list. Right after open, that is the "hello" entry.
        return history().get(history().size() - 1);
    }

    /**
     * Waits for exactly two entries, so it works only once per test, right after open.
     */
    private void send(String text) throws Exception {
        ((EditText) activity.findViewById(com.tormevex.publish.R.id.edit_content)).setText(text);
        activity.findViewById(com.tormevex.publish.R.id.tv_publish).performClick();
        until(() -> history().size() == 2);
    }

    /** Job 11: typed text is translated word by word and kept; long-press copies or deletes. */
    @Test
    public void translateText() throws Exception {
        assertEquals("你好", last().getMeans());
        send("I like apple");
        assertEquals("我喜欢苹果", last().getMeans());
        // The new translation is also written to the translate_history preference, so it is kept
        // beyond this screen.
        assertTrue(TranslateDataMan.getPref("translate_history", "").contains("我喜欢苹果"));
        // a long press on the header row has no entry to act on
        assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
        // List position 0 is the header, 1 is "hello" and 2 is the newly translated line. Dialog
        // item 0 copies its translation to the clipboard.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ClipboardManager c = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("我喜欢苹果", c.getText().toString());
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0);
        // Item 2 of the same dialog deletes the entry, leaving only "hello".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(1, history().size());
    }

    /** Job 11: spoken Chinese is recognised and translated; the recording is uploaded and reported. */
    @Test
    public void translateVoice() throws Exception {
        DSteps.speak(activity.getWindow().getDecorView(), "老师和学生");
        activity.findViewById(com.tormevex.publish.R.id.tv_publish).performClick();
        until(() -> history().size() == 2);
        assertEquals("老师和学生 = teacher and student", last().getContent() + " = " + last().getMeans());
        // The report for the recording is the second entry in UPDATES. It carries the result and a
        // speakUrl on the file host, which shows the recording was uploaded.
        until(() -> TranslateHandlers.UPDATES.size() == 2);
        assertEquals("teacher and student", TranslateHandlers.UPDATES.get(1).get("result"));
        assertTrue(TranslateHandlers.UPDATES.get(1).get("speakUrl").startsWith("http://files.example/"));
        // the read button speaks the translation through a well-formed URL
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        list.getAdapter().getView(2, null, list).findViewById(com.tormevex.etool.R.id.readBtn).performClick();
        // The spaces in the translation are encoded as %20 in the dictvoice URL.
        assertEquals(DataSource.toDataSource("http://dict.youdao.com/dictvoice?audio=teacher%20and%20student&type=2"),
                shadowOf(WordBookDataMan.getWordBookDataMan().getMediaPlayer()).getDataSource());
    }

    /** A recycled row bound to an entry without a translation shows none. */
    @Test
    public void recycledRowWithoutTranslation() throws Exception {
        // A row bound to "hello", which has a translation, is kept to be passed back as
        // convertView.
        View row = list.getAdapter().getView(1, null, list);
        Translate none = new Translate();
        none.setContent("zzz");
        none.setMeans("");
        history().add(none);
        ((TranslateFragment) activity.getSupportFragmentManager().getFragments().get(0)).onRefresh();
        // Binds the new entry, whose means is empty, into that recycled row. Its translateText
        // must be hidden, not left showing the previous translation.
        list.getAdapter().getView(2, row, list);
        assertEquals(View.GONE, row.findViewById(com.tormevex.etool.R.id.translateText).getVisibility());
    }

    /** Job 11: a single English word opens the word book. */
    @Test
    public void singleWordOpensWordBook() throws Exception {
        // Row 1 is "hello", a single English word, so its word button opens
        // WordBookDetailActivity.
        list.getAdapter().getView(1, null, list).findViewById(com.tormevex.etool.R.id.wordBtn).performClick();
        assertEquals(WordBookDetailActivity.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Nothing typed and nothing recorded: refused. */
    @Test
    public void emptyInputRefused() throws Exception {
        activity.findViewById(com.tormevex.publish.R.id.tv_publish).performClick();
        // The toast is shown through the main looper, so the looper is idled before the toast is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("你暂未输入任何文字或语音", ShadowToast.getTextOfLatestToast());
        assertEquals(1, history().size());
    }
}
