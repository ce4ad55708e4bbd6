/*
 * Covers comments from start to finish. That includes posting text, image, voice and replies on an
 * item, likes, the lists of one's own posts and of replies to oneself, deleting, and how the two
 * comment adapters rebind recycled rows. Most tests sign in through SocialSteps and drive a screen
 * reached via ForwardHelper or CommentForwardHelper. They then check both the UI and the server
 * record in Social.COMMENTS, which stored looks up by content. The adapter tests instead bind
 * Comment objects built by post straight into CommentAdapter or MyCommentAdapter.
 */
package com.tormevex.etool.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.tormevex.etool.ForwardHelper;
import com.tormevex.etool.R;
import com.tormevex.etool.comment.CommentActivity;
import com.tormevex.etool.comment.CommentAdapter;
import com.tormevex.etool.comment.CommentDataMan;
import com.tormevex.etool.comment.CommentForwardHelper;
import com.tormevex.etool.comment.MyCommentActivity;
import com.tormevex.etool.comment.MyCommentAdapter;
import com.tormevex.etool.comment.ToMyCommentActivity;
import com.tormevex.etool.listen.Comment;
import com.tormevex.etool.quanzi.QuanziIndexActivity;
import com.tormevex.etool.read.ReadBrowserActivity;
import com.tormevex.etool.user.UserDataMan;
import com.tormevex.gaokao.AppTestRunner;
import com.tormevex.publish.view.PublishReplyView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import stubs.server.Social;

@RunWith(AppTestRunner.class)
public class CommentsTest {

    @Before
    public void setUp() {
        SocialSteps.start();
    }

    /**
     * Returns the first server comment with exactly this content, or null. Tests give each comment
     * unique text, so the match is unambiguous, and a null after deleting shows the record is
     * gone.
     */
    private static Social.Comment stored(String content) {
        for (Social.Comment c : Social.COMMENTS) {
            if (content.equals(c.content)) {
                return c;
            }
        }
        return null;
    }

    @Test
    public void commentsOnAnItem() throws Exception {
        // This is the signed-in user's server id as a string, compared below with the stored
        // comment's fromId.
        String me = String.valueOf(Social.USERS.get(SocialSteps.signIn().getOpenId()).userId);
        Activity host = SocialSteps.host();
        ForwardHelper.toCommentActivity(host, 1L, "高考词汇", "book");
        CommentActivity screen = SocialSteps.next(host, CommentActivity.class);
        ListView list = screen.findViewById(R.id.commentList);
        // Book item 1 starts with 2 comments in the server data.
        SocialSteps.waitFor(() -> list.getAdapter().getCount() == 2);
        PublishReplyView publish = screen.findViewById(R.id.comment_view);

        // Only a small file with a few header bytes is needed for the upload. The stored imgUrl
        // must then point at the file host.
        File image = new File(screen.getCacheDir(), "photo.png");
        Files.write(image.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        publish.setText("好书");
        publish.setImage(image);
        screen.doReply();
        SocialSteps.waitFor(() -> "发布成功".equals(SocialSteps.toast()));
        assertEquals(me, stored("好书").fromId);
        assertTrue(stored("好书").imgUrl.startsWith("http://files.example/"));

        // Recording needs the audio permission before the record button is pressed.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        publish.showComment();
        publish.findViewById(R.id.lv_record_voice).performClick();
        View record = publish.findViewById(R.id.im_record);
        // The record button is pressed, held for 2.5 s of main-looper time, then released. That
        // leaves an audio file, which the test then fills itself.
        long t = SystemClock.uptimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        t = SystemClock.uptimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        Files.write(publish.getAudio().toPath(), "#!AMR\n".getBytes()); // what the microphone recorded
        screen.doReply();
        // Count 4 is the 2 seeded comments, plus the text-and-image post, plus the voice post.
        SocialSteps.waitFor(() -> list.getAdapter().getCount() == 4); // the app has the post's answer
        assertTrue(Social.COMMENTS.get(Social.COMMENTS.size() - 1).speakUrl.startsWith("http://files.example/"));

        // Tapping the first row turns the next send into a reply to that comment and prefills the
        // box with a reply prefix.
        list.performItemClick(list.getChildAt(0), 0, 0);
        SocialSteps.waitFor(() -> publish.getComment().startsWith("回复王老师"));
        publish.setText("谢谢");
        screen.doReply();
        SocialSteps.waitFor(() -> "回复成功".equals(SocialSteps.toast()));
        // The reply is linked to comment 2, the comment shown in the first row.
        assertEquals("2", stored("谢谢").toTargetId);

        // A like from a freshly bound row of the first comment must bring its server ups to 2 and
        // mark id 2 as liked locally.
        list.getAdapter().getView(0, null, list).findViewById(R.id.zanimage).performClick();
        SocialSteps.waitFor(() -> stored("同意，第三章尤其好。").ups == 2);
        assertTrue(CommentDataMan.getCommentDataMan().isUps("2"));
    }

    /**
     * Opens the comment screen for book item 1 and returns its list once the 2 seeded comments
     * show. The list's context is that CommentActivity.
     */
    private static ListView bookComments(Activity host) {
        ForwardHelper.toCommentActivity(host, 1L, "高考词汇", "book");
        ListView list = SocialSteps.next(host, CommentActivity.class).findViewById(R.id.commentList);
        SocialSteps.waitFor(() -> list.getAdapter().getCount() == 2);
        return list;
    }

    @Test
    public void ownNewCommentNameOpensOwnPage() {
        long me = Social.USERS.get(SocialSteps.signIn().getOpenId()).userId;
        UserDataMan.getUserDataMan().bindUser(me); // as the circle page does
        Activity host = SocialSteps.host();
        ListView list = bookComments(host);
        CommentActivity screen = (CommentActivity) list.getContext();
        ((PublishReplyView) screen.findViewById(R.id.comment_view)).setText("我也来");
        screen.doReply();
        SocialSteps.waitFor(() -> list.getAdapter().getCount() == 3);
        // The new own comment sits at index 2, after the two seeded ones. Tapping its nickname
        // must start the personal page with the signed-in user's id.
        list.getAdapter().getView(2, null, list).findViewById(R.id.commentNickname).performClick();
        assertEquals(String.valueOf(me), shadowOf(host).getNextStartedActivity().getStringExtra("userId"));
    }

    @Test
    public void likeTappedTwiceQuicklyIsTakenBack() {
        SocialSteps.signIn();
        ListView list = bookComments(SocialSteps.host());
        // Both clicks hit the same bound row, so the second one takes back the like the first one
        // gave. The count text must end where it started.
        View row = list.getAdapter().getView(0, null, list);
        TextView count = row.findViewById(R.id.zanText);
        String before = count.getText().toString();
        row.findViewById(R.id.zanimage).performClick();
        row.findViewById(R.id.zanimage).performClick();
        assertEquals(before, count.getText().toString());
        SocialSteps.settle();
    }

    /**
     * Row 0 has follow-read text and a speak URL, while row 1 has no speak URL. Passing row 0's
     * view back as the convertView for row 1 checks that rebinding hides the score and translation
     * views row 0 made visible.
     */
    @Test
    public void recycledFollowReadRowHidesTheLastScore() {
        Comment voiced = post("I like it");
        voiced.setTranslateText("i like it");
        voiced.setSpeakUrl("http://files.example/filesystem/f/1.amr");
        Comment silent = post("me too");
        silent.setTranslateText("me too");
        Activity host = SocialSteps.host();
        CommentAdapter adapter = new CommentAdapter(host, Arrays.asList(voiced, silent), null);
        adapter.setFollowRead("I like it");
        View row = adapter.getView(0, null, new ListView(host));
        assertEquals(View.VISIBLE, row.findViewById(R.id.scoresText).getVisibility());
        adapter.getView(1, row, new ListView(host));
        assertEquals(View.GONE, row.findViewById(R.id.scoresText).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.translateText).getVisibility());
    }

