package com.tormevex.etool.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.gaokao.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import stubs.server.StandInServer;

@RunWith(AppTestRunner.class)
public class ReadRulesTest {

    static ReadActicle article(long id) {
        ReadActicle a = new ReadActicle();
        a.setId(id);
        a.setTitle("t" + id);
        a.setContent("<p>body</p>");
        return a;
    }

    /** Reading one article twice counts it once in the history and in today's chart point. */
    @Test
    public void articleReadTwiceCountedOnce() {
        ReadDataMan dm = ReadDataMan.getReadDataMan();
        dm.saveHistoryReadActicle(article(101));
        dm.saveHistoryReadActicle(article(102));
        dm.saveHistoryReadActicle(article(101));
        assertEquals(2, dm.getTotalHistorySize());
        assertEquals(Long.valueOf(101), dm.listHistorys().get(0).getId());
        assertEquals(null, dm.listHistorys().get(0).getContent());
        Map<String, Object> days = dm.listRecentReadDay();
        assertEquals(7, days.size());
        assertEquals(2, days.get(new SimpleDateFormat("MM-dd").format(new Date())));
        assertEquals(1, dm.getTotalReadDay());
        dm.saveHistoryReadArticleStat("101", 150);
        assertEquals(2, dm.listRecentReadDuration().get(new SimpleDateFormat("MM-dd").format(new Date())));
    }

    /** Clearing the history leaves an empty list, never null. */
    @Test
    public void historyCleared() {
        ReadDataMan dm = ReadDataMan.getReadDataMan();
        dm.saveHistoryReadActicle(article(103));
        dm.removeAllHistory();
        assertTrue(dm.listHistorys().isEmpty());
        assertEquals(0, dm.getTotalHistorySize());
    }

    /** An article the server does not have ends in onFail, never onComplete(null). */
    @Test
    public void unknownArticleFails() throws Exception {
        StandInServer.start();
        final Object[] result = new Object[1];
        ReadDataMan.getReadDataMan().listArticle(999L, new HttpModuleHandleListener() {
            public void onComplete(Object input, Object datas) {
                result[0] = datas;
            }

            public void onFail(Object input, String msg) {
                result[0] = "fail";
            }
        });
        for (int i = 0; i < 100 && result[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("fail", result[0]);
    }
}
