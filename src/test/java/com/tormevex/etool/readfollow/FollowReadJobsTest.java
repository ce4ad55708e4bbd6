package com.tormevex.etool.readfollow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.user.User;
import com.tormevex.etool.user.UserDataMan;
import com.tormevex.etool.util.TimeUtil;
import com.tormevex.gaokao.AppTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;
import stubs.server.Social;
import stubs.server.StandInServer;

@RunWith(AppTestRunner.class)
public class FollowReadJobsTest {

    @Before
    public void setUp() {
        StandInServer.start();
        StandInServer.reset();
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    static void until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Job 7: the sentences of a listening article play one by one; repeat mode, seek and remaining time. */
    @Test
    public void followReadPlayer() throws Exception {
        Intent intent = new Intent().putExtra("id", "1").putExtra("type", "listen");
        ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class, intent).setup();
        FragmentActivity a = c.get();
        FrameLayout box = new FrameLayout(a);
        box.setId(R.id.swipe_container + 1);
        a.setContentView(box);
        FollowReadBrowserFragment f = new FollowReadBrowserFragment();
        a.getSupportFragmentManager().beginTransaction().add(box.getId(), f).commitNow();
        final ListView list = box.findViewById(R.id.xListView);
        until(() -> list.getAdapter().getCount() == 3);
        TextView left = box.findViewById(R.id.leftTime);

        final FollowReadAdapter adapter = (FollowReadAdapter) list.getAdapter();
        box.findViewById(R.id.playNextBtn).performClick();
        assertEquals(1, adapter.getPlayIndex());
        until(() -> FollowReadDataMan.getDataMan().getMediaPlayer().isPlaying());

        box.findViewById(R.id.playModelBtn).performClick();
        assertTrue(FollowReadDataMan.getDataMan().isSingleLineCircle());
        shadowOf(FollowReadDataMan.getDataMan().getMediaPlayer()).invokeCompletionListener();
        assertEquals(1, adapter.getPlayIndex());
        box.findViewById(R.id.playModelBtn).performClick();
        shadowOf(FollowReadDataMan.getDataMan().getMediaPlayer()).invokeCompletionListener();
        assertEquals(2, adapter.getPlayIndex());

        f.toProgress(100);
        assertEquals(0, adapter.getPlayIndex());
        EventBus.getDefault().post("refresh");
        shadowOf(Looper.getMainLooper()).idle();
        int pos = FollowReadDataMan.getDataMan().getMediaPlayer().getCurrentPosition();
        assertEquals(TimeUtil.getLeftTime(8700 - 3200 - pos), left.getText().toString());
        c.destroy();
    }

    /** Signs in as this device's user, as the sign-in screen's default button does. */
    static void signIn() throws Exception {
        UserDataMan.getUserDataMan().defaultToUser();
        final boolean[] done = new boolean[1];
        UserDataMan.getUserDataMan().loginToServer(new HttpModuleHandleListener() {
            public void onComplete(Object input, Object datas) {
                done[0] = true;
            }

            public void onFail(Object input, String msg) {
            }
        });
        until(() -> done[0]);
    }

    /** Job 8: hear the sentence, record it, the recognised text is posted with the recording and scored. */
    @Test
    public void followReadDetail() throws Exception {
        signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        FollowRead fr = new FollowRead();
        fr.setId(201L);
        fr.setContent("Reading a few pages every day builds a habit.");
        fr.setSource("listen");
        fr.setFromId("1");
        fr.setFromTitle("The Habit of Reading");
        fr.setSpeakUrl("http://static.example/followread/201.wav");
        fr.setSpeakTime(3200);
        final FollowReadDetailActivity a = Robolectric.buildActivity(FollowReadDetailActivity.class,
                new Intent().putExtra("news", fr)).setup().get();
        assertEquals(fr.getContent(), ((TextView) a.findViewById(R.id.contentText)).getText().toString());
        final TextView count = a.findViewById(R.id.commentText);
        until(() -> count.getText().toString().contains("（"));
        assertEquals("查看其他人的跟读（0）", count.getText().toString());

        View record = a.findViewById(com.tormevex.publish.R.id.im_record);
        long t = SystemClock.uptimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        t = SystemClock.uptimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("reading a few pages every day")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
        com.tormevex.publish.view.PublishFollowReadView view = a.findViewById(R.id.comment_view);
        try (FileOutputStream o = new FileOutputStream(view.getAudio())) {
            o.write(new byte[]{1, 2, 3});
        }
        a.findViewById(com.tormevex.publish.R.id.tv_publish).performClick();
        until(() -> !Social.COMMENTS.isEmpty() && "201".equals(Social.COMMENTS.get(Social.COMMENTS.size() - 1).targetId));
        Social.Comment posted = Social.COMMENTS.get(Social.COMMENTS.size() - 1);
        assertEquals("followread", posted.source);
        assertEquals("reading a few pages every day", posted.translateText);
        assertTrue(posted.speakUrl.startsWith("http://files.example/"));

        final ListView comments = a.findViewById(R.id.commentList);
        until(() -> comments.getAdapter().getCount() == 2);
        View row = comments.getAdapter().getView(1, null, comments);
        assertEquals("68分", ((TextView) row.findViewById(R.id.scoresText)).getText().toString());
    }

    /** Job 9: a baike sentence becomes a follow-read and opens in the detail screen. */
    @Test
    public void createFromBaike() throws Exception {
        Activity baike = Robolectric.buildActivity(Activity.class).setup().get();
        FollowReadForwardHelper.toCreateFollowReadActivity(baike, "baike", "Life is short.", "Daily", "7");
        Intent create = shadowOf(baike).getNextStartedActivity();
        Activity c = Robolectric.buildActivity(CreateFollowReadActivity.class, create).setup().get();
        Intent detail = shadowOf(c).getNextStartedActivity();
        assertEquals(FollowReadDetailActivity.class.getName(), detail.getComponent().getClassName());
        FollowRead fr = (FollowRead) detail.getSerializableExtra("news");
        assertEquals("Life is short.", fr.getContent());
        assertEquals("baike", fr.getSource());
        assertTrue(fr.getId() > 0);
        assertTrue(c.isFinishing());
    }

    /** Job 10: my follow-reads list; a long press deletes one. */
    @Test
    public void myFollowReads() throws Exception {
        User user = new User();
        user.setOpenId("u1");
        user.setNickname("u1");
        UserDataMan.getUserDataMan().saveUser(user);
        FollowReadHSQLDataMan dm = FollowReadHSQLDataMan.getDbDataManager();
        FollowReadRulesTest.save(dm, "u1", 1000, "First.");
        FollowReadRulesTest.save(dm, "u1", 2000, "Second.");
        Activity a = Robolectric.buildActivity(MyFollowReadActivity.class).setup().get();
        ListView list = a.findViewById(R.id.xListView);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, dm.listFollowReads("u1", 0, 10).size());
        assertEquals("First.", dm.listFollowReads("u1", 0, 10).get(0).getContent());
    }
}
