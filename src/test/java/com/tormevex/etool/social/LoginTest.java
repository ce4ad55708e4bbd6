/*
 * Signs in through ThirdLoginActivity's buttons and checks that the user is saved locally by
 * UserDataMan and recorded by Social on the server. setUp makes EventBus build a new default bus,
 * signs out and builds a fresh login screen, and tearDown destroys that screen. signIn clicks a
 * button and waits until the screen finishes with the success toast. Third-party buttons depend on
 * packages registered through install, and the failure test swaps the server's login route for a
 * 500 reply and restores it afterwards.
 */
package com.tormevex.etool.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.tormevex.etool.R;
import com.tormevex.etool.login.ThirdLoginActivity;
import com.tormevex.etool.user.User;
import com.tormevex.etool.user.UserDataMan;
import com.tormevex.gaokao.AppTestRunner;
import com.tormevex.gaokao.wxapi.WXEntryActivity;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.server.Response;
import stubs.server.Social;
import stubs.server.StandInServer;

@RunWith(AppTestRunner.class)
public class LoginTest {
    /**
     * The controller is kept rather than the activity, so tearDown can drive pause, stop and
     * destroy.
     */
    private ActivityController<ThirdLoginActivity> screen;

    @Before
    public void setUp() throws Exception {
        // A fresh default bus: Robolectric empties the main looper between tests, which can leave an
        // earlier test's bus waiting forever for its main-thread delivery message.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // With the static field set to null, EventBus.getDefault creates a new instance the next
        // time it is called.
        bus.set(null, null);
        SocialSteps.start();
        // Each test starts signed out, so getUser afterwards reflects only this test's sign-in.
        UserDataMan.getUserDataMan().unLogin();
        screen = Robolectric.buildActivity(ThirdLoginActivity.class).setup();
    }

    @After
    public void tearDown() {
        screen.pause().stop().destroy();
    }

    /**
     * Registers a package with this name and version with Robolectric's package manager, which the
     * login buttons consult.
     */
    private static void install(String pkg, String version) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = version;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private User signIn(int button) {
        screen.get().findViewById(button).performClick();
        // The screen finishes itself after a sign-in attempt, so isFinishing serves as the
        // completion signal.
        SocialSteps.waitFor(screen.get()::isFinishing);
        assertEquals("登录成功!", SocialSteps.toast());
        return UserDataMan.getUserDataMan().getUser();
    }

    @Test
    public void defaultSignInSavesDeviceUser() {
        User user = signIn(R.id.defaultBtn);
        // Either device-based prefix is accepted for the openId.
        assertTrue(user.getOpenId().startsWith("auid:") || user.getOpenId().startsWith("imei:"));
        assertEquals("匿名", Social.USERS.get(user.getOpenId()).nickname);
    }

    @Test
    public void qqSignIn() {
        install("com.tencent.mobileqq", "6.0");
        User user = signIn(R.id.qqBtn);
        assertEquals("qq", user.getLoginType());
        assertEquals(user.getNickname(), Social.USERS.get(user.getOpenId()).nickname);
    }

    @Test
    public void weixinSignInThroughCallbackScreen() {
        screen.get().findViewById(R.id.weixinBtn).performClick();
        WXEntryActivity entry = SocialSteps.next(screen.get(), WXEntryActivity.class);
        // The login screen starts a callback screen, and both screens must finish before the user
        // is read.
        SocialSteps.waitFor(() -> entry.isFinishing() && screen.get().isFinishing());
        User user = UserDataMan.getUserDataMan().getUser();
        assertEquals("weixin", user.getLoginType());
        assertEquals(user.getNickname(), Social.USERS.get(user.getOpenId()).nickname);
    }

    @Test
    public void weiboSignInNeedsWeiboThreeOrLater() {
        // Version 2.8 is refused with an install prompt. After the package is replaced with 5.3.0,
        // the same button signs in.
        install("com.sina.weibo", "2.8");
        screen.get().findViewById(R.id.weiboBtn).performClick();
        SocialSteps.waitFor(() -> "请安装新浪微博客户端以后，再使用新浪微博登录".equals(SocialSteps.toast()));
        install("com.sina.weibo", "5.3.0");
        assertEquals("weibo", signIn(R.id.weiboBtn).getLoginType());
    }

    @Test
    public void failedSignInLeavesUserSignedOut() {
        // Only the LoginHandler route is replaced. The finally block puts Social::login back so
        // later tests can sign in.
        StandInServer.get().route("user.example", "/userapi/api.s", "LoginHandler", r -> Response.text(500, "down"));
        try {
            screen.get().findViewById(R.id.defaultBtn).performClick();
            SocialSteps.waitFor(screen.get()::isFinishing);
            assertEquals("登录失败", SocialSteps.toast());
            assertNull(UserDataMan.getUserDataMan().getUser());
        } finally {
            StandInServer.get().route("user.example", "/userapi/api.s", "LoginHandler", Social::login);
        }
    }
}
