/*
 * Covers the follow-read area: the sentence player fragment, the detail screen where a recording
 * is posted and scored, creating a follow-read from a baike sentence, and the user's own list. It
 * also covers two pure rules of FollowReadUtils and FollowReadFactory. Each test starts and resets
 * StandInServer and fakes every audio source as 3 s long, and afterwards the database singletons
 * are dropped. DSteps.speak simulates recording, posted comments land in the server's Social
 * lists, and save writes rows straight into the follow_read table to seed the user's list.
 */
package com.tormevex.etool.readfollow;

import static com.tormevex.etool.read.DSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.etool.EToolMan;
import com.tormevex.etool.R;
import com.tormevex.etool.listen.Comment;
import com.tormevex.etool.read.DSteps;
import com.tormevex.etool.user.User;
import com.tormevex.etool.user.UserDataMan;
import com.tormevex.etool.util.TimeUtil;
import com.tormevex.gaokao.AppTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import de.greenrobot.event.EventBus;
import stubs.server.Social;
import stubs.server.StandInServer;

import java.util.Arrays;

@RunWith(AppTestRunner.class)
public class FollowReadJobsTest {

    @After
    public void tearDown() throws Exception {
        DSteps.dropDbSingletons();
    }

    @Before
    public void setUp() {
        StandInServer.start();
        StandInServer.reset();
        // Robolectric's MediaPlayer shadow needs media info for each source: here 3000 ms long
        // with no preparation delay, for every source.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /** Job 7: the sentences of a listening article play one by one; repeat mode, seek and remaining time. */
    @Test
    public void followReadPlayer() throws Exception {
        FollowReadBrowserFragment f = new FollowReadBrowserFragment();
        View box = DSteps.host(f, new Intent().putExtra("id", "102").putExtra("type", "listen"));
        final ListView list = box.findViewById(R.id.xListView);
        // Article 102 of type listen has three sentences on the server.
        until(() -> list.getAdapter().getCount() == 3);
        FollowReadAdapter adapter = (FollowReadAdapter) list.getAdapter();
        // the list's content comes encrypted and is shown (and cached) decrypted
        assertEquals("Yes, go straight and turn left.", adapter.getItem(1).getContent());
        assertEquals(adapter.getItem(1).getContent(), FollowReadDataMan.getDataMan().loadFollowReads("102", "listen").get(1).getContent());
        // The player belongs to FollowReadDataMan, so the test takes it from there to drive
        // completion by hand.
        final MediaPlayer mp = FollowReadDataMan.getDataMan().getMediaPlayer();
        // Next moves from sentence 0 to sentence 1, and playback then starts after an asynchronous
        // preparation.
        box.findViewById(R.id.playNextBtn).performClick();
        assertEquals(1, adapter.getPlayIndex());
        until(() -> mp.isPlaying());

        // The first click on the mode button turns on repeat, so a completion replays index 1. The
        // second click turns repeat off, and the next completion advances to index 2.
        box.findViewById(R.id.playModelBtn).performClick();
        shadowOf(mp).invokeCompletionListener();
        assertEquals(1, adapter.getPlayIndex());
        box.findViewById(R.id.playModelBtn).performClick();
        shadowOf(mp).invokeCompletionListener();
        assertEquals(2, adapter.getPlayIndex());

        // Seeking to progress 100 lands on sentence 0.
        f.toProgress(100);
        assertEquals(0, adapter.getPlayIndex());
        // The remaining-time label updates on the refresh event and is computed with
        // TimeUtil.getLeftTime from the player's current position.
        EventBus.getDefault().post("refresh");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TimeUtil.getLeftTime(8700 - mp.getCurrentPosition()),
                ((TextView) box.findViewById(R.id.leftTime)).getText().toString());
        // Runs the fragment's view teardown by hand, since the bare host is never destroyed.
        f.onDestroyView();
    }

