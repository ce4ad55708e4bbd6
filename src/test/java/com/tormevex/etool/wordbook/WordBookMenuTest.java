package com.tormevex.etool.wordbook;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.tormevex.etool.R;
import com.tormevex.etool.cet.CetDataMan;
import com.tormevex.etool.listen.ListenTestSupport;
import com.tormevex.gaokao.AppTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import static com.tormevex.etool.listen.ListenTestSupport.host;
import static com.tormevex.etool.listen.ListenTestSupport.row;
import static com.tormevex.etool.listen.ListenTestSupport.started;
import static com.tormevex.etool.listen.ListenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

/** J14: word menus with per-menu download. */
@RunWith(AppTestRunner.class)
public class WordBookMenuTest {

    @Before
    public void setUp() {
        ListenTestSupport.setUp();
    }

    @Test
    public void menuDownloadCachesItsWordsAndItsRowOpensThem() {
        Activity host = host();
        WordBookForwardHelper.toWordBookMenuActivity(host);
        WordBookMenuActivity screen = started(host, WordBookMenuActivity.class);
        final ListView list = screen.findViewById(R.id.xListView);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.worddownload).getVisibility());

        row(list, 0).findViewById(R.id.worddownload).performClick();
        waitFor(() -> CetDataMan.getDataMan().isCachedMenuWords("gaokao-core"));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.worddownload).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.worddownload).getVisibility());

        // the downloaded menu's row opens its words
        list.performItemClick(row(list, 0), 0, 0);
        final ListView words = started(screen, WordListActivity.class).findViewById(R.id.xListView);
        waitFor(() -> words.getAdapter().getCount() == 2);
        assertEquals("abandon", ((WordBook) words.getAdapter().getItem(0)).getWord());
    }
}
