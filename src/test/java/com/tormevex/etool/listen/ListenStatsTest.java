package com.tormevex.etool.listen;

import com.tormevex.gaokao.AppTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** J15: listening stats from the articles opened. */
@RunWith(AppTestRunner.class)
public class ListenStatsTest {

    @Before
    public void setUp() {
        ListenTestSupport.setUp();
    }

    @Test
    public void openedArticlesCountOncePerDay() {
        ListenActicle a = new ListenActicle();
        a.setId(101L);
        ListenActicle b = new ListenActicle();
        b.setId(102L);
        ListenDataMan dm = ListenDataMan.getListenDataMan();
        dm.saveLastListenActicle(a);
        dm.saveLastListenActicle(b);
        dm.saveLastListenActicle(a);

        assertEquals(2, dm.getTotalHistorySize());
        assertEquals(1, dm.getTotalReadDay());
        assertEquals(Long.valueOf(101), dm.getLastListenActicle().getId());
        Map<String, Object> recent = dm.listRecentListenDay();
        assertEquals(7, recent.size());
        assertEquals(2, new ArrayList<>(recent.values()).get(6));
        assertEquals(0, new ArrayList<>(recent.values()).get(0));
    }
}