    /** Job 8: hear the sentence, record it; the recording and recognised text are posted and scored. */
    @Test
    public void followReadDetail() throws Exception {
        // Signing in creates the user on the server, where Social.USERS finds it by open id.
        DSteps.signIn();
        // the circle's index binds the server's user id to the signed-in user
        String me = String.valueOf(Social.USERS.get(UserDataMan.getUserDataMan().getUser().getOpenId()).userId);
        UserDataMan.getUserDataMan().bindUser(Long.parseLong(me));
        // Fetches follow-read 201 through the listener. The cast expects onComplete's data; a
        // failure would return the String fail instead.
        FollowRead fr = (FollowRead) DSteps.call(l -> FollowReadDataMan.getDataMan().detailFollowRead("201", l));
        FollowReadDetailActivity a = Robolectric.buildActivity(FollowReadDetailActivity.class,
                new Intent().putExtra("news", fr)).setup().get();
        assertEquals(fr.getContent(), ((TextView) a.findViewById(R.id.contentText)).getText().toString());
        final TextView count = a.findViewById(R.id.commentText);
        // The count label gains its bracket only after the comments request returns.
        until(() -> count.getText().toString().contains("（"));
        assertEquals("查看其他人的跟读（0）", count.getText().toString());

        // Passing the decor view lets speak find both the record button and the reply view
        // anywhere on the screen.
        DSteps.speak(a.getWindow().getDecorView(), "excuse me is this the way");
        a.findViewById(com.tormevex.publish.R.id.tv_publish).performClick();
        // Waits until the newest server comment targets 201. It carries the recognised text and a
        // URL for the uploaded recording.
        until(() -> "201".equals(Social.COMMENTS.get(Social.COMMENTS.size() - 1).targetId));
        Social.Comment posted = Social.COMMENTS.get(Social.COMMENTS.size() - 1);
        assertEquals("followread:excuse me is this the way", posted.source + ":" + posted.translateText);
        assertTrue(posted.speakUrl.startsWith("http://files.example/"));
        final ListView comments = a.findViewById(R.id.commentList);
        // The posted comment appears at position 1, and its sender id must equal the user id bound
        // above.
        until(() -> comments.getAdapter().getCount() == 2);
        assertEquals(me, ((Comment) comments.getAdapter().getItem(1)).getFromId());
        View row = comments.getAdapter().getView(1, null, comments);
        assertEquals("66分", ((TextView) row.findViewById(R.id.scoresText)).getText().toString());
        // tapping the first comment opens the reply panel for it (the position-- slip made it do nothing)
        comments.performItemClick(row, 1, 0);
        // Runs the click's posted work so that the panel's visibility is settled before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((com.tormevex.publish.view.PublishFollowReadView) a.findViewById(R.id.comment_view)).isPostPanelVisible());
    }

    /** Job 9: a baike sentence becomes a follow-read and opens in the detail screen. */
    @Test
    public void createFromBaike() throws Exception {
        Activity baike = Robolectric.buildActivity(Activity.class).setup().get();
        // The helper records the start of CreateFollowReadActivity from the plain screen, and the
        // next line builds that screen from the recorded intent.
        FollowReadForwardHelper.toCreateFollowReadActivity(baike, "baike", "Life is short.", "Daily", "7");
        Activity c = Robolectric.buildActivity(CreateFollowReadActivity.class, shadowOf(baike).getNextStartedActivity()).setup().get();
        // Creation happens during setup: the screen starts the detail screen with the new
        // follow-read in its news extra and finishes itself.
        FollowRead fr = (FollowRead) shadowOf(c).getNextStartedActivity().getSerializableExtra("news");
        assertEquals("Life is short.:baike", fr.getContent() + ":" + fr.getSource());
        assertTrue(fr.getId() > 0 && c.isFinishing());
    }

    /**
     * Seeds the user's list by inserting a row straight into follow_read. The digest comes from
     * the factory, the follow-read is stored as JSON, and time is the column the list orders by.
     */
    static void save(String openId, long time, String content) {
        FollowRead fr = FollowReadFactory.createFollowRead(content, "baike", "Daily", "7");
        FollowReadHSQLDataMan.getDbDataManager().getSystemDbContext().executeSQL("insert into follow_read(digest,openId,time,content) values(?,?,?,?)",
                new String[]{fr.getDigest(), openId, String.valueOf(time), EToolMan.getMananger().getGson().toJson(fr)});
    }

