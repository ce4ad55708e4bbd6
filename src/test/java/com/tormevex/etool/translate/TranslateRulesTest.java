package com.tormevex.etool.translate;

import static org.junit.Assert.assertEquals;

import com.tormevex.etool.book.data.SpeakDataMan;
import com.tormevex.etool.listen.WordQuery;
import com.tormevex.etool.read.DSteps;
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

    static WordQuery lookup(String word) throws Exception {
        return (WordQuery) ((Map) DSteps.call(l -> SpeakDataMan.getSpeakDataMan().query(word, l))).get("wordResult");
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
        WordQuery wq = (WordQuery) DSteps.call(l -> TranslateDataMan.getDataMan().queryLine("50% off", l));
        assertEquals("50% off", wq.getWord());
        assertEquals("50%折扣", wq.getMean());
    }
}
