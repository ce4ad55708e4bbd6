/*
 * Tests the listening player ListenerBrowserTabActivity and background playback through
 * ListenService. setUp stops ListenMgr, clears its static current article and article list, and
 * empties the wordbook table, because that state is static or stored and would otherwise carry
 * between tests. runListenService takes the start request the app recorded on the shadow
 * application and runs it through a Robolectric-built ListenService, since Robolectric only
 * records startService calls. page finds a player page by type among the activity's fragments. The
 * tests cover play, pause, translate, favourites, play modes, going to the next article, leaving
 * early, the follow-read tab and the stop-on-leave setting.
 */
package com.tormevex.etool.listen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.readfollow.FollowReadBrowserFragment;
import com.tormevex.etool.readfollow.FollowReadDataMan;
import com.tormevex.etool.wordbook.WordBookSQLDataMan;
import com.tormevex.gaokao.AppTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;

import static com.tormevex.etool.listen.ListenTestSupport.host;
import static com.tormevex.etool.listen.ListenTestSupport.started;
import static com.tormevex.etool.listen.ListenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1 the listening player, J2 background playback. */
@RunWith(AppTestRunner.class)
public class ListenPlayerTest {

    @Before
    public void setUp() {
        ListenTestSupport.setUp();
        ListenMgr.stop();
        ListenMgr.listenActicle = null;
        ListenMgr.listenActicles = null;
        // Deleting every wordbook row keeps "hello" from an earlier test from making the
        // word-saving assertion pass on its own.
        WordBookSQLDataMan.getDbDataManager().getSystemDbContext().executeSQL("delete from wordbook", new String[]{});
    }

    /** Plays the ListenService start the app asked for, as the system would. */
    private static void runListenService() {
        // peekNextStartedService waits without consuming; getNextStartedService then removes the
        // intent, and startCommand runs it with flags 0 and start id 1.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(ListenService.class, in).create().startCommand(0, 1);
        waitFor(ListenMgr::isPlaying);
    }