    /** Job 10: the user's own follow-reads, newest first; a long press deletes one. */
    @Test
    public void myFollowReads() throws Exception {
        User user = new User();
        user.setOpenId("u1");
        UserDataMan.getUserDataMan().saveUser(user);
        // Two rows for u1 and one for u2, so only the two belonging to the saved user u1 should be
        // listed.
        save("u1", 1000, "First.");
        save("u1", 2000, "Second.");
        save("u2", 3000, "Someone else's.");
        Activity a = Robolectric.buildActivity(MyFollowReadActivity.class).setup().get();
        ListView list = a.findViewById(R.id.xListView);
        shadowOf(Looper.getMainLooper()).idle();
        // Header and footer views are subtracted so that only follow-read rows are counted.
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertEquals(Arrays.asList("返回", "我的跟读"), DSteps.shownTexts(a.findViewById(android.R.id.content)));
        // Long-pressing position 1 and confirming removes the newest entry, Second., and leaves
        // First. as the only one stored.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("First.", FollowReadHSQLDataMan.getDbDataManager().listFollowReads("u1", 0, 10).get(0).getContent());
        assertEquals(1, FollowReadHSQLDataMan.getDbDataManager().listFollowReads("u1", 0, 10).size());
        // deleting the last one empties the list on screen
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    /** Job 10: each follow-read the user posts a recording of is kept in my follow-reads; a long press deletes one. */
    @Test
    public void postedFollowReadsAreListed() throws Exception {
        DSteps.signIn();
        // Posts a recording for 201 and then for 202. Waiting for two comment rows makes sure each
        // post has finished before the next screen is built.
        for (String id : new String[]{"201", "202"}) {
            FollowRead fr = (FollowRead) DSteps.call(l -> FollowReadDataMan.getDataMan().detailFollowRead(id, l));
            FollowReadDetailActivity a = Robolectric.buildActivity(FollowReadDetailActivity.class,
                    new Intent().putExtra("news", fr)).setup().get();
            DSteps.speak(a.getWindow().getDecorView(), "reading");
            a.findViewById(com.tormevex.publish.R.id.tv_publish).performClick();
            final ListView comments = a.findViewById(R.id.commentList);
            until(() -> comments.getAdapter().getCount() == 2);
        }
        Activity my = Robolectric.buildActivity(MyFollowReadActivity.class).setup().get();
        ListView list = my.findViewById(R.id.xListView);
        // Checked without idling: both posted follow-reads are already stored for the signed-in
        // user.
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String openId = UserDataMan.getUserDataMan().getUser().getOpenId();
        assertEquals(1, FollowReadHSQLDataMan.getDbDataManager().listFollowReads(openId, 0, 10).size());
    }

    /** A word is marked only where it stands whole, also at the start of the text. */
    @Test
    public void wordMarkedOnlyWhole() {
        // Index 5 is the standalone the, which follows Then and a space at indexes 0 to 4.
        assertEquals(5, FollowReadUtils.getStartPos("the", "Then the cat"));
    }

    /** One sentence always gives the same follow-read id and digest (one comment thread). */
    @Test
    public void sameSentenceSameThread() {
        FollowRead a = FollowReadFactory.createFollowRead("Life is short.", "baike", "Daily", "7");
        FollowRead b = FollowReadFactory.createFollowRead("Life is short.", "listen", "Other", "9");
        // Source, title and number differ while the sentence is the same, yet the id and digest
        // match; a different sentence gets a different id.
        assertEquals(a.getId(), b.getId());
        assertEquals(a.getDigest(), b.getDigest());
        assertNotEquals(a.getId(), FollowReadFactory.createFollowRead("Life is long.", "baike", "Daily", "7").getId());
    }
}
