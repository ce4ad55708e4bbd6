/*
 * Drives the listening list screens and their adapters under Robolectric: menu articles,
 * downloads, favourites, searches and category menus. Tests seed ListenDataMan with downloads or
 * favourites, open a screen through ListenForwardHelper, then click rows, swipe panels or buttons
 * and check both the views and the lists ListenDataMan keeps. The la helper builds articles under
 * menu 1 whose mp3 path carries the id, so file and progress lookups keyed by that path differ per
 * article. The search tests share searched and search, which type a keyword and press the header's
 * right button. Two tests check ListenTabFragment's lifecycle: its EventBus registration and its
 * child pages.
 */
package com.tormevex.etool.listen;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.read.DSteps;
import com.tormevex.etool.view.SwipeListView;
import com.tormevex.gaokao.AppTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

import static com.tormevex.etool.listen.ListenTestSupport.host;
import static com.tormevex.etool.listen.ListenTestSupport.row;
import static com.tormevex.etool.listen.ListenTestSupport.started;
import static com.tormevex.etool.listen.ListenTestSupport.waitFor;
import static com.tormevex.etool.read.DSteps.shownTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3 to J8: the listening lists (menu articles, downloads, favourites, searches, category menus). */
@RunWith(AppTestRunner.class)
public class ListenListsTest {

    @Before
    public void setUp() {
        ListenTestSupport.setUp();
    }

    private static ListenActicle la(long id, String title) {
        ListenActicle a = new ListenActicle();
        a.setId(id);
        a.setMenuId(1L);
        a.setTitle(title);
        // The id is part of the mp3 path, so each article gets its own download file and its own
        // progress entry.
        a.setMp3path("http://audio.example/listen/" + id + ".mp3");
        return a;
    }

    @Test
    public void menuArticleListDownloadsARowAndOpensThePlayer() {
        Activity host = host();
        ListenForwardHelper.toListenListFileActivity(host, 1L, "高考听力真题", null);
        ListenFileListActivity screen = started(host, ListenFileListActivity.class);
        final ListView list = screen.findViewById(R.id.xListView);
        // The menu's three articles must be loaded before the desc view is checked; it is expected
        // hidden while the list has rows.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertFalse(screen.findViewById(R.id.desc).isShown());
        assertEquals("高考听力真题", ((TextView) screen.findViewById(R.id.titleText)).getText().toString());

        // Turns on the mobile-download setting so the download click is allowed off Wi-Fi;
        // ListenRulesTest shows downloadAllowed refusing a mobile network without it.
        com.tormevex.etool.common.dta.SuperDataMan.savePref(com.tormevex.etool.common.dta.SuperDataMan.SETTING_2G, true);
        row(list, 0).findViewById(R.id.downloadBtn).performClick();
        final ListenActicle first = (ListenActicle) list.getAdapter().getItem(0);
        // The test waits until the file exists on disk, and then ListenDataMan must also list the
        // article among its downloads.
        waitFor(() -> FileDownload.isExistFile(first.getMp3path()));
        assertTrue(ListenDataMan.getListenDataMan().containDownloadListen(first));

        // Row 1 of this menu is article 102, which the started player must carry under the "la"
        // extra.
        shadowOf(list).performItemClick(1);
        ListenerBrowserTabActivity player = started(screen, ListenerBrowserTabActivity.class);
        assertEquals(Long.valueOf(102), ((ListenActicle) player.getIntent().getSerializableExtra("la")).getId());
    }