    private static <T extends Fragment> T page(ListenerBrowserTabActivity player, Class<T> cls) {
        // Returns the first fragment of the given type, or fails the test with AssertionError when
        // the player holds none.
        for (Fragment f : player.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError("no page " + cls.getSimpleName());
    }

    @Test
    public void playerPlaysTranslatesSavesAndMovesOn() {
        Activity host = host();
        ListenerBrowserActivity.openById(101L, host);
        ListenerBrowserTabActivity player = started(host, ListenerBrowserTabActivity.class);
        // Opening by id records article 101 as the last listened one, and the player shows three
        // tab titles.
        assertEquals(Long.valueOf(101), ListenDataMan.getListenDataMan().getLastListenActicle().getId());
        assertEquals(3, player.getTitles().length);
        runListenService();

        // The play button toggles playback: the first click pauses, the second resumes.
        player.findViewById(R.id.playBtn).performClick();
        assertFalse(ListenMgr.isPlaying());
        player.findViewById(R.id.playBtn).performClick();
        assertTrue(ListenMgr.isPlaying());

        // tap-to-translate through the page bridge, then add the word
        ListenerBrowserFragment page = page(player, ListenerBrowserFragment.class);
        // EventData is an inner class, so it is created through the page instance; type 2 carries
        // the word in data and a comma-separated pair in data2.
        ListenerBrowserFragment.EventData ed = page.new EventData();
        ed.type = 2;
        ed.data = "hello";
        ed.data2 = "0.5,0.5";
        page.onEventMainThread(ed);
        final TextView word = player.findViewById(R.id.word);
        waitFor(() -> word.getText().length() > 0);
        player.findViewById(R.id.favorWordBtn).performClick();
        assertTrue(WordBookSQLDataMan.getDbDataManager().isExistWordBook("hello"));

        // more: comments count, favourite
        player.findViewById(R.id.moreBtn).performClick();
        AlertDialog more = (AlertDialog) ShadowDialog.getLatestDialog();
        // The third item of the more dialog must read "查看评论(n)" with a number; item 1 adds the
        // current article to the favourites.
        assertTrue(shadowOf(more).getItems()[2].toString().matches("查看评论\\(\\d+\\)"));
        shadowOf(more).clickOnItem(1);
        assertTrue(ListenDataMan.getListenDataMan().containFavor(ListenDataMan.getListenDataMan().getLastListenActicle()));

        // One click moves the play mode from 1 to 2, and two more go 2 to 0 to 1, back to the
        // default; in mode 1, next follows the list order, so 101 leads to 102.
        player.findViewById(R.id.playModelBtn).performClick();
        assertEquals(2, ListenDataMan.getListenDataMan().getPlayModel());
        player.findViewById(R.id.playModelBtn).performClick();
        player.findViewById(R.id.playModelBtn).performClick();

        // next in the menu's order: 101 → 102
        player.findViewById(R.id.playNextBtn).performClick();
        ListenerBrowserTabActivity next = started(player, ListenerBrowserTabActivity.class);
        // Going to the next article starts a new player and finishes the current one.
        assertTrue(player.isFinishing());
        assertEquals(Long.valueOf(102), ((ListenActicle) next.getIntent().getSerializableExtra("la")).getId());
    }

    /** Next pressed, then the player left before the next article came: nothing opens, nothing breaks. */
    @Test
    public void leavingBeforeTheNextArticleComes() {
        Activity host = host();
        ListenerBrowserActivity.openById(101L, host);
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        ActivityController<ListenerBrowserTabActivity> c = Robolectric.buildActivity(ListenerBrowserTabActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        // The test waits until the article list has loaded, so pressing next has an article to go
        // to.
        waitFor(() -> ListenMgr.listenActicles != null);
        c.get().findViewById(R.id.playNextBtn).performClick();
        // The activity is taken down right after next is pressed; the test then waits for the
        // AsyncTask pool to run no tasks and idles the main looper so any late callback runs
        // before the check that nothing was started.
        c.pause().stop().destroy();
        waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }

    /** The 跟读 tab of an article with follow-read sentences lays its rows out on opening, playing none. */
    @Test
    public void followReadTabShowsItsSentences() {
        Activity host = host();
        ListenerBrowserActivity.openById(102L, host);
        ListenerBrowserTabActivity player = started(host, ListenerBrowserTabActivity.class);
        // tab1 opens the follow-read page; its list must lay out three rows and hide desc, while
        // the follow-read media player stays stopped.
        player.findViewById(R.id.tab1).performClick();
        View tab = page(player, FollowReadBrowserFragment.class).getView();
        final ListView list = tab.findViewById(R.id.xListView);
        waitFor(() -> list.getChildCount() == 3);
        assertFalse(tab.findViewById(R.id.desc).isShown());
        assertFalse(FollowReadDataMan.getDataMan().getMediaPlayer().isPlaying());
    }

    @Test
    public void backgroundPlaybackMovesOnAtTheEndAndPausesWhenSetSo() {
        Activity host = host();
        // The host is set as the browser's static instance, and the next player is expected to be
        // started from it.
        ListenerBrowserActivity.instance = host;
        ListenActicle a = new ListenActicle();
        a.setId(101L);
        a.setMp3path("http://audio.example/listen/101.mp3");
        ListenActicle b = new ListenActicle();
        b.setId(104L);
        b.setMp3path("http://audio.example/listen/104.mp3");
        ListenMgr.listenActicle = a;
        ListenMgr.listenActicles = Arrays.asList(a, b);
        // The start intent names PLAY_START and the file of article a, with a and b as the current
        // list, so the article after 101 is 104.
        Intent in = new Intent(host, ListenService.class).putExtra("type", ListenMgr.PLAY_START)
                .putExtra(ListenMgr.PLAY_FILE, a.getMp3path());
        Robolectric.buildService(ListenService.class, in).create().startCommand(0, 1);
        waitFor(ListenMgr::isPlaying);

        // The main looper clock is moved on 31 seconds; the test expects playback to have ended by
        // then and the next article's player to be open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        ListenerBrowserTabActivity next = started(host, ListenerBrowserTabActivity.class);
        assertEquals(Long.valueOf(104), ((ListenActicle) next.getIntent().getSerializableExtra("la")).getId());

        // leaving the player keeps playing by default; with the setting off it stops the service
        ActivityController<ListenerBrowserTabActivity> c = Robolectric.buildActivity(ListenerBrowserTabActivity.class, next.getIntent()).setup();
        // With the default setting, destroying the player stops no service, so
        // getNextStoppedService returns null.
        c.destroy();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
        // With the play-close setting false, destroying the player must stop ListenService.
        SuperDataMan.savePref(SuperDataMan.SETTING_PLAY_CLOSE, false);
        Robolectric.buildActivity(ListenerBrowserTabActivity.class, next.getIntent()).setup().destroy();
        assertEquals(ListenService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }
}
