package com.tormevex.etool.social;

import static org.junit.Assert.assertEquals;


import com.tormevex.etool.msg.MsgDataMan;
import com.tormevex.etool.msg.MsgSQLDataMan;
import com.tormevex.gaokao.AppTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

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
}
