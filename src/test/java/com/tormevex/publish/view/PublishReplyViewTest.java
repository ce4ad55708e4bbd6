package com.tormevex.publish.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import com.tormevex.etool.speech.RecognitionDataMan;
import com.tormevex.gaokao.AppTestRunner;
import com.tormevex.publish.R;

/** The composers: reply (J1), follow-read voice reply (J2), translate input (J3). */
@RunWith(AppTestRunner.class)
public class PublishReplyViewTest {

	private Activity activity;
	private final List<String> calls = new ArrayList<>();

	private class Host implements IReplyListener, IImageSelectorActionListener,
			IAudioRecorderActionListener, ICommentListener {
		public void doReply() { calls.add("doReply"); }
		public void onDisplayStatusChanged(int v) { calls.add("display " + v); }
		public void onPhotoTake() { calls.add("photo"); }
		public void onImageSelect() { calls.add("album"); }
		public void onImageCancel() { calls.add("imageCancel"); }
		public void onRecordStart() { calls.add("recordStart"); }
		public void onRecordStop() {
			calls.add("recordStop");
			RecognitionDataMan.getDataMan().stopAudioRecord();
		}
		public void onAudioDelete() { calls.add("audioDelete"); }
		public void editClick(Context c) { calls.add("editClick"); }
		public void editFocus(Context c, boolean f) { calls.add("editFocus " + f); }
	}

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		Host host = new Host();
		PublishReplyView.setCommentListener(host);
	}

	private <T extends PublishReplyView> T host(T view) {
		Host host = new Host();
		view.setReplyListener(host);
		view.setImageSelectorActionListener(host);
		view.setAudioRecorderActionListener(host);
		activity.setContentView(view);
		shadowOf(Looper.getMainLooper()).idle();
		return view;
	}

	private void record(View view, long millis) {
		View button = view.findViewById(R.id.im_record);
		long t = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		t = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
		// the device's recogniser answers in the language it was asked for
		ShadowSpeechRecognizer recognizer = Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
		String language = recognizer.getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE);
		Bundle results = new Bundle();
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
				new ArrayList<>(List.of("en-US".equals(language) ? "good morning" : "早上好")));
		recognizer.triggerOnResults(results);
	}

	@Test
	public void writeAndSendReply() {
		PublishReplyView view = host(new PublishReplyView(activity, null));
		assertFalse(view.isPostPanelVisible());
		// nothing to send yet: hosts refuse an empty reply on these
		assertEquals("", view.getComment());
		assertNull(view.getImage());
		assertNull(view.getAudio());
		view.findViewById(R.id.tv_comment_fake).performClick();
		assertTrue(view.isPostPanelVisible());
		assertTrue(calls.contains("editClick"));
		assertFalse(calls.contains("editFocus true")); // one login check a tap
		assertTrue(calls.contains("display " + View.VISIBLE));

		view.setText("回复Tom : ");
		((TextView) view.findViewById(R.id.edit_content)).append("hello");
		view.findViewById(R.id.tv_publish).performClick();
		assertTrue(calls.contains("doReply"));
		assertEquals("回复Tom : hello", view.getComment());

		view.minimize();
		assertFalse(view.isPostPanelVisible());
		assertEquals("回复Tom : hello", view.getComment());
		view.clean();
		assertEquals("", view.getComment());
	}

	@Test
	public void attachPhoto() throws Exception {
		PublishReplyView view = host(new PublishReplyView(activity, null));
		view.showComment();
		view.findViewById(R.id.lv_choose_image).performClick();
		assertEquals(View.VISIBLE, view.findViewById(R.id.lv_photo_menu).getVisibility());
		view.findViewById(R.id.tv_take_photo_panel).performClick();
		assertEquals("photo", calls.get(calls.size() - 1));
		assertEquals(View.GONE, view.findViewById(R.id.lv_photo_menu).getVisibility());

		File image = File.createTempFile("photo", ".jpg");
		view.setImage(image);
		assertSame(image, view.getImage());
		assertEquals(View.VISIBLE, view.findViewById(R.id.lv_photo_result).getVisibility());
		view.findViewById(R.id.im_close_photo).performClick();
		assertEquals("imageCancel", calls.get(calls.size() - 1));
		view.setImage(null);
		assertEquals(View.GONE, view.findViewById(R.id.lv_photo_result).getVisibility());
	}

	@Test
	public void recordVoiceWithRecognisedText() {
		PublishReplyView view = host(new PublishReplyView(activity, null));
		view.showComment();
		view.findViewById(R.id.lv_record_voice).performClick();
		record(view, 2500);
		assertTrue(calls.containsAll(List.of("recordStart", "recordStop")));
		assertNotNull(view.getAudio());
		assertTrue(view.getAudioLength() >= 2000);
		assertEquals("good morning", view.getTranslateText());
		assertEquals("2\"", ((TextView) view.findViewById(R.id.timer)).getText().toString());
		assertEquals(View.VISIBLE, view.findViewById(R.id.im_new_voice).getVisibility());

		view.findViewById(R.id.im_close_voice).performClick();
		assertEquals("audioDelete", calls.get(calls.size() - 1));
		assertNull(view.getAudio());
		assertEquals("", view.getTranslateText());
	}

	@Test
	public void recordTooShortIsDiscarded() {
		PublishReplyView view = host(new PublishReplyView(activity, null));
		record(view, 300);
		assertNull(view.getAudio());
		assertEquals("", view.getTranslateText());
		assertEquals(activity.getString(R.string.publish_record_too_short),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void followReadVoiceReply() {
		PublishFollowReadView view = host(new PublishFollowReadView(activity, null));
		view.showComment();
		assertEquals(View.VISIBLE, view.findViewById(R.id.lv_voice_record).getVisibility());
		record(view, 1500);
		assertNotNull(view.getAudio());
		assertEquals("good morning", ((TextView) view.findViewById(R.id.audioText)).getText().toString());
		view.hidePostPanel();
		assertFalse(view.isPostPanelVisible());
	}

	@Test
	public void translateInput() {
		TranslateView view = host(new TranslateView(activity, null));
		view.findViewById(R.id.edit_content).requestFocus();
		assertFalse(calls.contains("editFocus true"));
		view.findViewById(R.id.lv_record_voice).performClick();
		assertTrue(view.isPostPanelVisible());
		record(view, 1500);
		assertEquals("早上好", view.getTranslateText());
		view.findViewById(R.id.languageSelect).performClick();
		record(view, 1500);
		assertEquals("good morning", view.getTranslateText());
		view.findViewById(R.id.tv_publish).performClick();
		assertTrue(calls.contains("doReply"));
	}
}
