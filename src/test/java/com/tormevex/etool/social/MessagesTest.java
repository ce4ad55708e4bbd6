/*
 * Tests the message flow: signing in as a seed user of StandInServer, the home screen fetching
 * that user's messages into the SQL store, the me tab's unread badge, and the message list marking
 * an entry read. setUp starts and resets the server before each test. The app's requests finish on
 * worker threads, so each check goes through SocialSteps.waitFor, which idles the main looper
 * every 20 ms until its condition holds or 10 seconds pass.
 */
package com.tormevex.etool.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.msg.Msg;
import com.tormevex.etool.msg.MsgDataMan;
import com.tormevex.etool.msg.MsgForwardHelper;
import com.tormevex.etool.msg.MsgListActivity;
import com.tormevex.etool.msg.MsgSQLDataMan;
import com.tormevex.etool.quanzi.QuanziIndexActivity;
import com.tormevex.gaokao.AppTestRunner;
import com.tormevex.gaokao.SettingListFragment;
import com.tormevex.gaokao.Tabhome;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class MessagesTest {
    /**
     * Comma-separated message sources passed to receiveMsgs in the badge test, to fetch the user's
     * messages a second time.
     */
    private static final String SOURCES = "audio,radio,baike,book,read,person,followread,friend";

    @Before
    public void setUp() {
        SocialSteps.start();
    }

    @Test
    public void homeFetchesMessagesAndMeTabShowsUnreadBadge() {
        String openId = SocialSteps.signInAs("seed:wang").getOpenId();
        ActivityController<Tabhome> home = Robolectric.buildActivity(Tabhome.class).setup();
        // The home screen starts the fetch on its own; this waits until the store holds two unread
        // messages for the signed-in user.
        SocialSteps.waitFor(() -> MsgSQLDataMan.getDbDataManager().getUnReadedMsgNum(openId) == 2);
        home.pause().resume(); // back on the home screen: the badge rereads the store
        View me = meTab(home.get());
        // The badge is the msgNum view inside the me tab. It is polled because it updates only
        // after the resume above rereads the store.
        SocialSteps.waitFor(() -> "2".equals(((TextView) me.findViewById(R.id.msgNum)).getText().toString()));
        // Fetches again from every source and waits until no AsyncTask is running. The assertion
        // then requires this second fetch to leave the unread count at 2.
        MsgDataMan.getDataMan().receiveMsgs(SOURCES);
        SocialSteps.settle();
        assertEquals(2, MsgSQLDataMan.getDbDataManager().getUnReadedMsgNum(openId));
    }

    /**
     * Returns the view of the first SettingListFragment held by the home screen's fragment
     * manager. It throws an AssertionError when there is none, so a missing tab fails with a clear
     * message instead of a null view.
     */
    static View meTab(Tabhome home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof SettingListFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no me tab");
    }

    @Test
    public void messagesListOpensAndMarksRead() {
        String openId = SocialSteps.signInAs("seed:lin").getOpenId();
        Activity host = SocialSteps.host();
        MsgForwardHelper.toMsgListActivity(host);
        // The screen is built from the intent the helper started on host, so whatever the helper
        // put in that intent reaches the activity.
        MsgListActivity screen = Robolectric.buildActivity(MsgListActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ListView list = screen.findViewById(R.id.xListView);
        // Waits until the list holds three rows. Item 0 is then the newest message.
        SocialSteps.waitFor(() -> list.getAdapter().getCount() == 3);
        Msg newest = (Msg) list.getAdapter().getItem(0);
        assertEquals("一起加油！", newest.getContent());
        // Clicking the row's view marks that message read, leaving the count asserted below, and
        // starts QuanziIndexActivity. That start is read from the application's shadow.
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals(2, MsgSQLDataMan.getDbDataManager().getUnReadedMsgNum(openId));
        assertEquals(QuanziIndexActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
