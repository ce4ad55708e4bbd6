/*
 * Drives the word menu screen, the word list screen and the menu adapter under Robolectric. The
 * listen test helpers start each screen from a host activity and poll with waitFor until
 * asynchronous loads settle. The first test downloads one menu and checks that only that menu's
 * row hides its download button, then opens its words. The second pulls the list to reload it and
 * then opens one word. The third checks that a recycled menu row drops the picture of its earlier
 * topic.
 */
package com.tormevex.etool.wordbook;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tormevex.etool.R;
import com.tormevex.etool.cet.CetDataMan;
import com.tormevex.etool.listen.ListenTestSupport;
import com.tormevex.gaokao.AppTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

import static com.tormevex.etool.listen.ListenTestSupport.host;
import static com.tormevex.etool.listen.ListenTestSupport.row;
import static com.tormevex.etool.listen.ListenTestSupport.started;
import static com.tormevex.etool.listen.ListenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J14: word menus with per-menu download. */
@RunWith(AppTestRunner.class)
public class WordBookMenuTest {

    @Before
    public void setUp() {
        // Runs the shared ListenTestSupport setup before each test, as the other word book tests
        // do.
        ListenTestSupport.setUp();
    }

    @Test
    public void menuDownloadCachesItsWordsAndItsRowOpensThem() {
        Activity host = host();
        WordBookForwardHelper.toWordBookMenuActivity(host);
        // started returns the menu screen that the forward helper launched from host.
        WordBookMenuActivity screen = started(host, WordBookMenuActivity.class);
        final ListView list = screen.findViewById(R.id.xListView);
        // Menu rows load asynchronously, so wait for both menus before reading any row; each row
        // starts with its download button shown.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.worddownload).getVisibility());

        // Clicking row 0's download caches the words of the menu with code gaokao-core. Once they
        // are cached, row 0 hides its button while row 1, not downloaded, keeps it.
        row(list, 0).findViewById(R.id.worddownload).performClick();
        waitFor(() -> CetDataMan.getDataMan().isCachedMenuWords("gaokao-core"));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.worddownload).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.worddownload).getVisibility());

        // the downloaded menu's row opens its words
        list.performItemClick(row(list, 0), 0, 0);
        // The item click starts a WordListActivity from the menu screen, and words() reads its
        // adapter without the header.
        final ListAdapter words = words(started(screen, WordListActivity.class));
        // The list loads two words, and the first of them is "abandon".
        waitFor(() -> words.getCount() == 2);
        assertEquals("abandon", ((WordBook) words.getItem(0)).getWord());
    }

    /** The words of a word list, without its pull header. */
    private static ListAdapter words(Activity screen) {
        // The ListView wraps its adapter in a HeaderViewListAdapter because of the pull header,
        // and unwrapping it gives positions that start at the first word. getItem(0) is therefore
        // "abandon" here, while the ListView itself has that word at position 1.
        return ((HeaderViewListAdapter) ((ListView) screen.findViewById(R.id.xListView)).getAdapter()).getWrappedAdapter();
    }

    /** A pull on a word list loads its words again; a word's row opens that word. */
    @Test
    public void wordListPullsAgainAndOpensAWord() {
        Activity host = host();
        WordBookForwardHelper.toWordListActivity(host, "gaokao-core");
        WordListActivity screen = started(host, WordListActivity.class);
        final ListAdapter words = words(screen);
        waitFor(() -> words.getCount() == 2);
        ListView list = screen.findViewById(R.id.xListView);
        // Child 0 of the list is the header row, and its first child is the TextView that shows
        // the pull state.
        final TextView pull = (TextView) ((ViewGroup) list.getChildAt(0)).getChildAt(0);
        // A synthetic drag shares one timestamp t: down at y=20, ten moves from 50 to 320 in steps
        // of 30, then up at 320. That is a 300-pixel pull downward from the top of the list.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 20, 0));
        for (int y = 50; y <= 320; y += 30) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 320, 0));
        // Right after release the header shows the refreshing text. It goes back to the idle pull
        // text once the reload finishes, and the reload keeps the same two words.
        assertEquals("正在刷新...", pull.getText().toString());
        waitFor(() -> "下拉刷新".equals(pull.getText().toString()));
        assertEquals(2, words.getCount());

        // Position 1 is the first word because the header takes position 0. The click starts the
        // detail screen with that WordBook under the "wordbook" extra.
        shadowOf(list).performItemClick(1);
        assertEquals("abandon", ((WordBook) shadowOf(screen).getNextStartedActivity().getSerializableExtra("wordbook")).getWord());
    }

    /** A menu row reused for a topic without a picture shows none. */
    @Test
    public void reusedMenuRowDropsThePicture() {
        // Gson's lenient parser accepts the single-quoted keys and values. The second menu has an
        // empty imgUrl.
        WordBookMenu withPicture = new Gson().fromJson("{title:'高考核心词',imgUrl:'http://img.example/default_avatar.png'}", WordBookMenu.class);
        WordBookMenu without = new Gson().fromJson("{title:'四级核心词',imgUrl:''}", WordBookMenu.class);
        ListView parent = new ListView(host());
        WordbookMenuAdapter adapter = new WordbookMenuAdapter(parent.getContext(), Arrays.asList(withPicture, without));
        View row = adapter.getView(0, null, parent);
        final ImageView picture = row.findViewById(R.id.mainimage);
        // The picture loads asynchronously, so wait until it is set before reusing the row.
        waitFor(() -> picture.getDrawable() != null);
        // Passing row as convertView makes the adapter rebind the same view for item 1, whose
        // empty imgUrl must clear the drawable left from item 0.
        adapter.getView(1, row, parent);
        assertNull(picture.getDrawable());
    }
}
