/*
 * Covers the app shell: application init, the splash screen, the home pager and double back, and
 * the update and rating dialogs. It also covers the me tab, push click routing, the play bar,
 * sharing and the comment login guard. Tests use HomeSteps to start the server, open screens and
 * wait for replies. Some swap one server route for a custom Handler and put the default back in a
 * finally block. Started screens queue on the application shadow, so tests call drain() before an
 * action and next() or getNextStartedActivity() after it.
 */
package com.tormevex.gaokao;

import static com.tormevex.etool.listen.ListenTestSupport.waitFor;
import static com.tormevex.gaokao.HomeSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tormevex.etool.baike.BaikeActicle;
import com.tormevex.etool.baike.BaikeDetailActivity;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.listen.ListenActicle;
import com.tormevex.etool.listen.ListenDataMan;
import com.tormevex.etool.listen.ListenMgr;
import com.tormevex.etool.read.ReadBrowserActivity;
import com.tormevex.etool.settings.AppUpdateDataMan;
import com.tormevex.etool.login.UserConfig;
import com.tormevex.etool.market.MarketScoresDialog;
import com.tormevex.etool.msg.Msg;
import com.tormevex.etool.msg.MsgSQLDataMan;
import com.tormevex.etool.cet.CetDataMan;
import com.tormevex.etool.user.User;
import com.tormevex.etool.user.UserDataMan;
import com.tormevex.etool.util.ReflectionUtil;
import com.tormevex.etool.wordbook.WordBookSQLDataMan;
import com.tormevex.gaokao.db.HSQLDataMan;
import com.tormevex.publish.view.PublishReplyView;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;

import stubs.server.Handler;
import stubs.server.Response;
import stubs.server.ShellHandlers;
import stubs.server.StandInServer;

/** Issue 16: the start, the home screen, update and rating, the me tab, push clicks, the comment guard. */
@RunWith(AppTestRunner.class)
public class ShellTest {

    /**
     * The application under test, fetched again in setUp for each test.
     */
    private Application app;

