/*
 * Checks the saved-word book. One test adds a word from the detail screen and expects the saved
 * list to show it. The other expects the SQL store to keep a single row per word and to delete by
 * word. Each test starts from an empty wordbook table.
 */
package com.tormevex.etool.wordbook;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.listen.ListenTestSupport;
import com.tormevex.gaokao.AppTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** J14: the word book (saved words, word detail). */
@RunWith(AppTestRunner.class)
public class WordBookTest {

    @Before
    public void setUp() {
        ListenTestSupport.setUp();
        // The store is a process-wide singleton: clear the rows other tests left.
        WordBookSQLDataMan.getDbDataManager().getSystemDbContext().executeSQL("delete from wordbook", new String[]{});
    }

    /**
     * Builds an unsaved WordBook whose word varies while the spelling and meaning stay fixed, so
     * rows differ only by word.
     */
    private WordBook word(String w) {
        WordBook wb = new WordBook();
        wb.setWord(w);
        wb.setSpell("[ˈlaɪbrəri]");
        wb.setMeans("n. 图书馆");
        return wb;
    }

    @Test
    public void detailAddsWordAndSavedListShowsIt() {
        // The detail screen takes its word from the "wordbook" extra, and setup() carries it
        // through create, start and resume.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), WordBookDetailActivity.class).putExtra("wordbook", word("library"));
        WordBookDetailActivity detail = Robolectric.buildActivity(WordBookDetailActivity.class, in).setup().get();
        TextView favor = detail.findViewById(R.id.favorWordBtn);
        // The favour button's text switches from the add label to the remove label once the click
        // saves the word.
        assertEquals("加入生词本", favor.getText().toString());
        favor.performClick();
        assertEquals("移出生词本", favor.getText().toString());

        // A fresh WordBookActivity reads the store, so it lists the one saved word and its
        // description counts it.
        WordBookActivity list = Robolectric.buildActivity(WordBookActivity.class).setup().get();
        ListView lv = list.findViewById(R.id.xListView);
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("library", ((WordBook) lv.getAdapter().getItem(0)).getWord());
        assertEquals("1个生词", ((TextView) list.findViewById(R.id.desc)).getText().toString());
    }

    @Test
    public void wordSavedTwiceIsKeptOnceAndRemovedWhole() {
        WordBookSQLDataMan db = WordBookSQLDataMan.getDbDataManager();
        // Saving "way" twice and "will" once leaves two rows, not three, so a repeated word is not
        // added again.
        db.saveWordbook(word("way"));
        db.saveWordbook(word("way"));
        db.saveWordbook(word("will"));
        assertEquals(2, db.listWordSize());

        // deleteWordBook removes by word, leaving only "will".
        db.deleteWordBook("way");
        assertEquals(1, db.listWordSize());
        assertEquals("will", db.listWordBooks().get(0).getWord());
    }
}
