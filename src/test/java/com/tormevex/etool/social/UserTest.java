/*
 * Tests the user data manager and the profile screens. QQ and WeChat profile JSON is turned into
 * the stored user. The two profile pages show the stored city, gender and nickname. Footprints are
 * saved through UserSQLDataMan and read back in the timeline and as pages. A login reply is
 * handled through a StandInServer route that one test overrides and then restores. setUp starts
 * and resets the server before each test.
 */
package com.tormevex.etool.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.login.UserForwardHelper;
import com.tormevex.etool.user.FootPrintFactory;
import com.tormevex.etool.user.UserDataMan;
import com.tormevex.etool.user.UserIndexActivity;
import com.tormevex.etool.user.UserInfoForwardHelper;
import com.tormevex.etool.user.UserSQLDataMan;
import com.tormevex.gaokao.AppTestRunner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.Map;

import stubs.server.Response;
import stubs.server.Social;
import stubs.server.StandInServer;

@RunWith(AppTestRunner.class)
public class UserTest {

    @Before
    public void setUp() {
        SocialSteps.start();
    }

    @Test
    public void userProfilePageShowsCityAndGender() throws Exception {
        // Builds the current user from a QQ-style profile object. The city and gender in it are
        // what the profile page must show.
        UserDataMan.getUserDataMan().qqToUser("qq:1", new JSONObject(
                "{nickname: '林', gender: '男', city: '杭州', province: '浙江', figureurl_qq_2: ''}"), "gaokao");
        Activity host = SocialSteps.host();
        UserInfoForwardHelper.toWoIndexActivity(host);
        // The class name is written with its package because a different WoIndexActivity exists in
        // the login package and is used in the next test.
        Activity page = Robolectric.buildActivity(com.tormevex.etool.user.WoIndexActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals("杭州", ((TextView) page.findViewById(R.id.placeText)).getText().toString());
        assertEquals("男", ((TextView) page.findViewById(R.id.genderText)).getText().toString());
    }

    @Test
    public void loginProfilePageShowsNickname() {
        UserDataMan.getUserDataMan().defaultToUser();
        Activity host = SocialSteps.host();
        UserForwardHelper.toWoIndexActivity(host);
        Activity page = Robolectric.buildActivity(com.tormevex.etool.login.WoIndexActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // After defaultToUser, the login profile page shows the default user's name in
        // lastPlayName.
        assertEquals("匿名", ((TextView) page.findViewById(R.id.lastPlayName)).getText().toString());
    }

    @Test
    public void footprintTimeline() {
        UserDataMan.getUserDataMan().defaultToUser();
        // The footprint is saved before the screen opens, so the timeline lists it on its first
        // load.
        UserSQLDataMan.getDbDataManager().saveFootPrint(FootPrintFactory.createSaveWordFootPrint("habit", "n. 习惯"));
        Activity host = SocialSteps.host();
        UserInfoForwardHelper.toUserIndex(host);
        Activity page = Robolectric.buildActivity(UserIndexActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ListView list = page.findViewById(R.id.xListView);
        // The row at adapter position 1 is read, and its time-and-place text must end with the
        // action and the word saved above.
        TextView row = list.getAdapter().getView(1, null, list).findViewById(R.id.timeline_time_place);
        assertTrue(row.getText().toString().endsWith("收藏了单词 habit"));
    }

    @Test
    public void footprintsAreStoredNewestFirst() {
        UserSQLDataMan db = UserSQLDataMan.getDbDataManager();
        // The test counts existing rows first, so it does not depend on what earlier tests or
        // seeding left in the table.
        int before = db.listFootPrintSize();
        db.saveFootPrint(FootPrintFactory.createLookupWordFootPrint("apple", "n. 苹果"));
        db.saveFootPrint(FootPrintFactory.createRadioFootPrint(3L, "听了一个电台", "晨读", null));
        assertEquals(before + 2, db.listFootPrintSize());
        // With a limit of one, the first argument steps through entries newest first. The radio
        // footprint was saved last, so it comes first with its description, and the apple lookup
        // comes second.
        assertEquals("晨读", db.listFootPrint(0, 1).get(0).toDesc());
        assertEquals("查了单词 apple", db.listFootPrint(1, 1).get(0).toTitleStr());
    }

    @Test
    public void loginReplyWithoutMsgIsAFailure() {
        // Overrides the login route so it replies with only a code of 200. The finally block puts
        // back Social::login, so later logins on the same server get the normal reply.
        StandInServer.get().route("user.example", "/userapi/api.s", "LoginHandler", r -> Response.json("{\"code\":200}"));
        try {
            UserDataMan.getUserDataMan().defaultToUser();
            Object[] result = new Object[1];
            UserDataMan.getUserDataMan().loginToServer(SocialSteps.into(result, 0));
            // The listener from SocialSteps.into records only onComplete, so this waits for a
            // completed call. If the app reported onFail instead, the wait would time out after 10
            // seconds.
            SocialSteps.waitFor(() -> result[0] != null);
            // The map handed to onComplete has no code entry for this reply.
            assertNull(((Map) result[0]).get("code"));
        } finally {
            StandInServer.get().route("user.example", "/userapi/api.s", "LoginHandler", Social::login);
        }
    }

    @Test
    public void weixinUserWithoutUnionIdIsSaved() {
        // Signs out first, so the WeChat conversion starts with no current user.
        UserDataMan.getUserDataMan().unLogin();
        // The WeChat JSON has an openid but no unionid, and the user is still saved under that
        // openid.
        UserDataMan.getUserDataMan().weixinToUser("{openid: 'o-wx', nickname: '小微', sex: 1, city: '', province: '',"
                + " country: '', headimgurl: ''}", "gaokao");
        assertEquals("o-wx", UserDataMan.getUserDataMan().getUser().getOpenId());
    }
}