    @Test
    public void myDownloadsCountsClearsAndDeletesARow() {
        ListenDataMan.getListenDataMan().saveDownloadListen(la(101, "一"));
        ListenDataMan.getListenDataMan().saveDownloadListen(la(104, "二"));
        Activity host = host();
        ListenForwardHelper.toListenDownloadListActivity(host, 16L, "我的下载");
        ListenDownloadListActivity screen = started(host, ListenDownloadListActivity.class);
        ListView list = screen.findViewById(R.id.xListView);
        // Two saved downloads give "2篇音频"; the total size reads 0M for these two.
        assertEquals("2篇音频(共0M)", ((TextView) list.findViewById(R.id.infoText)).getText().toString());

        // the swipe's right panel of the newest row (104)
        row(list, 1).findViewById(R.id.item_right).performClick();
        // Deleting the row of article 104 leaves one download, and it is 101.
        assertEquals(1, ListenDataMan.getListenDataMan().getDownloadListenSize());
        assertEquals(Long.valueOf(101), ListenDataMan.getListenDataMan().listDownloadListen().get(0).getId());

        // The clear button removes every remaining download, leaving a count of 0.
        list.findViewById(R.id.clearBtn).performClick();
        assertEquals(0, ListenDataMan.getListenDataMan().getDownloadListenSize());
    }

    @Test
    public void myFavouritesListAndRemove() {
        // toggleFavor on an article not yet in the favourites adds it; the test reads the last
        // adapter position and expects this article there.
        ListenDataMan.getListenDataMan().toggleFavor(la(101, "一"));
        Activity host = host();
        ListenForwardHelper.toListenFavorListActivity(host);
        ListenFavorListActivity screen = started(host, ListenFavorListActivity.class);
        ListView list = screen.findViewById(R.id.xListView);
        int last = list.getAdapter().getCount() - 1;
        assertEquals(Long.valueOf(101), ((ListenActicle) list.getAdapter().getItem(last)).getId());

        // Pressing the swipe panel of that row removes the favourite, so the count drops from 1 to
        // 0.
        row(list, last).findViewById(R.id.item_right).performClick();
        assertEquals(0, ListenDataMan.getListenDataMan().getFavorSize());
    }

    /** A row that showed a download under way, reused for an article on disk, shows no progress any more. */
    @Test
    public void reusedRowsShowNoOtherArticlesProgress() throws Exception {
        ListenActicle pending = la(105, "下载中");
        ListenActicle done = la(106, "已下载");
        // An empty file at the path FileDownload resolves for the mp3 path makes article 106 count
        // as on disk without a real download.
        new File(FileDownload.getFile(done.getMp3path())).createNewFile();
        // Reflection reaches DownloadMgr's private progress map so article 105 can be shown at 42%
        // with no download running.
        Field f = DownloadMgr.class.getDeclaredField("progress");
        f.setAccessible(true);
        Map<String, Integer> progress = (Map<String, Integer>) f.get(DownloadMgr.getDownloadMgr());
        progress.put(pending.getMp3path(), 42);
        // The finally block removes the fake 42% entry so the shared DownloadMgr does not report
        // it to later tests.
        try {
            Activity host = host();
            List<ListenActicle> items = Arrays.asList(pending, done);
            SwipeListView parent = new SwipeListView(host, null);
            ListenFileListAdapter files = new ListenFileListAdapter(host, items);
            ListenFavorListAdapter favors = new ListenFavorListAdapter(host, items, parent);
            ListenFileDownloadListAdapter downloads = new ListenFileDownloadListAdapter(host, items, parent);
            // One tick refreshes all three adapters, so each pass calls refreshProgress on every
            // adapter, not only the one being checked.
            Runnable tick = () -> {
                files.refreshProgress();
                favors.refreshProgress();
                downloads.refreshProgress();
            };
            for (ArrayAdapter<ListenActicle> adapter : Arrays.<ArrayAdapter<ListenActicle>>asList(files, favors, downloads)) {
                // A fresh row for position 0, the pending article, must show "已下载：42%" after a
                // refresh.
                View row = adapter.getView(0, null, parent);
                tick.run();
                assertEquals("已下载：42%", ((TextView) row.findViewById(R.id.downloadProgress)).getText().toString());
                // The same view is passed back as the convert view for position 1, the file
                // already on disk; after a refresh its progress view must be GONE, and the
                // assertion message names the adapter that failed.
                adapter.getView(1, row, parent);
                tick.run();
                assertEquals(adapter.getClass().getSimpleName(), View.GONE, row.findViewById(R.id.downloadProgress).getVisibility());
            }
        } finally {
            progress.remove(pending.getMp3path());
        }
    }

