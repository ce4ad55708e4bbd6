/*
 * Robolectric tests of ForwardHelper navigation. openDetail must start the matching detail screen
 * for each type and start nothing for an unknown type or a non-numeric id.
 * toFollowReadCommentActivity must open CommentActivity carrying the item. setUp resets
 * StandInServer, clears the comment handlers and drains intents already queued, so each test sees
 * only the screens it starts. started() polls while idling the main looper, so a screen started
 * after asynchronous work is still caught.
 */
package com.tormevex.etool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.tormevex.etool.baike.BaikeDetailActivity;
import com.tormevex.etool.book.BookDetailActivity;
import com.tormevex.etool.comment.CommentActivity;
import com.tormevex.etool.comment.CommentDataMan;
import com.tormevex.etool.listen.ListenerBrowserTabActivity;
import com.tormevex.etool.msg.MsgListActivity;
import com.tormevex.etool.quanzi.QuanziIndexActivity;
import com.tormevex.etool.read.ReadBrowserActivity;
import com.tormevex.etool.readfollow.FollowReadDetailActivity;
import com.tormevex.gaokao.AppTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServer;

@RunWith(AppTestRunner.class)
public class ForwardHelperTest {

    private Application app;

    @Before
    public void setUp() {
        StandInServer.start();
        StandInServer.reset();
        app = RuntimeEnvironment.getApplication();
        // The me tab registers handlers bound to its own screen; a new app starts without them.
        for (String source : new String[]{"book", "audio", "read", "radio"}) {
            CommentDataMan.getCommentDataMan().registerCommentHandler(source, null);
        }
        // The body is empty because getNextStartedActivity removes each intent it returns.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
    }

    private Intent started() throws InterruptedException {
        // 100 tries with 50 ms sleeps, about 5 seconds, before returning null for the assertion to
        // report.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void openDetailStartsTheScreenOfEachType() throws Exception {
        // Each row is id, type and expected Activity. Id 101 leads to different screens for listen
        // and read, so the type picks the screen.
        Object[][] cases = {
                {"101", "listen", ListenerBrowserTabActivity.class},
                {"101", "read", ReadBrowserActivity.class},
                {"9001", "book", BookDetailActivity.class},
                {"401", "baike", BaikeDetailActivity.class},
                {"201", "followread", FollowReadDetailActivity.class},
                {"2", "person", QuanziIndexActivity.class},
        };
        for (Object[] c : cases) {
            ForwardHelper.openDetail((String) c[0], (String) c[1]);
            Intent intent = started();
            // The type is the assertion message, so a failure names its row.
            assertNotNull((String) c[1], intent);
            assertEquals((String) c[1], ((Class<?>) c[2]).getName(), intent.getComponent().getClassName());
        }
    }

    @Test
    public void unknownTypeOrBadIdOpensNothing() throws Exception {
        // Both calls come before the wait, so a screen started by either one fails the test.
        ForwardHelper.openDetail("101", "video");
        ForwardHelper.openDetail("abc", "baike");
        // The sleep gives asynchronous work time to queue a start before the single idle and
        // check.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void commentScreenGetsTheItemAndBackArrowCloses() {
        // setup() drives the caller through create, start and resume, so it is a live Activity.
        Activity from = Robolectric.buildActivity(MsgListActivity.class).setup().get();
        ForwardHelper.toFollowReadCommentActivity(from, 401L, "Title", "baike");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), intent.getComponent().getClassName());
        // 0 is the default when the extra is missing, so 401 proves targetId was sent as a long.
        assertEquals(401L, intent.getLongExtra("targetId", 0));
        assertEquals("baike", intent.getStringExtra("source"));
        assertEquals("Title", intent.getStringExtra("followread"));
        ((EToolActivity) from).loginBack(null);
        assertTrue(from.isFinishing());
    }
}
