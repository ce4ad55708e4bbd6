package com.tormevex.etool.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.tormevex.etool.R;
import com.tormevex.etool.msg.Msg;
import com.tormevex.etool.msg.MsgDataMan;
import com.tormevex.etool.msg.MsgForwardHelper;
import com.tormevex.etool.msg.MsgListActivity;
import com.tormevex.etool.msg.MsgSQLDataMan;
import com.tormevex.etool.quanzi.QuanziIndexActivity;
import com.tormevex.gaokao.AppTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class MessagesTest {
    private static final String SOURCES = "audio,radio,baike,book,read,person,followread,friend";

    @Before
    public void setUp() {
        SocialSteps.start();
    }

    @Test
    public void backgroundFetchCountsUnread() {
        String openId = SocialSteps.signInAs("seed:lin").getOpenId();
        MsgDataMan.getDataMan().receiveMsgs(SOURCES);
        SocialSteps.waitFor(() -> MsgSQLDataMan.getDbDataManager().getUnReadedMsgNum(openId) == 3);
        MsgDataMan.getDataMan().receiveMsgs(SOURCES);
        SocialSteps.settle();
        assertEquals(3, MsgSQLDataMan.getDbDataManager().getUnReadedMsgNum(openId));
    }

    @Test
    public void messagesListOpensAndMarksRead() {
        String openId = SocialSteps.signInAs("seed:lin").getOpenId();
        Activity host = SocialSteps.host();
        MsgForwardHelper.toMsgListActivity(host);
        MsgListActivity screen = Robolectric.buildActivity(MsgListActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ListView list = screen.findViewById(R.id.xListView);
        SocialSteps.waitFor(() -> list.getAdapter().getCount() == 3);
        Msg newest = (Msg) list.getAdapter().getItem(0);
        assertEquals("一起加油！", newest.getContent());
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals(2, MsgSQLDataMan.getDbDataManager().getUnReadedMsgNum(openId));
        assertEquals(QuanziIndexActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
