/*
 * Runs HttpUrsLoginClient's user-name-and-password login against the account routes of
 * StandInServer and checks what comes back: either the JSON user or the LoginException. Every test
 * goes through login, which waits until one of the listener callbacks fills a shared one-slot
 * result. loginWhile points one account path at a failing handler for a single login. It then puts
 * both account routes back on AccountLogin's handlers, so the next test sees the normal server.
 */
package com.tormevex.etool.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.tormevex.etool.login.HttpUrsLoginClient;
import com.tormevex.etool.login.LoginException;
import com.tormevex.etool.login.LoginListener;
import com.tormevex.gaokao.AppTestRunner;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubs.server.AccountLogin;
import stubs.server.Handler;
import stubs.server.Response;
import stubs.server.StandInServer;

/** Account (user name and password) login over https against the account-login stand-in. */
@RunWith(AppTestRunner.class)
public class AccountLoginTest {

    @Before
    public void setUp() {
        StandInServer.start();
        StandInServer.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Returns whichever object reaches the slot: the JSON string from onLoginSuccess or the
     * exception from onLoginFail. Callers cast to the outcome they expect, so landing in the wrong
     * branch ends the test with a ClassCastException.
     */
    private static Object login(String user, String pwd) {
        // This is an array because the anonymous listener can only capture effectively final
        // locals. Null means no callback has fired yet.
        final Object[] got = new Object[1];
        new HttpUrsLoginClient().login(user, pwd, new LoginListener() {
            @Override
            public void onLoginSuccess(String userJson) {
                got[0] = userJson;
            }

            @Override
            public void onLoginFail(LoginException e) {
                got[0] = e;
            }
        });
        SocialSteps.waitFor(() -> got[0] != null);
        return got[0];
    }

    @Test
    public void rightPasswordSignsIn() throws Exception {
        // The cast to String holds only on success.
        JSONObject user = new JSONObject((String) login("lilei@mail.example", "lilei2026"));
        assertEquals("lilei@mail.example", user.getString("username"));
        assertEquals("urs-10001", user.getString("userid"));
        // The DICT_SESS value has to be a key that the server's AccountLogin.SESSIONS maps back to
        // the signed-in name, which ties the returned session to the server's login route.
        assertEquals("lilei@mail.example", AccountLogin.SESSIONS.get(user.getString("DICT_SESS")));
        assertFalse(user.getString("DICT_LOGIN").isEmpty());
    }

    @Test
    public void wrongPasswordFails() {
        // The password differs by one character, so the server must refuse it without storing a
        // session.
        LoginException e = (LoginException) login("lilei@mail.example", "lilei2025");
        assertEquals(LoginException.CODE_UNKNOWN, e.getLoginErrorCode());
        assertEquals(0, AccountLogin.SESSIONS.size());
    }

    /** Signs in while the account host answers path with reply, then gives the path back to AccountLogin. */
    private static Object loginWhile(String path, Handler reply) {
        StandInServer.get().path("dict.youdao.com", path, reply);
        try {
            return login("lilei@mail.example", "lilei2026");
        } finally {
            // Both account routes are restored, not only the overridden one, so the server is left
            // the same whichever path the caller replaced.
            StandInServer.get().path("dict.youdao.com", "/login/acc/rp", AccountLogin::rp)
                    .path("dict.youdao.com", "/login/acc/login", AccountLogin::login);
        }
    }

    @Test
    public void failedKeyRequestFails() {
        // A 503 on the key path must reach the listener as a LoginException.
        assertTrue(loginWhile("/login/acc/rp", r -> Response.text(503, "busy")) instanceof LoginException);
    }

    @Test
    public void keyReplyThatIsNoJsonFails() {
        // The status is 200, but the body cannot be parsed as JSON, and the login still has to
        // fail.
        assertTrue(loginWhile("/login/acc/rp", r -> Response.text(200, "busy")) instanceof LoginException);
    }

    @Test
    public void loginReplyWithoutCookiesFails() {
        // The reply carries user fields but none of the DICT_SESS or DICT_LOGIN entries that a
        // successful user JSON holds, and the client must reject it.
        Map<String, String> reply = Map.of("username", "lilei@mail.example", "userid", "urs-10001", "DICT-PC", "pc");
        assertTrue(loginWhile("/login/acc/login", r -> Response.json(reply)) instanceof LoginException);
    }
}
