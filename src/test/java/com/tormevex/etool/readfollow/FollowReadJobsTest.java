package com.tormevex.etool.readfollow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import com.tormevex.etool.R;
import com.tormevex.etool.user.User;
import com.tormevex.etool.user.UserDataMan;
import com.tormevex.gaokao.AppTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.concurrent.Callable;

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
