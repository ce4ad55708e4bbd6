/*
 * Exercises the listening feeds under Robolectric: radio menus, category article lists, the daily
 * lines feed and the evaluate detail screen. Most tests open a screen from a host activity through
 * a forward helper, wait for its list adapter to fill, then tap rows and check which activity was
 * started and what it carries. The daily lines test instead calls TataDataMan directly with a
 * listener and reads the result back through an array cell. Every test runs after
 * ListenTestSupport.setUp, and the fixed counts and ids asserted here come from the data that
 * set-up leaves in place.
 */
package com.tormevex.etool.listen;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.etata.CategoryActicleActivity;
import com.tormevex.etool.etata.TataActicle;
import com.tormevex.etool.etata.TataDataMan;
import com.tormevex.etool.etata.TataForwardHelper;
import com.tormevex.etool.evaluate.EvaluateListenForwardHelper;
import com.tormevex.etool.evaluate.ListenEvaluateDetailActivity;
import com.tormevex.etool.radio.RadioBrowserActivity;
import com.tormevex.etool.radio.RadioMgr;
import com.tormevex.etool.util.TimeUtil;
import com.tormevex.gaokao.AppTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

import static com.tormevex.etool.listen.ListenTestSupport.host;
import static com.tormevex.etool.listen.ListenTestSupport.row;
import static com.tormevex.etool.listen.ListenTestSupport.started;
import static com.tormevex.etool.listen.ListenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J9 radio menus, J10 category article lists (每日一句), J11 daily lines, J17 evaluate detail. */
@RunWith(AppTestRunner.class)
public class ListenFeedsTest {

    @Before
    public void setUp() {
        ListenTestSupport.setUp();
    }

