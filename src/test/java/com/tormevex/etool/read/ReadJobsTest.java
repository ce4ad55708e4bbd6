/*
 * Walks the reading area's screens (daily list, category list, article, favourites, plan and
 * history) against StandInServer. Activities are built with Robolectric and fragments are shown in
 * DSteps' bare host. Before each test the server is started and reset. After each, the static
 * share listener is cleared and the database singletons are dropped, so the next test's app opens
 * its own databases. openFirstDaily, shared by two tests, waits for the three daily articles,
 * opens the first and returns the built reader. Data managers both seed state and check what the
 * screens stored.
 */
package com.tormevex.etool.read;

import static com.tormevex.etool.read.DSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.gaokao.GaokaoPlanFragment;
import com.tormevex.etool.wordbook.WordBookSQLDataMan;
import com.tormevex.gaokao.AppTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import de.greenrobot.event.EventBus;
import stubs.server.Social;
import stubs.server.StandInServer;

import java.util.Arrays;

@RunWith(AppTestRunner.class)
public class ReadJobsTest {

    @After
    public void tearDown() throws Exception {
        // The share listener is static; leaving a test's lambda in place would carry it and its
        // captured array into the next test.
        ReadBrowserActivity.setShareListener(null);
        DSteps.dropDbSingletons();
    }

    @Before
    public void setUp() {
        StandInServer.start();
        StandInServer.reset();
    }

    /**
     * Reads the item from the adapter rather than from a row view, so no rows need laying out.
     */
    static String title(ListView list, int position) {
        return ((ReadActicle) list.getAdapter().getItem(position)).getTitle();
    }

    /** The daily list, loaded; its first row opened. */
    static ReadBrowserActivity openFirstDaily() throws Exception {
        Activity a = Robolectric.buildActivity(ReadIndexListActivity.class).setup().get();
        final ListView list = a.findViewById(R.id.xListView);
        // The list fills when the server's answer arrives, and the server serves three daily
        // articles.
        until(() -> list.getAdapter().getCount() == 3);
        // shownTexts skips list rows, so this checks that one text, and only one, is visible
        // outside the list once it has loaded.
        assertEquals(Arrays.asList("返回"), DSteps.shownTexts(a.findViewById(android.R.id.content)));
        assertEquals("How Bees Talk", title(list, 0));
        shadowOf(list).performItemClick(0);
        // Waits until the click's startActivity is recorded, then builds that screen from the
        // recorded intent.
        return DSteps.started(a, ReadBrowserActivity.class);
    }

    /** Job 1: the daily list comes from the network, shows from the cache next time; a row opens the article. */
    @Test
    public void dailyReadingList() throws Exception {
        final Object[] shared = new Object[1];
        // Captures the value the reader passes to the share listener so that the shared article
        // can be checked.
        ReadBrowserActivity.setShareListener((value, context, parent) -> shared[0] = value);
        ReadBrowserActivity reader = openFirstDaily();
        assertEquals("How Bees Talk", ((TextView) reader.findViewById(R.id.titleText)).getText().toString());
        reader.findViewById(R.id.shareBtn).performClick();
        assertTrue(reader.findViewById(R.id.shareBtn).isShown());
        assertEquals("How Bees Talk", ((ReadActicle) shared[0]).getTitle());
        // A second list screen, checked without any wait, already has three rows, so they come
        // from what the first load cached.
        Activity again = Robolectric.buildActivity(ReadIndexListActivity.class).setup().get();
        assertEquals(3, ((ListView) again.findViewById(R.id.xListView)).getAdapter().getCount());
    }

    /** Job 2: a category list shows that category's articles and keeps them for next time. */
    @Test
    public void categoryReadingList() throws Exception {
        ReadCategory menu = new ReadCategory();
        menu.setCategory("语法讲解");
        menu.setCode("gaozhong-yufajiangjie");
        Activity a = Robolectric.buildActivity(ReadListActivity.class, new Intent().putExtra("menu", menu)).setup().get();
        final ListView list = a.findViewById(R.id.xListView);
        // The server has two articles for this category code.
        until(() -> list.getAdapter().getCount() == 2);
        assertFalse(a.findViewById(R.id.desc).isShown());
        assertEquals("Relative Clauses", title(list, 0));
        // The cache is keyed by the menu's code, the same one the screen got through the menu
        // extra.
        assertEquals(2, ReadDataMan.getReadDataMan().loadCacheByMenu("gaozhong-yufajiangjie").size());
    }

