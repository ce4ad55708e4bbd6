/*
 * Checks ReadDataMan's rules for reading history and statistics, and the failure path of the
 * article request. article builds a minimal ReadActicle whose title and HTML content follow from
 * the id. Each test calls the singleton data manager directly, without screens.
 */
package com.tormevex.etool.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tormevex.gaokao.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.text.SimpleDateFormat;
import java.util.Date;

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
        // Saving 101, 102 and then 101 again keeps two entries, with 101 moved to the front. The
        // stored entry carries no content.
        dm.saveHistoryReadActicle(article(101));
        dm.saveHistoryReadActicle(article(102));
        dm.saveHistoryReadActicle(article(101));
        assertEquals(2, dm.getTotalHistorySize());
        assertEquals(Long.valueOf(101), dm.listHistorys().get(0).getId());
        assertEquals(null, dm.listHistorys().get(0).getContent());
        // Chart points are keyed by MM-dd over seven days. Today's point is 2, the number of
        // distinct articles read, and the day total is 1.
        String today = new SimpleDateFormat("MM-dd").format(new Date());
        assertEquals(7, dm.listRecentReadDay().size());
        assertEquals(2, dm.listRecentReadDay().get(today));
        assertEquals(1, dm.getTotalReadDay());
        // Records 150 against article 101, after which today's point in the duration chart reads
        // 2.
        dm.saveHistoryReadArticleStat("101", 150);
        assertEquals(2, dm.listRecentReadDuration().get(today));
    }

    /** Clearing the history leaves an empty list, never null. */
    @Test
    public void historyCleared() {
        ReadDataMan.getReadDataMan().saveHistoryReadActicle(article(103));
        ReadDataMan.getReadDataMan().removeAllHistory();
        assertTrue(ReadDataMan.getReadDataMan().listHistorys().isEmpty());
    }

    /** An article the server does not have ends in onFail, never onComplete(null). */
    @Test
    public void unknownArticleFails() throws Exception {
        StandInServer.start();
        // 999 is an id the server does not have. DSteps.call returns the string fail only when
        // onFail was called.
        assertEquals("fail", DSteps.call(l -> ReadDataMan.getReadDataMan().listArticle(999L, l)));
    }
}