    /** The menu rows, without the list's own header and footer. */
    private static List<ListenMenu> menus(ListView list) {
        List<ListenMenu> menus = new ArrayList<>();
        // Walks every adapter position, including any header or footer entries the list adds; the
        // instanceof check drops those, so the result holds only ListenMenu rows in adapter order,
        // and an empty adapter gives an empty list.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof ListenMenu) {
                menus.add((ListenMenu) list.getAdapter().getItem(i));
            }
        }
        return menus;
    }

    @Test
    public void radioMenusGroupedUnderTheirCategory() {
        Activity host = host();
        ListenForwardHelper.toListenRadioActivity(host);
        ListenRadioActivity screen = started(host, ListenRadioActivity.class);
        final ListView list = screen.findViewById(R.id.xListView);
        // The menus are recomputed on each poll because the adapter fills later; the test waits
        // until exactly two menu rows are present.
        waitFor(() -> menus(list).size() == 2);
        ListenMenu heading = menus(list).get(0);
        // The first row is a heading with no category, named for the radio group; the second is
        // the menu listed under it.
        assertNull(heading.getCategory());
        assertEquals("电台", heading.getMenuName());
        assertEquals("英语晨读电台", menus(list).get(1).getMenuName());
    }

    @Test
    public void dailySentenceListOpensByType() {
        Activity host = host();
        TataForwardHelper.toCategoryActicleActivity(host, "meiriyiju", "每日一句");
        CategoryActicleActivity screen = started(host, CategoryActicleActivity.class);
        final ListView list = screen.findViewById(R.id.xListView);
        // Exactly three rows are expected from the daily sentence feed before the title and the
        // clicks are checked.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("每日一句", ((TextView) screen.findViewById(R.id.titleText)).getText().toString());
        for (int i = 0; i < 3; i++) {
            // Clicks every row flagged as a listening article; the player opened afterwards must
            // carry article 103, so that is the listening row of this feed.
            if (((TataActicle) list.getAdapter().getItem(i)).isListen()) {
                shadowOf(list).performItemClick(i);
            }
        }
        ListenerBrowserTabActivity player = started(screen, ListenerBrowserTabActivity.class);
        assertEquals(Long.valueOf(103), ((ListenActicle) player.getIntent().getSerializableExtra("la")).getId());
    }

    @Test
    public void categoryRadioOpensThePlayingRadio() {
        Activity host = host();
        TataForwardHelper.toCategoryActicleActivity(host, "gaokao-tingli", "高考听力");
        CategoryActicleActivity screen = started(host, CategoryActicleActivity.class);
        final ListView list = screen.findViewById(R.id.xListView);
        // More than two rows is enough here: the test only needs the radio row to be present
        // before scanning for it.
        waitFor(() -> list.getAdapter().getCount() > 2);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((TataActicle) list.getAdapter().getItem(i)).isRadio()) {
                shadowOf(list).performItemClick(i);
            }
        }
        started(screen, RadioBrowserActivity.class);
        // After the radio row opens RadioBrowserActivity, the test waits until RadioMgr reports
        // playing, then releases RadioMgr so its playback does not carry into later tests.
        waitFor(RadioMgr::isPlaying);
        RadioMgr.release();
    }

    @Test
    public void dailyLinesNewestFirstAndCached() {
        // The anonymous listener can only capture effectively final locals, so this one-cell array
        // carries the result out of onComplete back to the test.
        final Object[] got = new Object[1];
        TataDataMan.getDataMan().listDailyLines(new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
            }

            @Override
            public void onComplete(Object input, Object datas) {
                got[0] = datas;
            }
        });
        waitFor(() -> got[0] != null);
        // Newest first: the first entry of the returned list is the newest line, titled "Never say
        // die.".
        assertEquals("Never say die.", ((List<TataActicle>) got[0]).get(0).getTitle());
        // After the call the manager keeps the loaded lines, so getDailyLines returns the same
        // three without another request.
        assertEquals(3, TataDataMan.getDataMan().getDailyLines().size());
    }

    @Test
    public void evaluateDetailShowsTogglesAndListens() {
        // The article is built only in memory with a download count of 10, which the detail screen
        // must render as "10 次下载".
        ListenActicle a = new ListenActicle();
        a.setId(101L);
        a.setTitle("2016 全国卷听力 第一节");
        a.setMp3path("http://audio.example/listen/101.mp3");
        a.setDownloadCount(10);
        Activity host = host();
        EvaluateListenForwardHelper.toListenEvaluateDetailActivity(host, a);
        ListenEvaluateDetailActivity screen = started(host, ListenEvaluateDetailActivity.class);
        assertEquals("2016 全国卷听力 第一节", ((TextView) screen.findViewById(R.id.titleText)).getText().toString());
        assertEquals("10 次下载", ((TextView) screen.findViewById(R.id.saveInfo)).getText().toString());

        // The save button adds the article to the favourites held by ListenDataMan, and the listen
        // button then opens the player from the detail screen.
        screen.findViewById(R.id.saveBtn).performClick();
        assertTrue(ListenDataMan.getListenDataMan().containFavor(a));
        screen.findViewById(R.id.listenBtn).performClick();
        started(screen, ListenerBrowserTabActivity.class);
    }

    /** The evaluate detail lists the downloads, each row with its title, length and date. */
    @Test
    public void evaluateDetailRowsShowTheirArticle() {
        ListenActicle a = new ListenActicle();
        a.setId(101L);
        a.setMenuId(1L);
        a.setTitle("2016 全国卷听力 第一节");
        a.setMp3TimeComsume(95);
        a.setCreateTime(TimeUtil.getDate("2016-06-08"));
        // Saving the article as a download gives the detail list a row for it; 95 seconds of audio
        // renders as "01:35" (one minute, 35 seconds), and the create time shows as month and day
        // only.
        ListenDataMan.getListenDataMan().saveDownloadListen(a);
        Activity host = host();
        EvaluateListenForwardHelper.toListenEvaluateDetailActivity(host, a);
        ListView list = started(host, ListenEvaluateDetailActivity.class).findViewById(R.id.xListView);
        View row = row(list, 1);
        assertEquals("2016 全国卷听力 第一节", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("01:35", ((TextView) row.findViewById(R.id.subtitle)).getText().toString());
        assertEquals("06-08", ((TextView) row.findViewById(R.id.dateText)).getText().toString());
    }
}