    /** Opens the search screen of cls and searches for keyword. */
    private Activity searched(Class<? extends Activity> cls, String keyword) {
        Activity host = host();
        // Only QueryListenActivity goes through toListenQuery; any other class opens the radio
        // query screen.
        if (cls == QueryListenActivity.class) {
            ListenForwardHelper.toListenQuery(host);
        } else {
            ListenForwardHelper.toListenRadioQuery(host);
        }
        Activity screen = started(host, cls);
        ((EditText) screen.findViewById(R.id.queryText)).setText(keyword);
        screen.findViewById(R.id.indexRightBtn).performClick();
        return screen;
    }

    private ListView search(Class<? extends Activity> cls, String keyword) {
        final ListView list = searched(cls, keyword).findViewById(R.id.xListView);
        // search waits for at least one row, so a search that finds nothing would never pass here;
        // the no-result test calls searched directly.
        waitFor(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    @Test
    public void searchListening() {
        ListView list = search(QueryListenActivity.class, "全国卷");
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(((ListenActicle) list.getAdapter().getItem(0)).getTitle().contains("全国卷"));
        // With results shown, the desc view is expected hidden.
        assertFalse(list.getRootView().findViewById(R.id.desc).isShown());
    }

    @Test
    public void searchWithNoResultShowsOneEmptyLabel() {
        Activity screen = searched(QueryListenActivity.class, "zzz");
        // The test waits for the "搜索无内容" toast, then expects the visible texts to be back, the
        // keyword, the search button and a single empty-list label.
        waitFor(() -> "搜索无内容".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("返回", "zzz", "搜索", "当前列表没有内容"), shownTexts(screen.findViewById(android.R.id.content)));
    }

    @Test
    public void searchRadioMenuArticles() {
        ListView list = search(QueryListenRadioActivity.class, "weather");
        assertEquals(1, list.getAdapter().getCount());
        // The radio query for "weather" yields one article, id 702.
        assertEquals(Long.valueOf(702), ((ListenActicle) list.getAdapter().getItem(0)).getId());
    }

    /** The listening tab's view made again (back from the stack) registers on the bus again, once. */
    @Test
    public void listenTabViewMadeAgain() {
        ListenTabFragment tab = new ListenTabFragment();
        // DSteps.host puts the fragment in a screen so it has a fragment manager; detaching it
        // must leave it unregistered from the default EventBus, and attaching it again must
        // register it.
        DSteps.host(tab, new Intent());
        tab.getFragmentManager().beginTransaction().detach(tab).commitNow();
        assertFalse(EventBus.getDefault().isRegistered(tab));
        tab.getFragmentManager().beginTransaction().attach(tab).commitNow();
        assertTrue(EventBus.getDefault().isRegistered(tab));
    }

    /** The listening tab's pages are its own: they leave the screen with it. */
    @Test
    public void listenTabPagesLeaveWithIt() {
        ListenTabFragment tab = new ListenTabFragment();
        DSteps.host(tab, new Intent());
        FragmentManager screen = tab.getFragmentManager();
        // The tab holds two pages in its child manager; once the tab is removed, the screen's
        // manager holds no fragments, so those pages were never added to it.
        assertEquals(2, tab.getChildFragmentManager().getFragments().size());
        screen.beginTransaction().remove(tab).commitNow();
        assertEquals(0, screen.getFragments().size());
    }

    @Test
    public void categoryScreenListsItsMenusAndOpensOne() {
        Activity host = host();
        ListenForwardHelper.toListenCategoryActivity(host, "高考真题");
        ListenCategoryActivity screen = started(host, ListenCategoryActivity.class);
        final ListView list = screen.findViewById(R.id.xListView);
        // The category screen shows two menus; clicking row 1 must open the file list with id 2,
        // where 0 is the value read when the extra is missing.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("四六级听力真题", ((ListenMenu) list.getAdapter().getItem(1)).getMenuName());

        shadowOf(list).performItemClick(1);
        ListenFileListActivity files = started(screen, ListenFileListActivity.class);
        assertEquals(2L, files.getIntent().getLongExtra("id", 0));
        // The right header button of the category screen is expected visible.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.indexRightBtn).getVisibility());
    }
}