    /**
     * Row 0 has target and author images and row 1 has none. Once row 0's images have loaded as
     * rounded drawables, rebinding the same view to row 1 must clear them.
     */
    @Test
    public void recycledRowOfMyPostsDropsTheLastImages() {
        Comment pictured = post("有图");
        pictured.setTargetImgUrl("http://img.example/default_avatar.png");
        pictured.setFromImgUrl("http://img.example/default_avatar.png");
        Activity host = SocialSteps.host();
        MyCommentAdapter adapter = new MyCommentAdapter(host, Arrays.asList(pictured, post("没图")));
        View row = adapter.getView(0, null, new ListView(host));
        ImageView target = row.findViewById(R.id.mainimage);
        ImageView icon = row.findViewById(R.id.userIcon);
        SocialSteps.waitFor(() -> target.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable
                && icon.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
        adapter.getView(1, row, new ListView(host));
        assertFalse(target.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
        assertFalse(icon.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
    }

    @Test
    public void commentPanelInsideReadBrowser() {
        SocialSteps.signIn();
        Activity host = SocialSteps.host();
        ReadBrowserActivity.open(101L, host);
        // The reader screen is not started at once, so the test waits for a started intent before
        // building it.
        SocialSteps.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        ReadBrowserActivity screen = SocialSteps.next(host, ReadBrowserActivity.class);
        ((PublishReplyView) screen.findViewById(R.id.comment_view)).setText("读完了");
        screen.doReply();
        SocialSteps.waitFor(() -> "发布成功".equals(SocialSteps.toast()));
        assertEquals("101", stored("读完了").targetId);
        assertEquals("read", stored("读完了").source);
    }

    @Test
    public void repliesToMe() {
        SocialSteps.signInAs("seed:lin");
        Activity host = SocialSteps.host();
        // The full source list is passed, so replies on any kind of item are included.
        CommentForwardHelper.toToMyCommentActivity(host, "audio,radio,baike,book,read,followread,person", null);
        ToMyCommentActivity screen = SocialSteps.next(host, ToMyCommentActivity.class);
        ListView list = screen.findViewById(R.id.commentList);
        // The seeded lin account has exactly one reply addressed to it in the server data.
        SocialSteps.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("同意，第三章尤其好。", ((Comment) list.getAdapter().getItem(0)).getContent());
    }

    @Test
    public void emptyCommentIsNotSent() {
        SocialSteps.signIn();
        // The screen is built without an intent and with an empty box, so doReply must refuse with
        // a toast and the server's comment count must not change.
        CommentActivity screen = Robolectric.buildActivity(CommentActivity.class).setup().get();
        int before = Social.COMMENTS.size();
        screen.doReply();
        SocialSteps.waitFor(() -> "评论为空".equals(SocialSteps.toast()));
        assertEquals(before, Social.COMMENTS.size());
    }

    @Test
    public void likingTwiceCountsOnce() {
        SocialSteps.signIn();
        // The second like is sent only after the first is recorded locally. The stored ups must
        // end at 6, one above the seeded count.
        CommentDataMan.getCommentDataMan().addUpComment("3");
        SocialSteps.waitFor(() -> CommentDataMan.getCommentDataMan().isUps("3"));
        CommentDataMan.getCommentDataMan().addUpComment("3");
        SocialSteps.settle();
        assertEquals(6, stored("听力语速刚好。").ups);
    }

    @Test
    public void countAndLatestComments() {
        // Two independent callbacks fill the two slots: slot 0 gets the count as text, slot 1 gets
        // the latest comments list.
        final Object[] got = new Object[2];
        CommentDataMan.getCommentDataMan().listCommentSummary(1L, "book", SocialSteps.into(got, 0));
        CommentDataMan.getCommentDataMan().listLastestComment(1L, "book", SocialSteps.into(got, 1));
        SocialSteps.waitFor(() -> got[0] != null && got[1] != null);
        // These are the same two seeded book comments that bookComments waits for.
        assertEquals("2", got[0]);
        assertEquals("同意，第三章尤其好。", ((List<Comment>) got[1]).get(0).getContent());
    }

    /**
     * Each post waits until the server stores it before the next one is sent, so their order is
     * fixed and the list must show the second post first.
     */
    @Test
    public void myPostsNewestFirstAndLongPressDeletes() {
        SocialSteps.signIn();
        CommentDataMan.getCommentDataMan().addComment(post("第一条"), SocialSteps.into(new Object[1], 0));
        SocialSteps.waitFor(() -> stored("第一条") != null);
        CommentDataMan.getCommentDataMan().addComment(post("第二条"), SocialSteps.into(new Object[1], 0));
        SocialSteps.waitFor(() -> stored("第二条") != null);
        Activity host = SocialSteps.host();
        CommentForwardHelper.toMyCommentActivity(host, "audio,radio,baike,book,read,followread,person", null);
        MyCommentActivity screen = SocialSteps.next(host, MyCommentActivity.class);
        ListView list = screen.findViewById(R.id.commentList);
        SocialSteps.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("第二条", ((Comment) list.getAdapter().getItem(0)).getContent());
        // A plain click on one's own post opens the personal page.
        list.performItemClick(null, 0, 0);
        assertEquals(QuanziIndexActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        // Deleting through the screen must shrink the list to 1 and remove the record from the
        // server.
        screen.deleteComment((Comment) list.getAdapter().getItem(0));
        SocialSteps.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(null, stored("第二条"));
    }

    /**
     * A long press on one's own post must only show a dialog and not also start the personal page
     * that a tap opens.
     */
    @Test
    public void longPressOnOwnPostOnlyAsksToDelete() {
        SocialSteps.signIn();
        CommentDataMan.getCommentDataMan().addComment(post("长按"), SocialSteps.into(new Object[1], 0));
        SocialSteps.waitFor(() -> stored("长按") != null);
        Activity host = SocialSteps.host();
        CommentForwardHelper.toMyCommentActivity(host, "person", null);
        ListView list = SocialSteps.next(host, MyCommentActivity.class).findViewById(R.id.commentList);
        // getChildCount counts rows that have been laid out, so the row view exists before touch
        // events are sent to it.
        SocialSteps.waitFor(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Holding for 1 s of looper time passes the platform's long-press timeout before the
        // release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        // Runs the work queued by the release before the dialog is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void deletingAnothersCommentIsRefused() {
        SocialSteps.signIn();
        final Object[] got = new Object[1];
        // Comment 1 is another user's seeded comment. The callback still answers, but the record
        // must stay on the server.
        CommentDataMan.getCommentDataMan().deleteComment("1", SocialSteps.into(got, 0));
        SocialSteps.waitFor(() -> got[0] != null);
        assertTrue(stored("这本书的词汇很适合高考。") != null);
    }

    /**
     * Builds an unsent comment with source person, target 1, reply target 0 and author id 1.
     * Callers add any extra fields before use.
     */
    private static Comment post(String content) {
        Comment c = new Comment();
        c.setSource("person");
        c.setTargetId("1");
        c.setToTargetId("0");
        c.setFromId("1");
        c.setContent(content);
        return c;
    }
}
