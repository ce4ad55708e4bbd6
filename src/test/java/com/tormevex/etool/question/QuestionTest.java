/*
 * Drives the question detail fragment in a bare host against StandInServer. The fragment loads an
 * article's questions by id and type and shows them one at a time with a position counter. It
 * moves on only when the checked choice is right. The helpers read the shown question text and
 * answer by checking a radio button and clicking next, so each test reads as screen steps. The
 * last test seeds questions through QuestionDataMan before opening, to see them shown without
 * waiting.
 */
package com.tormevex.etool.question;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.read.DSteps;
import com.tormevex.gaokao.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubs.server.StandInServer;

@RunWith(AppTestRunner.class)
public class QuestionTest {

    /**
     * The container returned by DSteps.host; every lookup goes through it, so open or the test
     * itself must set it first.
     */
    private View root;

    private String question() {
        return ((TextView) root.findViewById(R.id.descText)).getText().toString();
    }

    private void answer(int id) {
        ((RadioButton) root.findViewById(id)).setChecked(true);
        root.findViewById(R.id.nextBtn).performClick();
        // Runs what the click posted to the main looper before the test reads the question text
        // again.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void open() throws Exception {
        StandInServer.start();
        root = DSteps.host(new QuestionDetailFragment(), new Intent().putExtra("id", "101").putExtra("type", "listen"));
        // The questions come from the server off the main thread. This waits until the first
        // question's text has replaced whatever the view showed before.
        DSteps.until(() -> question().startsWith("What"));
    }

    /** Job 12: the listening article's questions load; a right answer moves to the next one. */
    @Test
    public void listeningQuestions() throws Exception {
        open();
        assertEquals("What place is the woman looking for?  (1/2)", question());
        // q2 is the right choice for the first question; wrongAnswerKeepsQuestion shows that q1 is
        // not.
        answer(R.id.q2);
        assertEquals("How should the woman go after going straight?  (2/2)", question());
        // At the last question (2/2) the next button is hidden.
        assertEquals(View.GONE, root.findViewById(R.id.nextBtn).getVisibility());
    }

    /** A wrong answer keeps the question and says so. */
    @Test
    public void wrongAnswerKeepsQuestion() throws Exception {
        open();
        answer(R.id.q1);
        assertEquals("What place is the woman looking for?  (1/2)", question());
        // The wrong answer leaves the counter at (1/2) and shows a toast instead.
        assertEquals("答案不正确", ShadowToast.getTextOfLatestToast());
    }

    /** Questions kept for another type of the same article show at once, before any answer comes. */
    @Test
    public void cachedQuestionsOfTheOpenedType() throws Exception {
        StandInServer.start();
        Question q = new Question();
        q.setQuestion("Why does the writer read?");
        q.setQ1("To learn");
        q.setAnswer(1);
        // Saved under article 101 and type read, the same pair the intent below carries.
        QuestionDataMan.getDataMan().saveQuestions("101", "read", Arrays.asList(q));
        root = DSteps.host(new QuestionDetailFragment(), new Intent().putExtra("id", "101").putExtra("type", "read"));
        // No wait before asserting: the saved question must already be shown when host returns,
        // and the counter reads (1/1) for the single saved question.
        assertEquals("Why does the writer read?  (1/1)", question());
    }
}
