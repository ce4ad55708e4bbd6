/*
 * Exercises the radio player screen and the home tab's play bar, both working on RadioMgr's static
 * player. ListenTestSupport sets up the server and catches the activities that get started.
 * Opening a radio starts the browser screen, which plays the radio and stores it in RadioDataMan.
 * The play buttons on that screen and on Tabhome toggle the same player. The last test checks that
 * opening a radio replaces a saved listening article as the recent item the play bar reopens.
 */
package com.tormevex.etool.radio;

import android.app.Activity;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.listen.ListenActicle;
import com.tormevex.etool.listen.ListenDataMan;
import com.tormevex.etool.listen.ListenTestSupport;
import com.tormevex.etool.listen.RecentDataMan;
import com.tormevex.gaokao.AppTestRunner;
import com.tormevex.gaokao.Tabhome;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import de.greenrobot.event.EventBus;

import static com.tormevex.etool.listen.ListenTestSupport.host;
import static com.tormevex.etool.listen.ListenTestSupport.started;
import static com.tormevex.etool.listen.ListenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12 the radio player, J13 what the home play bar reopens. */
@RunWith(AppTestRunner.class)
public class RadioTest {

    @Before
    public void setUp() {
        ListenTestSupport.setUp();
        // RadioMgr keeps its player in static state. Releasing it first keeps a player left over
        // from an earlier test from satisfying the waits below.
        RadioMgr.release();
    }

    /**
     * Builds the same radio, id 601, for every test; getRadio(601L) later finds it by this id.
     */
    private static Radio radio() {
        Radio r = new Radio();
        r.setId(601L);
        r.setName("英语晨读电台");
        r.setPlayUrl("http://audio.example/radio/601.mp3");
        return r;
    }

    @Test
    public void radioPlaysPausesAndIsKept() {
        Activity host = host();
        RadioBrowserActivity.open(radio(), host);
        RadioBrowserActivity screen = started(host, RadioBrowserActivity.class);
        // Playback starts after an asynchronous preparation. ListenTestSupport.setUp fakes every
        // source as 30 s long so that preparation succeeds.
        waitFor(RadioMgr::isPlaying);
        // Posts the refresh event the status label updates on, so the label reflects the playing
        // state before it is read.
        EventBus.getDefault().post("refresh");
        TextView status = screen.findViewById(R.id.playStatus);
        assertEquals("播放正在进行", status.getText().toString());
        assertEquals("英语晨读电台", RadioDataMan.getDataMan().getRadio(601L).getName());

        // The same button pauses playback, and the label changes at once without another refresh
        // event.
        screen.findViewById(R.id.playBtn).performClick();
        assertFalse(RadioMgr.isPlaying());
        assertEquals("播放已暂停", status.getText().toString());
    }

    @Test
    public void playBarPausesAndResumesTheRadio() {
        Activity host = host();
        RadioBrowserActivity.open(radio(), host);
        started(host, RadioBrowserActivity.class);
        waitFor(RadioMgr::isPlaying);
        // The home screen's play bar acts on the radio RadioMgr is already playing. The first
        // click pauses synchronously; resuming goes through playback start again, so it is waited
        // for.
        Tabhome home = Robolectric.setupActivity(Tabhome.class);
        home.findViewById(R.id.playBtn).performClick();
        assertFalse(RadioMgr.isPlaying());
        home.findViewById(R.id.playBtn).performClick();
        waitFor(RadioMgr::isPlaying);
    }

    @Test
    public void playBarReopensTheNewest() {
        ListenActicle a = new ListenActicle();
        a.setId(101L);
        a.setTitle("2016 全国卷听力 第一节");
        // Saving a listening article makes it the recent item, flagged as listen-first.
        ListenDataMan.getListenDataMan().saveLastListenActicle(a);
        assertTrue(RecentDataMan.getDataMan().getLastActicle().isListenFirst());

        Activity host = host();
        RadioBrowserActivity.open(radio(), host);
        // open has already recorded the radio as the recent item, before any radio screen is
        // built.
        RecentDataMan.Recent recent = RecentDataMan.getDataMan().getLastActicle();
        assertFalse(recent.isListenFirst());
        assertEquals("英语晨读电台", recent.getTitle());
        // Discards the intent that open queued for the radio screen, so the next read gets only
        // the one openLastActicle starts.
        shadowOf(host).getNextStartedActivity();
        RecentDataMan.getDataMan().openLastActicle(host);
        assertEquals(RadioBrowserActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
