/*
 * Exercises the circle screens against the Social server data. It covers a personal page with post
 * and follow counters, following and unfollowing through QuanziDataMan, the following and follower
 * lists, and the counters on the home screen's profile tab. Every test signs in through
 * SocialSteps first. It then either builds a screen from the intent that a forward helper started,
 * or calls a data manager directly with SocialSteps.into catching the callback result.
 * SocialSteps.waitFor polls until the asynchronous loads reach the views or the local database.
 */
package com.tormevex.etool.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.comment.CommentDataMan;
import com.tormevex.etool.listen.Comment;
import com.tormevex.etool.quanzi.Friend;
import com.tormevex.etool.quanzi.QuanziDataMan;
import com.tormevex.etool.quanzi.QuanziForwardHelper;
import com.tormevex.etool.quanzi.QuanziHSQLDataMan;
import com.tormevex.etool.quanzi.QuanziIndexActivity;
import com.tormevex.etool.quanzi.QuanziMyFriendActivity;
import com.tormevex.etool.user.User;
import com.tormevex.etool.user.UserDataMan;
import com.tormevex.gaokao.AppTestRunner;
import com.tormevex.gaokao.Tabhome;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import stubs.server.Social;

@RunWith(AppTestRunner.class)
public class CircleTest {

    @Before
    public void setUp() {
        SocialSteps.start();
    }

    /**
     * Reads a TextView's text by id. It is used inside waitFor conditions, so the text is read
     * again on each poll.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void personalPageShowsCountsFollowsAndCachesPosts() {
        User me = SocialSteps.signIn();
        // The helper only starts an intent. The page is then built from the intent Robolectric
        // recorded, so it gets exactly the extras the helper set.
        QuanziForwardHelper.toQuanziIndexActivity(RuntimeEnvironment.getApplication(), "1");
        QuanziIndexActivity page = Robolectric.buildActivity(QuanziIndexActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The test waits for both the name and the follow button, so the user data and the follow
        // state have loaded before the counters are read.
        SocialSteps.waitFor(() -> "林同学".equals(text(page, R.id.userName)) && "关注".equals(text(page, R.id.addFriendBtn)));
        assertEquals("1", text(page, R.id.fatienum));
        assertEquals("1", text(page, R.id.tofriendnum));
        // Following turns the button label into the followed state and raises the following count
        // from 1 to 2.
        page.findViewById(R.id.addFriendBtn).performClick();
        SocialSteps.waitFor(() -> "已关注".equals(text(page, R.id.addFriendBtn)));
        assertEquals("2", text(page, R.id.tofriendnum));
        // The page caches the viewed user's posts locally under the key user-<own openId>-<viewed
        // userId>. Here that is user 1, with one post.
        assertEquals(1, QuanziHSQLDataMan.getDbDataManager().listQuanziMsg("user-" + me.getOpenId() + "-1", 0, 20).size());
        assertEquals(Long.valueOf(4), UserDataMan.getUserDataMan().getUser().getUserId());
    }

    /**
     * Posts a comment with source person onto target 1 and blocks until addComment's callback has
     * filled the slot.
     */
    private static void postOnBoard(String content) {
        Comment c = new Comment();
        c.setSource("person");
        c.setTargetId("1");
        c.setContent(content);
        Object[] got = new Object[1];
        CommentDataMan.getCommentDataMan().addComment(c, SocialSteps.into(got, 0));
        SocialSteps.waitFor(() -> got[0] != null);
    }

