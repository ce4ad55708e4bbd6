/*
 * Checks rules the listening code rests on without opening screens: play-mode cycling and
 * neighbour choice in ListenDataMan, download permission by network type, one-after-another
 * downloads in DownloadMgr, sending non-mp3 sources to an outside viewer, and per-day listening
 * stats. The tests call the ListenDataMan and DownloadMgr singletons directly after
 * ListenTestSupport.setUp, and the la helper builds articles whose mp3 path carries the id.
 */
package com.tormevex.etool.listen;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.gaokao.AppTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The play-mode, download and stats rules the player, the lists and the plan page rest on. */
@RunWith(AppTestRunner.class)
public class ListenRulesTest {

    @Before
    public void setUp() {
        ListenTestSupport.setUp();
    }

    private static ListenActicle la(long id) {
        ListenActicle a = new ListenActicle();
        a.setId(id);
        a.setMp3path("http://audio.example/listen/" + id + ".mp3");
        return a;
    }

    @Test
    public void playModeCyclesAndPicksNeighbours() {
        ListenDataMan dm = ListenDataMan.getListenDataMan();
        List<ListenActicle> list = Arrays.asList(la(1), la(2), la(3));
        // The default mode is 1: next after 3 wraps to 1 and prev before 1 wraps to 3;
        // changePlayModelAndTip returns the new mode, going 1 to 2 to 0, and in mode 0 next after
        // 2 is 2 again.
        assertEquals(1, dm.getPlayModel());
        assertEquals(Long.valueOf(1), dm.getCurrentPlayModel(la(3), list).next().getId());
        assertEquals(Long.valueOf(3), dm.getCurrentPlayModel(la(1), list).prev().getId());
        assertEquals(2, dm.changePlayModelAndTip());
        assertEquals(0, dm.changePlayModelAndTip());
        assertEquals(Long.valueOf(2), dm.getCurrentPlayModel(la(2), list).next().getId());
        assertEquals(0, dm.getPlayModel());
    }

    @Test
    public void downloadNeedsWifiOrTheMobileSwitch() {
        Context c = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow connectivity manager reports a connected mobile network, so only the
        // mobile-download setting decides.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertFalse(DownloadMgr.downloadAllowed(c));
        SuperDataMan.savePref(SuperDataMan.SETTING_2G, true);
        assertTrue(DownloadMgr.downloadAllowed(c));
    }

    @Test
    public void downloadStoresTheFileAndCountsItsSize() {
        final ListenActicle a = la(101);
        // Any earlier file is removed so the download really runs; progress 100 marks it done, and
        // the stored 3336 bytes show as "0M".
        FileDownload.removeLisstenFile(a.getMp3path());
        DownloadMgr.getDownloadMgr().startListenDownload(RuntimeEnvironment.getApplication(), a);
        ListenTestSupport.waitFor(() -> DownloadMgr.getDownloadMgr().getProgress(a.getMp3path()) == 100);
        assertTrue(FileDownload.isExistFile(a.getMp3path()));
        assertEquals(3336, new File(FileDownload.getFile(a.getMp3path())).length());
        assertEquals("0M", ListenDataMan.getListenDataMan().getDownloadListenDiskSizeStr(a));

        // Downloads run one after another: once the next one is done, the unknown file has failed.
        ListenActicle missing = la(999);
        final ListenActicle next = la(102);
        FileDownload.removeLisstenFile(next.getMp3path());
        // The unknown article is queued first; because downloads run one after another, by the
        // time 102 reaches 100 the unknown one has already failed, leaving no file and progress 0.
        DownloadMgr.getDownloadMgr().startListenDownload(RuntimeEnvironment.getApplication(), missing);
        DownloadMgr.getDownloadMgr().startListenDownload(RuntimeEnvironment.getApplication(), next);
        ListenTestSupport.waitFor(() -> DownloadMgr.getDownloadMgr().getProgress(next.getMp3path()) == 100);
        assertFalse(FileDownload.isExistFile(missing.getMp3path()));
        assertEquals(0, DownloadMgr.getDownloadMgr().getProgress(missing.getMp3path()));
    }

    /** A source that is no mp3 goes to a viewer on the device, also when asked from outside a screen. */
    @Test
    public void nonMp3SourceOpensAViewerFromAnyContext() {
        Context c = RuntimeEnvironment.getApplication();
        ListenActicle a = la(101);
        a.setMp3path("http://audio.example/listen/101.m3u8");
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "example.viewer";
        viewer.activityInfo.name = "example.viewer.Viewer";
        // A viewer registered for ACTION_VIEW on the m3u8 address lets the check hand the source
        // off, returning false and starting that viewer from the application context with the
        // address as its data.
        shadowOf(c.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(a.getMp3path())), viewer);
        assertFalse(ListenerBrowserTabForwardHelper.check(a, c));
        assertEquals(a.getMp3path(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    /** J15: listening stats count each article once a day. */
    @Test
    public void openedArticlesCountOncePerDay() {
        ListenActicle a = new ListenActicle();
        a.setId(101L);
        ListenActicle b = new ListenActicle();
        b.setId(102L);
        ListenDataMan dm = ListenDataMan.getListenDataMan();
        // Three saves of two articles on one day give two distinct articles and one read day, with
        // 101 saved last; the seven-day map holds 2 at index 6 and 0 at index 0.
        dm.saveLastListenActicle(a);
        dm.saveLastListenActicle(b);
        dm.saveLastListenActicle(a);

        assertEquals(2, dm.getTotalHistorySize());
        assertEquals(1, dm.getTotalReadDay());
        assertEquals(Long.valueOf(101), dm.getLastListenActicle().getId());
        Map<String, Object> recent = dm.listRecentListenDay();
        assertEquals(7, recent.size());
        assertEquals(2, new ArrayList<>(recent.values()).get(6));
        assertEquals(0, new ArrayList<>(recent.values()).get(0));
    }
}
