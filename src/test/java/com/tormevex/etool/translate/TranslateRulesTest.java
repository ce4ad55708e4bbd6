package com.tormevex.etool.translate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tormevex.etool.book.data.SpeakDataMan;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.listen.WordQuery;
import com.tormevex.gaokao.AppTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Map;

import stubs.server.StandInServer;

@RunWith(AppTestRunner.class)
public class TranslateRulesTest {

    @Before
    public void setUp() {
        StandInServer.start();
    }

    static Object await(final Object[] r) throws InterruptedException {
        for (int i = 0; i < 100 && r[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return r[0];
    }

    static WordQuery lookup(String word) throws Exception {
        final Object[] r = new Object[1];
        SpeakDataMan.getSpeakDataMan().query(word, new HttpModuleHandleListener() {
            public void onComplete(Object input, Object datas) {
                r[0] = ((Map) datas).get("wordResult");
            }

            public void onFail(Object input, String msg) {
            }
        });
        return (WordQuery) await(r);
    }

    /** The word lookup of the listen, read, baike and book screens: meaning and phonetic; an unknown word has none. */
    @Test
    public void wordLookup() throws Exception {
        WordQuery hello = lookup("hello");
        assertEquals("int. 你好；喂;\n", hello.getMean());
        assertEquals("美/həˈloʊ/", hello.getSpell());
        assertEquals("暂无", lookup("zebra").getMean());
    }

    /** A line with '%' is translated, and the user's text is kept as typed. */
    @Test
    public void lineWithPercent() throws Exception {
        final Object[] r = new Object[1];
        TranslateDataMan.getDataMan().queryLine("50% off", new HttpModuleHandleListener() {
            public void onComplete(Object input, Object datas) {
                r[0] = datas;
            }

            public void onFail(Object input, String msg) {
                r[0] = msg;
            }
        });
        WordQuery wq = (WordQuery) await(r);
        assertEquals("50% off", wq.getWord());
        assertEquals("50%折扣", wq.getMean());
    }
}