    @Test
    public void ownPageRefreshAddsOnlyTheNewPost() {
        User me = SocialSteps.signIn();
        String id = String.valueOf(Social.USERS.get(me.getOpenId()).userId);
        postOnBoard("第一帖");
        QuanziIndexActivity page = Robolectric.buildActivity(QuanziIndexActivity.class,
                new Intent().putExtra("userId", id)).setup().get();
        String key = "user-" + me.getOpenId() + "-" + id;
        // The counter and the cache are checked together, so the refresh below starts from exactly
        // one cached post.
        SocialSteps.waitFor(() -> "1".equals(text(page, R.id.fatienum))
                && QuanziHSQLDataMan.getDbDataManager().listQuanziMsg(key, 0, 20).size() == 1);
        postOnBoard("第二帖");
        // The refresh must append only the new post. The cache reaching 2 and not 3 shows that the
        // first post was not stored again.
        page.onRefresh();
        SocialSteps.waitFor(() -> QuanziHSQLDataMan.getDbDataManager().listQuanziMsg(key, 0, 20).size() == 2);
        ListView list = page.findViewById(R.id.xListView);
        // The list wraps its adapter for header views, so the row count comes from the wrapped
        // adapter: 2 rows for the two cached posts.
        assertEquals(2, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
    }

    @Test
    public void followListFollowsFromARow() {
        SocialSteps.signIn();
        Activity host = SocialSteps.host();
        QuanziForwardHelper.toQuanziMyFriendActivity(host, "2");
        QuanziMyFriendActivity screen = Robolectric.buildActivity(QuanziMyFriendActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ListView list = screen.findViewById(R.id.xListView);
        SocialSteps.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("林同学", ((Friend) list.getAdapter().getItem(0)).getToUserName());
        // getView builds a fresh row bound to item 0, so its follow button acts on that Friend.
        // Success shows as the item's type turning to 0.
        list.getAdapter().getView(0, null, list).findViewById(R.id.addFriendBtn).performClick();
        SocialSteps.waitFor(() -> ((Friend) list.getAdapter().getItem(0)).getType() == 0);
    }

    @Test
    public void followerListShowsTheFollower() {
        User me = SocialSteps.signIn();
        Object[] got = new Object[1];
        // Following user 3 first is what puts the signed-in user into user 3's follower list
        // opened below.
        QuanziDataMan.getDataMan().addFriend("3", SocialSteps.into(got, 0));
        SocialSteps.waitFor(() -> got[0] != null);
        QuanziIndexActivity page = Robolectric.buildActivity(QuanziIndexActivity.class,
                new Intent().putExtra("userId", "3")).setup().get();
        // The page is passed as the host because the page itself starts the list screen.
        page.findViewById(R.id.hisFriendBtn).performClick();
        ListView list = SocialSteps.next(page, QuanziMyFriendActivity.class).findViewById(R.id.xListView);
        SocialSteps.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(me.getNickname(), ((Friend) list.getAdapter().getItem(0)).getToUserName());
    }

    @Test
    public void followingTwiceAndUnfollowingAStrangerAreRefused() {
        SocialSteps.signIn();
        // There are three slots: the first follow, the repeated follow, and the unfollow of a user
        // who was never followed.
        Object[] got = new Object[3];
        QuanziDataMan.getDataMan().addFriend("2", SocialSteps.into(got, 0));
        // The repeat is sent only after the first follow has answered, so the server already has
        // the follow recorded when the repeat arrives.
        SocialSteps.waitFor(() -> got[0] != null);
        QuanziDataMan.getDataMan().addFriend("2", SocialSteps.into(got, 1));
        QuanziDataMan.getDataMan().deleteFriend("3", SocialSteps.into(got, 2));
        SocialSteps.waitFor(() -> got[1] != null && got[2] != null);
        // Refusals come back as a map whose msg entry carries the server's reason text.
        assertEquals("已关注", ((Map) got[1]).get("msg"));
        assertEquals("未关注", ((Map) got[2]).get("msg"));
    }

    @Test
    public void meTabShowsProfileCounters() {
        // Signs in as a seeded account, so fixed counter values can be asserted.
        SocialSteps.signInAs("seed:wang");
        View me = MessagesTest.meTab(Robolectric.buildActivity(Tabhome.class).setup().get());
        // The test waits on one counter before reading the others, because all four are filled by
        // the same asynchronous load.
        SocialSteps.waitFor(() -> "2".equals(((TextView) me.findViewById(R.id.tofriendnum)).getText().toString()));
        assertEquals("1", ((TextView) me.findViewById(R.id.goldnum)).getText().toString());
        assertEquals("2", ((TextView) me.findViewById(R.id.silvernum)).getText().toString());
        assertEquals("1", ((TextView) me.findViewById(R.id.friendnum)).getText().toString());
    }
}