    @Before
    public void setUp() {
        server();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void appInitConfiguresLoginPushAndTheGaokaoLevel() {
        // The application object is the instance the app exposes. Its init has set the update
        // handler name, the logo, the push click handler and the gaokao level.
        assertSame(app, XiaoYouApplication.getInstance());
        assertEquals("GaokaoAppUpdateHandler", UserConfig.APP_UPDATE_HANDLER);
        assertEquals(R.drawable.ic_launcher, UserConfig.APP_LOGO_RES);
        assertNotNull(PushAgent.getInstance(app).getNotificationClickHandler());
        assertEquals("gaokao", CetDataMan.getDataMan().getCetLevel());
    }

    @Test
    public void splashOpensHomeAfterASecond() throws Exception {
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Right after setup nothing has started yet. After 1.5 s, past the splash delay, home has
        // started and the splash is finishing.
        assertNull(shadowOf(app).getNextStartedActivity());
        settle(1500);
        assertEquals(Tabhome.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void homeSwitchesTabsAndLeavesOnTheSecondBack() throws Exception {
        Tabhome home = home();
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        // The pager has four pages. Clicking the third tab selects index 2, gives its label the
        // selected colour and turns the first label grey.
        assertEquals(4, pager.getAdapter().getCount());
        home.findViewById(R.id.index_tab3).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(0xff47a1a1, ((TextView) home.findViewById(R.id.tabpoint3)).getCurrentTextColor());
        assertEquals(0xffaaaaaa, ((TextView) home.findViewById(R.id.tabpoint1)).getCurrentTextColor());

        // The first back only shows the exit toast; a second back right after finishes home.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }

    @Test
    public void aContentScreenClosingWithoutHomeReopensIt() throws Exception {
        // Home is finished first, so closing the content screen has no home beneath it.
        home().finish();
        drain();
        ReadBrowserActivity.open(101L, app);
        Intent read = null;
        // open() may start the read screen only after a reply, so up to 20 polls of 100 ms look
        // for its intent.
        for (int i = 0; i < 20 && read == null; i++) {
            settle(100);
            read = shadowOf(app).getNextStartedActivity();
        }
        Robolectric.buildActivity(ReadBrowserActivity.class, read).setup().get().finish();
        // Finishing the read screen with no home beneath it starts home again.
        assertEquals(Tabhome.class.getName(), next());
    }

    @Test
    public void updateIsOfferedOnceADayAndUpgradeDownloadsTheApk() throws Exception {
        // The first home of the day shows the update dialog for version 2.
        home();
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("发现新版本：塔塔高考英语 2", shadowOf(update).getTitle().toString());
        drain();
        // The positive button downloads the apk into the files directory and then starts an
        // install intent with the package archive type.
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(1500);
        File apk = new File(app.getFilesDir(), "多看英语.apk");
        assertTrue(apk.length() > 0);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());

        // the same day the home screen offers the rating instead
        home();
        assertTrue(ShadowDialog.getLatestDialog() instanceof MarketScoresDialog);
    }

    /** Opens home while the update check answers with reply; returns the dialog home shows. */
    private static Dialog homeWhileUpdateAnswers(Handler reply) throws Exception {
        // Replaces the update route with reply. The finally block restores the default handler, so
        // later home() calls get the normal update answer.
        StandInServer.get().route("host-one.example", "/tataeraapi/api.s", "GaokaoAppUpdateHandler", reply);
        try {
            home();
            // The dialog appears only after the reply, so wait for it instead of settling for a
            // fixed time.
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
            return ShadowDialog.getLatestDialog();
        } finally {
            StandInServer.get().route("host-one.example", "/tataeraapi/api.s", "GaokaoAppUpdateHandler", ShellHandlers::update);
        }
    }

    @Test
    public void updateCheckGoesOverHttps() throws Exception {
        // The handler records whether the request came over the secure channel, then answers
        // normally. The one-element array lets the lambda write the flag.
        boolean[] secure = new boolean[1];
        homeWhileUpdateAnswers(r -> {
            secure[0] = r.secure;
            return ShellHandlers.update(r);
        });
        assertTrue(secure[0]);
    }

    @Test
    public void updateReplyThatIsNoJsonFallsBackToTheRating() throws Exception {
        // A plain text reply cannot be parsed as an update, so home falls back to the rating
        // dialog.
        assertTrue(homeWhileUpdateAnswers(r -> Response.text(200, "busy")) instanceof MarketScoresDialog);
    }

    @Test
    public void settingsUpdateCheckReportsAReplyThatIsNoJson() throws Exception {
        // The settings check uses another host and path. A non-JSON reply there reaches onFail
        // with the parse error message, and waitFor polls until it arrives.
        StandInServer.get().route("api.example", "/app/api.s", "GaokaoAppUpdateHandler", r -> Response.text(200, "busy"));
        final String[] failed = new String[1];
        AppUpdateDataMan.getAppUpdateDataMan().listAppUpdate(new HttpModuleHandleListener() {
            public void onComplete(Object input, Object datas) {
            }

            public void onFail(Object input, String msg) {
                failed[0] = msg;
            }
        });
        waitFor(() -> failed[0] != null);
        assertEquals("json parse error", failed[0]);
    }

    @Test
    public void ratingDialogOfTheContextAloneShowsItsButtons() throws Exception {
        // A dialog built on a plain Activity still inflates its buttons.
        MarketScoresDialog d = new MarketScoresDialog(Robolectric.buildActivity(Activity.class).setup().get());
        d.show();
        assertNotNull(d.findViewById(com.tormevex.etool.R.id.likeBtn));
    }

    private static Dialog rating() throws Exception {
        // Saving today as the update day skips the update offer, so home shows the rating dialog;
        // drain() clears the screens started while home opened.
        SuperDataMan.savePref("config_update_today", com.tormevex.etool.util.TimeUtil.getDate(System.currentTimeMillis()));
        home();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof MarketScoresDialog);
        drain();
        return d;
    }

    @Test
    public void ratingLikeOpensTheMarketAndIsNotAskedAgain() throws Exception {
        Dialog d = rating();
        // Like opens the app's market page, marks the rating as done so it is not asked again, and
        // closes the dialog.
        d.findViewById(com.tormevex.etool.R.id.likeBtn).performClick();
        assertEquals("market://details?id=com.tormevex.gaokao", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(SuperDataMan.isToMarketScores());
        assertFalse(d.isShowing());
    }

    @Test
    public void ratingHateAndLaterOnlyCloseTheDialog() throws Exception {
        Dialog d = rating();
        // Later only closes the dialog and leaves the rating pending, so a second rating() shows
        // it again. Hate starts nothing but still marks it as done.
        d.findViewById(com.tormevex.etool.R.id.delayBtn).performClick();
        assertFalse(d.isShowing());
        assertFalse(SuperDataMan.isToMarketScores());
        d = rating();
        d.findViewById(com.tormevex.etool.R.id.hateBtn).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(SuperDataMan.isToMarketScores());
    }

    @Test
    public void meTabShowsSignedOutStateAndOpensEachRow() throws Exception {
        Tabhome home = home();
        View me = tab(home, SettingListFragment.class).getView();
        // Signed out, the nickname shows the not-logged-in text. The word book label shows the
        // count in brackets only when it is above zero.
        assertEquals("你还未登录呢", ((TextView) me.findViewById(R.id.settings_nickname_label)).getText().toString());
        int words = WordBookSQLDataMan.getDbDataManager().listWordSize();
        assertEquals(words == 0 ? "单词本" : "单词本(" + words + ")", ((TextView) me.findViewById(R.id.wordbookText)).getText().toString());
        int[] rows = {R.id.msgBtn, R.id.woSettingBtn, R.id.settingItemBtn, R.id.favorDownloadBtn, R.id.downloadBtn,
                R.id.favorBaikeBtn, R.id.favorReadBtn, R.id.wordbookBtn, R.id.feedBtn};
        // Each row must start some screen. The row's resource name is the assertion message, so a
        // failure names that row.
        for (int row : rows) {
            drain();
            me.findViewById(row).performClick();
            assertNotNull(me.getResources().getResourceEntryName(row), next());
        }
        // The market row opens the market page directly, with no reply to wait for.
        me.findViewById(R.id.marketBtn).performClick();
        assertEquals("market://details?id=com.tormevex.gaokao", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void meTabShowsTheSignedInUserAndUnreadMessages() throws Exception {
        // A saved user and one message give the unread count, read back from the store, that the
        // badge must show once home loads.
        User user = new User();
        user.setOpenId("gaokao-reader");
        user.setNickname("小高");
        UserDataMan.getUserDataMan().saveUser(user);
        Msg msg = new Msg();
        msg.setId(1L);
        msg.setUpdateTime(System.currentTimeMillis());
        MsgSQLDataMan.getDbDataManager().saveMsg(msg);
        int unread = MsgSQLDataMan.getDbDataManager().getUnReadedMsgNum("gaokao-reader");

        View me = tab(home(), SettingListFragment.class).getView();
        assertEquals("小高", ((TextView) me.findViewById(R.id.settings_nickname_label)).getText().toString());
        TextView badge = (TextView) me.findViewById(R.id.msgNum);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(String.valueOf(unread), badge.getText().toString());
    }

    @Test
    public void meTabMarksNewTalkMessages() throws Exception {
        SettingListFragment me = tab(home(), SettingListFragment.class);
        // A count above 99 shows as "99+", so 150 gives "99+"; hiding the mark clears its text.
        me.showNewTipMark(150);
        TextView mark = (TextView) me.getView().findViewById(R.id.talkMsgBtn);
        assertEquals("99+", mark.getText().toString());
        me.hideNewTipMark();
        assertEquals("", mark.getText().toString());
    }

    @Test
    public void aWebAddressStoredWithoutIdGetsOne() {
        HSQLDataMan store = HSQLDataMan.getDbDataManager();
        // A row inserted without an id still gets one, because queryUnique finds an id for the
        // title.
        store.getSystemDbContext().executeSQL("insert into web_addr(title,url,time) values(?,?,?)",
                new String[] {"高考", "http://api.example/", "1"});
        assertNotNull(store.getSystemDbContext().queryUnique("select id from web_addr where title = ?", new String[] {"高考"}));
    }

    /**
     * Builds a push message whose only extra is newsid and fires the click handler. It then
     * follows each started screen in turn until none is left and returns the last. A chain that
     * goes through an opener screen therefore ends on the player.
     */
    private static String push(String newsid) throws InterruptedException {
        UMessage msg = new UMessage();
        msg.extra = new HashMap<String, String>();
        msg.extra.put("newsid", newsid);
        drain();
        PushAgent.getInstance(RuntimeEnvironment.getApplication()).getNotificationClickHandler()
                .launchApp(RuntimeEnvironment.getApplication(), msg);
        String last = null;
        for (String n = next(); n != null; n = next()) {
            last = n;
        }
        return last;
    }

    @Test
    public void pushClickOpensTheItemOfItsType() throws Exception {
        // A bare id opens the listening player, and the "#read" suffix opens the read screen.
        assertEquals("com.tormevex.etool.listen.ListenerBrowserTabActivity", push("101"));
        assertEquals("com.tormevex.etool.read.ReadBrowserActivity", push("101#read"));
        // "#list" goes through FollowReadBrowserActivity.open, which opens the listening player
        assertEquals("com.tormevex.etool.listen.ListenerBrowserTabActivity", push("101#listen#list"));
    }

    @Test
    public void malformedPushFallsBackToTheDefaultLaunch() throws Exception {
        // An id with an empty type and a non-numeric id both fall back to the launcher's
        // MainActivity.
        assertEquals(MainActivity.class.getName(), push("12#"));
        assertEquals(MainActivity.class.getName(), push("abc"));
    }

    @Test
    public void playBarShowsTheLastItemWhilePlayingAndPauses() throws Exception {
        // Saves the last listened article, then prepares the shared player on a 30-second media
        // source and starts it, so home opens while it is playing.
        ListenActicle la = new ListenActicle();
        la.setId(101L);
        la.setTitle("2016 全国卷听力 第一节");
        String url = "http://static.example/play-bar.mp3";
        la.setMp3path(url);
        ListenDataMan.getListenDataMan().saveLastListenActicle(la);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(30000, 0));
        ListenMgr.mp.reset();
        ListenMgr.mp.setDataSource(url);
        ListenMgr.mp.prepare();
        ListenMgr.mp.start();

        Tabhome home = home();
        // The play panel shows while playing and the play button pauses it. The title opens the
        // player, and the shared player is reset at the end so later tests find it idle.
        assertEquals(View.VISIBLE, home.findViewById(R.id.playpanel).getVisibility());
        assertEquals("2016 全国卷听力 第一节", ((TextView) home.findViewById(R.id.playTitle)).getText().toString());
        home.findViewById(R.id.playBtn).performClick();
        assertFalse(ListenMgr.isPlaying());
        drain();
        home.findViewById(R.id.playTitle).performClick();
        assertEquals("com.tormevex.etool.listen.ListenerBrowserTabActivity", next());
        ListenMgr.mp.reset();
    }

    @Test
    public void baikeArticleIsSharedToQq() throws Exception {
        home();
        HashMap<String, Object> fields = new HashMap<String, Object>();
        fields.put("id", 401L);
        fields.put("title", "Where there is a will, there is a way.");
        // Fills the article by reflection from a map of field values.
        BaikeActicle news = ReflectionUtil.fillObjectByReflect(BaikeActicle.class, fields);
        Intent in = new Intent(app, BaikeDetailActivity.class).putExtra("news", news);
        BaikeDetailActivity detail = start(BaikeDetailActivity.class, in);
        // Share opens a popup, and its share target posts a success toast that settle(0) lets
        // show.
        detail.findViewById(com.tormevex.etool.R.id.shareBtn).performClick();
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(R.id.qqkongjian).performClick();
        settle(0);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void commentBoxSendsASignedOutUserToLogin() throws Exception {
        // A reply view on a bare activity, with nobody signed in, shows the login-first toast and
        // starts the login screen when the comment box is clicked.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PublishReplyView reply = new PublishReplyView(host, null);
        drain();
        reply.findViewById(com.tormevex.publish.R.id.tv_comment_fake).performClick();
        settle(0);
        assertEquals("请先登录，再评论", ShadowToast.getTextOfLatestToast());
        assertEquals("com.tormevex.etool.login.ThirdLoginActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
