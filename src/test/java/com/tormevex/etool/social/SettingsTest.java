/*
 * Tests the settings screens. The feedback form sends its text and contact to StandInServer, shows
 * a thank-you toast and closes. An empty form shows a prompt toast, stays open and sends nothing.
 * The about page shows the UserConfig values that were set before it opened. setUp starts and
 * resets the server, so StandInServer's FEEDBACK list starts empty for each test.
 */
package com.tormevex.etool.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.login.UserConfig;
import com.tormevex.etool.settings.FeedActivity;
import com.tormevex.etool.settings.FeedToMeActivity;
import com.tormevex.etool.settings.SettingsForwardHelper;
import com.tormevex.gaokao.AppTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        SocialSteps.start();
    }

    @Test
    public void feedbackIsSentAndScreenCloses() {
        Activity host = SocialSteps.host();
        SettingsForwardHelper.toFeedToMeActivity(host);
        // SocialSteps.next builds the activity from the intent that host started last, so it opens
        // the screen the helper asked for.
        FeedToMeActivity feed = SocialSteps.next(host, FeedToMeActivity.class);
        ((EditText) feed.findViewById(R.id.fankuiEditText)).setText("听力太快");
        ((EditText) feed.findViewById(R.id.contactText)).setText("qq 123");
        feed.findViewById(R.id.sendBtn).performClick();
        // Sending is asynchronous. Polling isFinishing lets the request complete before the toast
        // and the server record are checked.
        SocialSteps.waitFor(feed::isFinishing);
        assertEquals("感谢反馈!", SocialSteps.toast());
        // Only the end of the recorded entry is checked. It has the form "-<feedback>--<contact>",
        // and the prefix is left open.
        assertTrue(stubs.server.Social.FEEDBACK.get(0).endsWith("-听力太快--qq 123"));
    }

    @Test
    public void emptyFeedbackIsNotSent() {
        FeedToMeActivity feed = Robolectric.buildActivity(FeedToMeActivity.class).setup().get();
        feed.findViewById(R.id.sendBtn).performClick();
        // The prompt toast is waited for rather than read at once, because the main looper must
        // run first.
        SocialSteps.waitFor(() -> "请填写您的建议".equals(SocialSteps.toast()));
        // The screen stays open and the server's FEEDBACK list stays empty, so nothing was posted.
        assertFalse(feed.isFinishing());
        assertTrue(stubs.server.Social.FEEDBACK.isEmpty());
    }

    @Test
    public void aboutPageShowsAppConfig() {
        // The static UserConfig fields are set before the screen opens, because the about page
        // reads them when it is built.
        UserConfig.APP_NAME = "塔塔高考英语";
        UserConfig.APP_LOGO_TEXT = "为你高考护航";
        Activity host = SocialSteps.host();
        SettingsForwardHelper.toSettingActivity(host);
        FeedActivity about = SocialSteps.next(host, FeedActivity.class);
        assertEquals("塔塔高考英语", ((TextView) about.findViewById(R.id.appName)).getText().toString());
        assertEquals("为你高考护航", ((TextView) about.findViewById(R.id.appLogoText)).getText().toString());
    }
}
