/*
 * Drives the comment screen end to end against StandInServer. It signs the default user in, opens
 * CommentActivity for one target, and checks two things: publishing with no text raises a refusal
 * toast, and a three-second voice reply with recognised text becomes the last item of the comment
 * list. The steps must run in this order, because each one depends on the composer state that the
 * previous step left behind.
 */
package com.tormevex.publish;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import com.tormevex.etool.comment.CommentActivity;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.listen.Comment;
import com.tormevex.etool.user.UserDataMan;
import com.tormevex.gaokao.AppTestRunner;
import com.tormevex.publish.view.PublishReplyView;

import stubs.server.StandInServer;

/** The composer in the comment screen (J1): an empty reply is refused; a voice reply with its recognised text is uploaded and posted. */
@RunWith(AppTestRunner.class)
public class CommentComposerTest {

	/**
	 * Polls up to 500 times, 20 ms apart, so for about 10 seconds, and drains the main looper each
	 * round so that callbacks posted from background work get to run. The final assert fails the
	 * test if the condition never became true.
	 */
	private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void sendVoiceReplyFromCommentScreen() throws Exception {
		// The server is started before loginToServer below, whose completion the test waits on.
		StandInServer.start();
		StandInServer.reset();
		// A one-element array, so the anonymous listener can set a flag that the lambda given to
		// waitFor reads; a plain local boolean could not be assigned from inside either.
		final boolean[] signedIn = new boolean[1];
		UserDataMan.getUserDataMan().defaultToUser();
		UserDataMan.getUserDataMan().loginToServer(new HttpModuleHandleListener() {
			public void onComplete(Object input, Object datas) { signedIn[0] = true; }
			// A failed login leaves the flag false, so waitFor runs out its rounds and its assert
			// fails the test.
			public void onFail(Object input, String msg) { }
		});
		waitFor(() -> signedIn[0]);
		// The record button pressed below needs RECORD_AUDIO, so it is granted here, before the
		// screen is built.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

		Intent in = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class)
				.putExtra("targetId", 7L).putExtra("source", "read").putExtra("title", "评论");
		// setup() runs create, start, resume and visible, so the views are laid out and take
		// clicks.
		CommentActivity screen = Robolectric.buildActivity(CommentActivity.class, in).setup().get();
		PublishReplyView composer = (PublishReplyView) screen.findViewById(com.tormevex.etool.R.id.comment_view);
		// Tapping the placeholder opens the post panel; publishing straight away, with an empty
		// edit box, must raise the refusal toast once the looper is idled.
		composer.findViewById(R.id.tv_comment_fake).performClick();
		composer.findViewById(R.id.tv_publish).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("评论为空", ShadowToast.getTextOfLatestToast());

		View record = composer.findViewById(R.id.im_record);
		long t = SystemClock.uptimeMillis();
		// The press and release are three seconds apart, and idleFor advances the looper clock by
		// 3 s in between, so the clip is expected to measure 3000 ms, as the getSpeakTime
		// assertion at the end checks.
		record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		record.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, 5, 5, 0));
		// Robolectric records no sound, so the test writes bytes into the file that getAudio
		// names, giving the upload a non-empty file.
		try (FileOutputStream out = new FileOutputStream(composer.getAudio())) {
			out.write("#!AMR\n".getBytes()); // the microphone's part
		}
		Bundle heard = new Bundle(); // the recogniser's part
		// triggerOnResults hands this bundle to the composer's recognition listener; its first
		// result is expected back as the posted comment's translate text.
		heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of("nice day")));
		((ShadowSpeechRecognizer) Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer()))
				.triggerOnResults(heard);
		((TextView) composer.findViewById(R.id.edit_content)).setText("nice");
		// The typed text, not the recognised one, is expected as the comment's content.
		composer.findViewById(R.id.tv_publish).performClick();
		// Upload and post run asynchronously, so the test waits until the success toast is the
		// latest one.
		waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));

		ListView list = (ListView) screen.findViewById(com.tormevex.etool.R.id.commentList);
		// The new comment is expected at the end of the adapter, so it is read at count - 1.
		Comment posted = (Comment) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
		assertEquals("nice", posted.getContent());
		// The speak URL is expected to point into the file store, which shows that the audio was
		// uploaded before the comment was posted.
		assertTrue(posted.getSpeakUrl().startsWith("http://files.example/filesystem/f/"));
		assertEquals(3000, posted.getSpeakTime());
		assertEquals("nice day", posted.getTranslateText());
		assertNull(composer.getAudio()); // cleaned after the post
	}
}