    /** Job 3: the article: tap a word (meaning, phonetic, word book), favourite, history, reply. */
    @Test
    public void readAnArticle() throws Exception {
        ReadBrowserActivity a = openFirstDaily();
        // The article's content travels in the intent's news extra.
        assertTrue(((ReadActicle) a.getIntent().getSerializableExtra("news")).getContent().contains("dance"));
        // EventData is an inner class, so it needs the reader instance. Posting it on the EventBus
        // simulates a tap in the page, with the word in data and a position pair in data2.
        ReadBrowserActivity.EventData tap = a.new EventData();
        tap.data = "flower";
        tap.data2 = "0.5,0.4";
        EventBus.getDefault().post(tap);
        final TextView word = a.findViewById(R.id.word);
        // The word lookup is answered by the server asynchronously, and the label stays empty
        // until then.
        until(() -> word.getText().length() > 0);
        assertEquals("美/ˈflaʊər/ n. 花;", word.getText().toString());
        // The word book button toggles: the first click saves flower, the second removes it again.
        a.findViewById(R.id.favorWordBtn).performClick();
        assertTrue(WordBookSQLDataMan.getDbDataManager().isExistWordBook("flower"));
        a.findViewById(R.id.favorWordBtn).performClick();
        assertFalse(WordBookSQLDataMan.getDbDataManager().isExistWordBook("flower"));

        a.findViewById(R.id.favorBtn).performClick();
        assertEquals(1, ReadDataMan.getReadDataMan().getFavorSize());
        // The favourite count is checked at once, while the history count is waited for until it
        // reaches one.
        until(() -> ReadDataMan.getReadDataMan().getTotalHistorySize() == 1);
        // The looked-up word still counts once, even though it was removed from the word book.
        assertEquals(1, ReadDataMan.getReadDataMan().getWordsSize());

        // Publishing a reply needs a signed-in user.
        DSteps.signIn();
        ((EditText) a.findViewById(com.tormevex.publish.R.id.edit_content)).setText("Nice article");
        a.findViewById(com.tormevex.publish.R.id.tv_publish).performClick();
        // Waits until the server's comment list ends with this text. Source, target id and content
        // are then checked together in one string, and 103 is the opened daily article's id on the
        // server.
        until(() -> "Nice article".equals(Social.COMMENTS.get(Social.COMMENTS.size() - 1).content));
        Social.Comment c = Social.COMMENTS.get(Social.COMMENTS.size() - 1);
        assertEquals("read:103:Nice article", c.source + ":" + c.targetId + ":" + c.content);
    }

    /** Job 4: favourites list; the row's right part deletes it. */
    @Test
    public void favouriteArticles() throws Exception {
        // Saved in the order 101, then 102, while the list shows t102 in row 0, so the newest
        // favourite comes first.
        ReadDataMan.getReadDataMan().saveFavorReadActicle(ReadRulesTest.article(101));
        ReadDataMan.getReadDataMan().saveFavorReadActicle(ReadRulesTest.article(102));
        Activity a = Robolectric.buildActivity(ReadFavorListActivity.class).setup().get();
        ListView list = a.findViewById(R.id.xListView);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("t102", title(list, 0));
        // a recycled row that showed a picture shows none for a favourite without one
        View row = list.getAdapter().getView(0, null, list);
        // Row 0's view is passed back as the recycled view for row 1. Neither test article has a
        // picture, so the image set here must be cleared.
        ImageView image = row.findViewById(R.id.mainimage);
        image.setImageResource(R.drawable.readbtn);
        list.getAdapter().getView(1, row, list);
        assertNull(image.getDrawable());
        // Deleting row 0 (t102) leaves t101 as the only favourite.
        list.getAdapter().getView(0, null, list).findViewById(R.id.item_right).performClick();
        assertEquals("t101", ReadDataMan.getReadDataMan().listFavors().get(0).getTitle());
        assertEquals(1, ReadDataMan.getReadDataMan().getFavorSize());
    }

    /** The daily list fragment fills its list again when a pager recreates its view. */
    @Test
    public void dailyListFragmentViewRecreated() throws Exception {
        ReadIndexListFragment f = new ReadIndexListFragment();
        View box = DSteps.host(f, new Intent());
        until(() -> ((ListView) box.findViewById(R.id.xListView)).getAdapter().getCount() == 3);
        FragmentManager fm = f.getFragmentManager();
        // Detach and then attach destroy and rebuild the fragment's view while keeping the
        // fragment, as a pager does. The second wait checks that the new ListView is filled again.
        fm.beginTransaction().detach(f).commitNow();
        fm.beginTransaction().attach(f).commitNow();
        until(() -> ((ListView) box.findViewById(R.id.xListView)).getAdapter().getCount() == 3);
        assertEquals(3, ((ListView) box.findViewById(R.id.xListView)).getAdapter().getCount());
    }

    /** Job 5: the plan tab's delete button clears the reading history. */
    @Test
    public void clearHistoryFromPlanTab() throws Exception {
        // With one history entry the delete button starts out visible; once the history is cleared
        // it must be GONE.
        ReadDataMan.getReadDataMan().saveHistoryReadActicle(ReadRulesTest.article(101));
        View box = DSteps.host(new GaokaoPlanFragment(), new Intent());
        box.findViewById(R.id.deleteHistoryBtn).performClick();
        // Runs work posted by the click before the store and the button are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ReadDataMan.getReadDataMan().listHistorys().isEmpty());
        assertEquals(View.GONE, box.findViewById(R.id.deleteHistoryBtn).getVisibility());
    }

    /** Job 6: the reading plan screen shows the counters and the history list. */
    @Test
    public void readingPlan() throws Exception {
        // Two distinct articles and one word stat, all today, give the counters 2, 1 and 1. The
        // three texts are joined with spaces into one string.
        ReadDataMan.getReadDataMan().saveHistoryReadActicle(ReadRulesTest.article(101));
        ReadDataMan.getReadDataMan().saveHistoryReadActicle(ReadRulesTest.article(102));
        ReadDataMan.getReadDataMan().saveWordStat("habit");
        View box = DSteps.host(new ReadPlanFragment(), new Intent());
        assertEquals("2 篇 1 天 1 个", ((TextView) box.findViewById(R.id.readNumText)).getText() + " "
                + ((TextView) box.findViewById(R.id.dayText)).getText() + " " + ((TextView) box.findViewById(R.id.lookUpText)).getText());
        ListView list = box.findViewById(R.id.xListView);
        // The history list carries header views, which are subtracted so that only history rows
        // are counted.
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount());
    }
}
