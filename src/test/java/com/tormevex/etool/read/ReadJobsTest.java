package com.tormevex.etool.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.user.UserDataMan;
import com.tormevex.etool.wordbook.WordBookSQLDataMan;
import com.tormevex.gaokao.AppTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;
import stubs.server.Social;
import stubs.server.StandInServer;

@RunWith(AppTestRunner.class)
public class ReadJobsTest {

    @Before
    public void setUp() {
        StandInServer.start();
        StandInServer.reset();
    }

    static void until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    static String title(ListView list, int position) {
        return ((ReadActicle) list.getAdapter().getItem(position)).getTitle();
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens row 0 of a list and returns the article screen the fetch starts. */
    static ReadBrowserActivity openRow(Activity a, ListView list) throws Exception {
        shadowOf(list).performItemClick(0);
        final Intent[] started = new Intent[1];
        until(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(ReadBrowserActivity.class, started[0]).setup().get();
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

    /** Job 1: the daily list comes from the network, is cached, and shows from the cache next time. */
    @Test
    public void dailyReadingList() throws Exception {
        Activity a = Robolectric.buildActivity(ReadIndexListActivity.class).setup().get();
        final ListView list = a.findViewById(R.id.xListView);
        until(() -> list.getAdapter().getCount() == 3);
        assertEquals("How Bees Talk", title(list, 0));
        Activity again = Robolectric.buildActivity(ReadIndexListActivity.class).setup().get();
        assertEquals(3, ((ListView) again.findViewById(R.id.xListView)).getAdapter().getCount());
        ReadBrowserActivity reader = openRow(a, list);
        assertEquals("How Bees Talk", ((TextView) reader.findViewById(R.id.titleText)).getText().toString());
    }

    /** Job 2: a category list shows that category's articles and keeps them for next time. */
    @Test
    public void categoryReadingList() throws Exception {
        ReadCategory menu = new ReadCategory();
        menu.setCategory("语法讲解");
        menu.setCode("gaozhong-yufajiangjie");
        Activity a = Robolectric.buildActivity(ReadListActivity.class, new Intent().putExtra("menu", menu)).setup().get();
        final ListView list = a.findViewById(R.id.xListView);
        until(() -> list.getAdapter().getCount() == 2);
        assertEquals("Relative Clauses", title(list, 0));
        assertEquals("语法讲解", ((TextView) a.findViewById(R.id.titleText)).getText().toString());
        assertEquals(2, ReadDataMan.getReadDataMan().loadCacheByMenu("gaozhong-yufajiangjie").size());
    }

    /** Job 3: the article screen: word lookup and word book, favourite, comments and reply, history. */
    @Test
    public void readAnArticle() throws Exception {
        Activity host = Robolectric.buildActivity(ReadIndexListActivity.class).setup().get();
        final ListView list = host.findViewById(R.id.xListView);
        until(() -> list.getAdapter().getCount() == 3);
        final ReadBrowserActivity a = openRow(host, list);
        assertTrue(((ReadActicle) a.getIntent().getSerializableExtra("news")).getContent().contains("dance"));

        ReadBrowserActivity.EventData tap = a.new EventData();
        tap.type = 2;
        tap.data = "flower";
        tap.data2 = "0.5,0.4";
        EventBus.getDefault().post(tap);
        final TextView word = a.findViewById(R.id.word);
        until(() -> word.getText().length() > 0);
        assertEquals("美/ˈflaʊər/ n. 花;", word.getText().toString());
        a.findViewById(R.id.favorWordBtn).performClick();
        assertTrue(WordBookSQLDataMan.getDbDataManager().isExistWordBook("flower"));
        a.findViewById(R.id.favorWordBtn).performClick();
        assertFalse(WordBookSQLDataMan.getDbDataManager().isExistWordBook("flower"));

        a.findViewById(R.id.favorBtn).performClick();
        assertEquals(1, ReadDataMan.getReadDataMan().getFavorSize());
        until(() -> ReadDataMan.getReadDataMan().getTotalHistorySize() == 1);
        assertEquals(1, ReadDataMan.getReadDataMan().getWordsSize());

        signIn();
        ((EditText) a.findViewById(com.tormevex.publish.R.id.edit_content)).setText("Nice article");
        a.findViewById(com.tormevex.publish.R.id.tv_publish).performClick();
        until(() -> "Nice article".equals(Social.COMMENTS.get(Social.COMMENTS.size() - 1).content));
        Social.Comment c = Social.COMMENTS.get(Social.COMMENTS.size() - 1);
        assertEquals("Nice article", c.content);
        assertEquals("read", c.source);
        assertEquals("103", c.targetId);
    }

    /** Job 4: favourites list; the row's right part deletes it. */
    @Test
    public void favouriteArticles() throws Exception {
        ReadDataMan.getReadDataMan().saveFavorReadActicle(ReadRulesTest.article(101));
        ReadDataMan.getReadDataMan().saveFavorReadActicle(ReadRulesTest.article(102));
        Activity a = Robolectric.buildActivity(ReadFavorListActivity.class).setup().get();
        ListView list = a.findViewById(R.id.xListView);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("t102", title(list, 0));
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.item_right).performClick();
        assertEquals(1, ReadDataMan.getReadDataMan().getFavorSize());
        assertEquals("t101", ReadDataMan.getReadDataMan().listFavors().get(0).getTitle());
    }
}
