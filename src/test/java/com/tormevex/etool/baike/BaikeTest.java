/*
 * Drives the encyclopedia screens under Robolectric against StandInServer: article detail,
 * favourites, comment posting and the channel index. start() records each controller so tearDown
 * can shut it down. idleUntil pumps the main looper while requests answer. openArticle goes
 * through the Intent that BaikeDetailActivity.open fires from a bare host, and showIndex attaches
 * a BaikeIndexFragment to a FragmentActivity.
 */
package com.tormevex.etool.baike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.etool.EToolMan;
import com.tormevex.etool.R;
import com.tormevex.etool.listen.Comment;
import com.tormevex.etool.user.UserDataMan;
import com.tormevex.gaokao.AppTestRunner;
import com.tormevex.publish.view.PublishReplyView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.BaikeHandlers;
import stubs.server.StandInServer;

/** Area C encyclopedia: the jobs of issue 8 against the stand-in server. */
@RunWith(AppTestRunner.class)
public class BaikeTest {
    /**
     * Each controller built by start is kept here so tearDown can pause, stop and destroy it.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() {
        // Reset follows start so every test begins from the same server state; baikeArticle
        // expects exactly one counted view of article 401.
        StandInServer.start();
        StandInServer.reset();
        // Favourites stay in the local database between tests, so both articles the tests toggle
        // are cleared first.
        BaikeHSQLDataMan.getDbDataManager().deleteFavoriteActicle(401L);
        BaikeHSQLDataMan.getDbDataManager().deleteFavoriteActicle(402L);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : started) {
            c.pause().stop().destroy();
        }
    }

    <T extends Activity> T start(Class<T> cls, Intent in) throws Exception {
        // setup() runs create, start and resume in one call; the idle after it always spends all
        // ten rounds, about half a second, so requests made on start can answer.
        ActivityController<T> c = Robolectric.buildActivity(cls, in).setup();
        started.add(c);
        idleUntil(() -> false, 10);
        return c.get();
    }

    /**
     * Checks done before each round, then sleeps 50 ms and runs what is queued on the paused main
     * looper. When rounds run out it returns without failing, so callers assert afterwards; 100
     * rounds wait at most about five seconds.
     */
    static void idleUntil(Callable<Boolean> done, int rounds) throws Exception {
        for (int i = 0; i < rounds && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Takes the Intent off the queue, so the next call sees the following one.
     */
    static Intent next(Activity a) throws Exception {
        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 100);
        return shadowOf(a).getNextStartedActivity();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * These lists carry header or footer rows, so the count comes from the wrapped adapter and
     * covers data rows only.
     */
    static int count(ListView list) {
        return ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    BaikeDetailActivity openArticle(long id) throws Exception {
        Activity host = start(Activity.class, new Intent());
        BaikeDetailActivity.open(id, host);
        return start(BaikeDetailActivity.class, next(host));
    }

    @Test
    public void baikeArticle() throws Exception {
        UserDataMan.getUserDataMan().defaultToUser();
        // The bound id matters later: the posted comment's fromId must be "7".
        UserDataMan.getUserDataMan().bindUser(7);
        BaikeDetailActivity a = openArticle(401);
        assertEquals("Where there is a will, there is a way.", text(a, R.id.titleText));
        assertEquals(View.VISIBLE, a.findViewById(R.id.fayinContainer).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.mediaView).getVisibility());
        // The server counts the view asynchronously, so the test waits for it, then expects
        // exactly one view and article 401 stored first in the "detail" channel.
        idleUntil(() -> BaikeHandlers.stats("baike", 401) > 0, 100);
        assertEquals(1, BaikeHandlers.stats("baike", 401));
        assertEquals(Long.valueOf(401), BaikeHSQLDataMan.getDbDataManager().listActicle("detail", 0, 10).get(0).getId());

        a.findViewById(R.id.favorBtn).performClick();
        assertTrue(BaikeHSQLDataMan.getDbDataManager().isExistFavoriteActicle(401L));
        a.findViewById(R.id.favorBtn).performClick();
        assertFalse(BaikeHSQLDataMan.getDbDataManager().isExistFavoriteActicle(401L));

        File image = File.createTempFile("comment", ".png");
        Files.write(image.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        PublishReplyView reply = a.findViewById(R.id.comment_view);
        reply.setText("有志者事竟成");
        reply.setImage(image);
        a.doReply();
        // The toast marks the end of the post; after it the list holds only the new comment, with
        // an image URL on the server's file host.
        idleUntil(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()), 100);
        ListView comments = a.findViewById(R.id.commentList);
        assertEquals(1, count(comments));
        Comment posted = (Comment) ((android.widget.HeaderViewListAdapter) comments.getAdapter()).getWrappedAdapter().getItem(0);
        assertTrue(posted.getImgUrl(), posted.getImgUrl().startsWith("http://files.example/"));
        assertEquals("7", posted.getFromId());

        a.findViewById(R.id.pkBtn).performClick();
        assertTrue(next(a).getComponent().getClassName().endsWith("CreateFollowReadActivity"));
    }

    @Test
    public void favouriteNeedsASignedInUser() throws Exception {
        // No user is bound here, so the click must leave article 402 unsaved and show the sign-in
        // toast.
        BaikeDetailActivity a = openArticle(402);
        a.findViewById(R.id.favorBtn).performClick();
        idleUntil(() -> false, 2);
        assertFalse(BaikeHSQLDataMan.getDbDataManager().isExistFavoriteActicle(402L));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        FavoriteBaikeActivity f = start(FavoriteBaikeActivity.class, new Intent());
        assertEquals("请先登录，谢谢", ShadowToast.getTextOfLatestToast());
        assertTrue(f.isFinishing());
    }

    @Test
    public void baikeFavourites() throws Exception {
        UserDataMan.getUserDataMan().defaultToUser();
        // The favourite is stored under this openId, which listFavoriteActicle uses as its filter.
        String openId = UserDataMan.getUserDataMan().getUser().getOpenId();
        BaikeDetailActivity a = openArticle(402);
        a.findViewById(R.id.favorBtn).performClick();
        assertEquals(1, BaikeHSQLDataMan.getDbDataManager().listFavorBaikeSize());

        FavoriteBaikeActivity f = start(FavoriteBaikeActivity.class, new Intent());
        ListView list = f.findViewById(R.id.xListView);
        assertEquals(1, count(list));
        assertEquals("Practice makes perfect.", BaikeHSQLDataMan.getDbDataManager().listFavoriteActicle(openId, 0, 10).get(0).getTitle());

        // Position 1 is the first article after the header; the dialog's positive button must
        // delete it from both the database and the adapter.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> false, 2);
        assertEquals(0, BaikeHSQLDataMan.getDbDataManager().listFavorBaikeSize());
        assertEquals(0, count(list));
    }

    /**
     * commitNow adds the fragment at once, so its view exists when this returns.
     */
    BaikeIndexFragment showIndex(String channel) throws Exception {
        FragmentActivity host = start(FragmentActivity.class, new Intent());
        BaikeIndexFragment f = new BaikeIndexFragment(channel, 1);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return f;
    }

    @Test
    public void baikeIndexListPullsAndSavesTheChannel() throws Exception {
        BaikeIndexFragment f = showIndex("meiriyiju");
        ListView list = f.getView().findViewById(R.id.xListView);
        idleUntil(() -> count(list) == 2, 100);
        assertEquals(2, count(list));
        assertEquals(2, BaikeHSQLDataMan.getDbDataManager().listActicle("meiriyiju", 0, 20).size());

        list.performItemClick(null, 1, 0);
        assertTrue(next(f.getActivity()).getComponent().getClassName().endsWith("BaikeDetailActivity"));
    }

    @Test
    public void baikeIndexShowsTheCacheWithoutNetwork() throws Exception {
        ListView first = showIndex("index").getView().findViewById(R.id.xListView);
        idleUntil(() -> count(first) == 3, 100);
        // Requests go through the proxy named by http.proxyPort, so port 1 makes them fail and the
        // second fragment can only show the three cached rows. The finally block restores the port
        // for later tests.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        try {
            ListView list = showIndex("index").getView().findViewById(R.id.xListView);
            idleUntil(() -> false, 10);
            assertEquals(3, count(list));
            assertEquals(Long.valueOf(403), ((BaikeActicle) list.getItemAtPosition(1)).getId());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void baikeIndexLoadsMorePagesFromTheFooter() throws Exception {
        List<BaikeActicle> las = new ArrayList<>();
        // Seeds 45 articles, ids 1001 to 1045, straight into the "more" channel.
        for (int i = 1; i <= 45; i++) {
            las.add(EToolMan.getMananger().getGson().fromJson("{\"id\":" + (1000 + i) + ",\"title\":\"t\"}", BaikeActicle.class));
        }
        BaikeHSQLDataMan.getDbDataManager().saveActicles(las, "more");
        ListView list = showIndex("more").getView().findViewById(R.id.xListView);
        assertEquals(20, count(list));
        // Each footer click adds a page of at most 20: 20 becomes 40, then 45 with the last five.
        for (int shown : new int[]{40, 45}) {
            // The last position of the full adapter is the footer, whose first child is the
            // load-more control.
            android.widget.ListAdapter all = list.getAdapter();
            ((ViewGroup) all.getView(all.getCount() - 1, null, list)).getChildAt(0).performClick();
            assertEquals(shown, count(list));
        }
    }
}
