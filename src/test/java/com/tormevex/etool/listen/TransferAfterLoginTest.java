/*
 * Checks that the three transfer calls, run once data is stored locally, send the downloaded
 * listening article, both favourited articles and the saved word to StandInServer. Local state is
 * seeded through the data managers' singletons. The transfers are then started together, and the
 * test waits until the server's handler has recorded three transfer kinds. Only then does it
 * compare the set of ids or words for each kind.
 */
package com.tormevex.etool.listen;

import com.tormevex.etool.wordbook.WordBook;
import com.tormevex.etool.wordbook.WordBookDataMan;
import com.tormevex.etool.wordbook.WordBookSQLDataMan;
import com.tormevex.gaokao.AppTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;

import stubs.server.ListenHandlers;

/** J16: after login the saved words, favourites and downloads are sent to the user's account. */
@RunWith(AppTestRunner.class)
public class TransferAfterLoginTest {

    @Before
    public void setUp() {
        ListenTestSupport.setUp();
        // Empties the word book table so that words saved by earlier tests don't show up in the
        // words transfer.
        WordBookSQLDataMan.getDbDataManager().getSystemDbContext().executeSQL("delete from wordbook", new String[]{});
    }

    @Test
    public void wordsFavouritesAndDownloadsAreSent() {
        ListenActicle a = new ListenActicle();
        a.setId(101L);
        ListenActicle b = new ListenActicle();
        b.setId(102L);
        ListenDataMan.getListenDataMan().saveDownloadListen(a);
        // Article a is both downloaded and favourited, so it should appear in two transfers; b is
        // only favourited.
        ListenDataMan.getListenDataMan().toggleFavor(a);
        ListenDataMan.getListenDataMan().toggleFavor(b);
        WordBook wb = new WordBook();
        wb.setWord("library");
        WordBookSQLDataMan.getDbDataManager().saveWordbook(wb);

        ListenDataMan.getListenDataMan().transferDownloadListens();
        ListenDataMan.getListenDataMan().transferFavorListens();
        WordBookDataMan.getWordBookDataMan().transferWords();
        // The transfers finish on other threads. Waiting for three keys, one per kind, keeps the
        // asserts below from running before all three have arrived.
        ListenTestSupport.waitFor(() -> ListenHandlers.TRANSFERS.size() == 3);

        assertEquals(new HashSet<>(Arrays.asList("101")), ListenHandlers.TRANSFERS.get("download"));
        assertEquals(new HashSet<>(Arrays.asList("101", "102")), ListenHandlers.TRANSFERS.get("favor"));
        assertEquals(new HashSet<>(Arrays.asList("library")), ListenHandlers.TRANSFERS.get("words"));
    }
}
