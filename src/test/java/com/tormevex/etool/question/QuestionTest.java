package com.tormevex.etool.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.gaokao.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServer;

@RunWith(AppTestRunner.class)
public class QuestionTest {

    static void idleUntil(View v, String prefix) throws InterruptedException {
        for (int i = 0; i < 100 && !((TextView) v).getText().toString().startsWith(prefix); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static View open(String listenId) throws Exception {
        StandInServer.start();
        Intent intent = new Intent().putExtra("id", listenId).putExtra("type", "listen");
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class, intent).setup().get();
        FrameLayout box = new FrameLayout(a);
        box.setId(R.id.questionContainer + 1);
        a.setContentView(box);
        a.getSupportFragmentManager().beginTransaction().add(box.getId(), new QuestionDetailFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        View root = box.getChildAt(0);
        idleUntil(root.findViewById(R.id.descText), "What");
        return root;
    }

    /** Job 12: the listening article's questions load; a right answer moves to the next one. */
    @Test
    public void listeningQuestions() throws Exception {
        View root = open("1");
        assertEquals("What does reading every day build?  (1/2)", ((TextView) root.findViewById(R.id.descText)).getText().toString());
        ((RadioButton) root.findViewById(R.id.q2)).setChecked(true);
        root.findViewById(R.id.nextBtn).performClick();
        assertEquals("How should you read short stories?  (2/2)", ((TextView) root.findViewById(R.id.descText)).getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.nextBtn).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.prevBtn).getVisibility());
    }

    /** A wrong answer keeps the question and says so. */
    @Test
    public void wrongAnswerKeepsQuestion() throws Exception {
        View root = open("1");
        ((RadioButton) root.findViewById(R.id.q1)).setChecked(true);
        root.findViewById(R.id.nextBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((TextView) root.findViewById(R.id.descText)).getText().toString().endsWith("(1/2)"));
        assertEquals("答案不正确", ShadowToast.getTextOfLatestToast());
    }
}
