/*
 * A reply box that starts collapsed as a one-line fake input and expands into a panel with text,
 * an optional cropped image and a hold-to-record voice clip. onClick routes taps by view id to the
 * host's three listeners. After doReply the host reads getComment, getImage, getAudio,
 * getAudioLength and getTranslateText. Recording writes an .amr file while RecognitionDataMan
 * turns the speech into text. A 200 ms ticker updates the time, progress and level, and stopRecord
 * keeps the clip only if it lasted at least one second.
 */
package com.tormevex.publish.view;

import java.io.File;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevex.etool.speech.RecognitionDataMan;
import com.tormevex.publish.R;
import com.tormevex.publish.common.PublishUtils;

/**
 * 评论/回复发表框. 收起时只有一行假输入框, 点击展开: 文字, 图片 (拍照/相册, 由宿主裁剪后 setImage),
 * 按住录音 (RecognitionDataMan 识别出文字), 发表交给宿主 doReply().
 */
public class PublishReplyView extends LinearLayout implements View.OnClickListener,
		View.OnTouchListener {

	/**
	 * The ticker ends a recording by itself at 60 whole seconds. Clips shorter than 1000 ms are
	 * dropped with a toast.
	 */
	private static final int MAX_RECORD_SECONDS = 60;
	private static final long MIN_RECORD_MILLIS = 1000;

	/**
	 * Static, so one login checker installed once applies to every box. loginGuard decides per box
	 * whether it is called.
	 */
	private static ICommentListener commentListener = null;

	private IReplyListener replyListener;
	private IImageSelectorActionListener imageSelectorActionListener;
	private IAudioRecorderActionListener audioRecorderActionListener;

	/** 是否做评论的登录检查 (翻译框不做) */
	protected boolean loginGuard = true;
	/** 语音识别的语言 */
	protected String language = RecognitionDataMan.LANGUAGE_EN;

	private View fakeView, panel, photoMenu, photoResult, voiceRecord, voiceResult, newPhoto,
			newVoice, voiceHeight;
	private EditText editContent;
	private ImageView photo;
	private ProgressBar recordBar;
	private TextView recordTime, audioText;
	private PublishAudioPlayer audioPlayer;

	/**
	 * image is the attached picture, audio the kept clip, and recording the file being written.
	 * recording becomes audio only when stopRecord accepts it.
	 */
	private File image, audio, recording;
	/**
	 * audioLength is in milliseconds. recordStart is an uptimeMillis reading, so elapsed times
	 * ignore changes to the wall clock.
	 */
	private long audioLength, recordStart;
	private String translateText = "";
	private MediaRecorder recorder;
	/**
	 * Bound to the looper of the thread that builds the view, so ticker runs on that thread and
	 * can update views.
	 */
	private Handler handler = new Handler();

	public PublishReplyView(Context context, AttributeSet attrs) {
		this(context, attrs, R.layout.view_publish_replay);
	}

	/**
	 * Subclasses pass their own layout, and views missing from it come back null, hence the null
	 * checks below. im_record, voiceRecord, voiceResult, recordTime, recordBar and voiceHeight are
	 * used unchecked, so every layout must contain them.
	 */
	protected PublishReplyView(Context context, AttributeSet attrs, int layoutId) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(layoutId, this, true);
		fakeView = findViewById(R.id.tv_comment_fake);
		panel = findViewById(R.id.lv_record);
		photoMenu = findViewById(R.id.lv_photo_menu);
		photoResult = findViewById(R.id.lv_photo_result);
		voiceRecord = findViewById(R.id.lv_voice_record);
		voiceResult = findViewById(R.id.lv_voice_result);
		newPhoto = findViewById(R.id.im_new_photo);
		newVoice = findViewById(R.id.im_new_voice);
		voiceHeight = findViewById(R.id.view_voice_height);
		editContent = (EditText) findViewById(R.id.edit_content);
		photo = (ImageView) findViewById(R.id.im_photo);
		recordBar = (ProgressBar) findViewById(R.id.pbar_record);
		recordTime = (TextView) findViewById(R.id.tv_record_time);
		audioText = (TextView) findViewById(R.id.audioText);
		audioPlayer = (PublishAudioPlayer) findViewById(R.id.audio_player);

		// Ids absent from a layout are skipped, so one list serves every layout.
		int[] clicks = { R.id.tv_comment_fake, R.id.tv_publish, R.id.lv_choose_image,
				R.id.lv_record_voice, R.id.tv_take_photo_panel, R.id.tv_album_panel, R.id.cancelimg,
				R.id.tv_cancel, R.id.im_close_photo, R.id.im_close_voice };
		for (int id : clicks) {
			View v = findViewById(id);
			if (v != null) {
				v.setOnClickListener(this);
			}
		}
		findViewById(R.id.im_record).setOnTouchListener(this);
		if (editContent != null) {
			editContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Focus changes reach the login checker only when this box guards logins and a
					// checker is installed.
					if (loginGuard && commentListener != null) {
						commentListener.editFocus(getContext(), hasFocus);
					}
				}
			});
		}
	}

	public static void setCommentListener(ICommentListener listener) {
		commentListener = listener;
	}

	public void setReplyListener(IReplyListener listener) {
		replyListener = listener;
	}

	public void setImageSelectorActionListener(IImageSelectorActionListener listener) {
		imageSelectorActionListener = listener;
	}

	public void setAudioRecorderActionListener(IAudioRecorderActionListener listener) {
		audioRecorderActionListener = listener;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_comment_fake) {
			// The saved value is restored afterwards, so later focus changes are checked again. A
			// TranslateView stays false throughout.
			boolean guard = loginGuard;
			if (guard && commentListener != null) {
				commentListener.editClick(getContext());
			}
			// editClick has checked the login: the focus that showComment gives is not checked again
			loginGuard = false;
			showComment();
			loginGuard = guard;
		} else if (id == R.id.tv_publish) {
			if (replyListener != null) {
				replyListener.doReply();
			}
		} else if (id == R.id.lv_choose_image) {
			hideKeyboard();
			// Opening one menu closes the other, and tapping the same button again closes it.
			toggle(photoMenu, voiceRecord);
		} else if (id == R.id.lv_record_voice) {
			hideKeyboard();
			toggle(voiceRecord, photoMenu);
		} else if (id == R.id.tv_take_photo_panel) {
			// The menu is hidden before the host starts the camera or gallery.
			photoMenu.setVisibility(GONE);
			if (imageSelectorActionListener != null) {
				imageSelectorActionListener.onPhotoTake();
			}
		} else if (id == R.id.tv_album_panel) {
			photoMenu.setVisibility(GONE);
			if (imageSelectorActionListener != null) {
				imageSelectorActionListener.onImageSelect();
			}
		} else if (id == R.id.cancelimg || id == R.id.tv_cancel) {
			photoMenu.setVisibility(GONE);
		} else if (id == R.id.im_close_photo) {
			// Only the host is told; the image stays until the host calls setImage(null).
			if (imageSelectorActionListener != null) {
				imageSelectorActionListener.onImageCancel();
			}
		} else if (id == R.id.im_close_voice) {
			// The kept clip is deleted from disk before the fields are cleared, and the host hears
			// of it afterwards.
			if (audio != null) {
				audio.delete();
			}
			clearAudio();
			if (audioRecorderActionListener != null) {
				audioRecorderActionListener.onAudioDelete();
			}
		}
	}

	private void toggle(View show, View hide) {
		// INVISIBLE counts as hidden, so it becomes VISIBLE. hide is set GONE whenever it is
		// given.
		show.setVisibility(show.getVisibility() == VISIBLE ? GONE : VISIBLE);
		if (hide != null) {
			hide.setVisibility(GONE);
		}
	}

	/** 按下开始录音, 松开结束 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			startRecord();
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			stopRecord();
		}
		// Consuming the gesture keeps later events coming, so the UP or CANCEL that ends the
		// recording arrives here.
		return true;
	}

	private void startRecord() {
		Context context = getContext();
		// Without the microphone permission nothing records. The request is sent only from an
		// Activity, and the user must press again after granting it.
		if (ContextCompat.checkSelfPermission(context,
				Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			if (context instanceof Activity) {
				ActivityCompat.requestPermissions((Activity) context,
						new String[] { Manifest.permission.RECORD_AUDIO }, 0);
			}
			return;
		}
		// Named by the current time in milliseconds plus .amr, inside the publish temp directory.
		recording = new File(PublishUtils.getExternalTempPath(context),
				System.currentTimeMillis() + ".amr");
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(recording.getAbsolutePath());
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			// A failed setup leaves recorder null, so the stopRecord that follows on release does
			// nothing.
			recorder.release();
			recorder = null;
			return;
		}
		// Timing starts only after start() succeeded, and any text recognised for an earlier clip
		// is cleared.
		recordStart = SystemClock.uptimeMillis();
		translateText = "";
		if (audioText != null) {
			audioText.setText("");
		}
		handler.post(ticker);
		// 识别随录音开始, 由宿主在 onRecordStop 里 stopAudioRecord() 结束
		RecognitionDataMan dataMan = RecognitionDataMan.getDataMan();
		// The listener stays installed after a kept clip, so a result delivered later still lands
		// in translateText. Only a too-short clip removes it.
		dataMan.setResultListener(new RecognitionDataMan.ResultListener() {
			@Override
			public void onResult(String text) {
				translateText = text;
				if (audioText != null) {
					audioText.setText(text);
				}
			}
		});
		dataMan.startAudioRecord(language);
		if (audioRecorderActionListener != null) {
			audioRecorderActionListener.onRecordStart();
		}
	}

	private Runnable ticker = new Runnable() {
		@Override
		public void run() {
			// Whole seconds only: 1999 ms gives 1, so the label and bar move once a second
			// although the ticker runs every 200 ms.
			long seconds = (SystemClock.uptimeMillis() - recordStart) / 1000;
			recordTime.setText(seconds + "\"");
			recordBar.setProgress((int) seconds);
			// Scales the peak amplitude since the last call (0 to 32767) to at most about 48 dp,
			// multiplying before dividing. At 320 dpi, 16384 gives 16384*48*320/160/32768 = 48 px.
			voiceHeight.getLayoutParams().height = recorder.getMaxAmplitude() * 48
					* getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT / 32768;
			voiceHeight.requestLayout();
			// At 60 seconds the ticker stops the recording; otherwise it reposts itself in 200 ms.
			if (seconds >= MAX_RECORD_SECONDS) {
				stopRecord();
			} else {
				handler.postDelayed(this, 200);
			}
		}
	};

	private void stopRecord() {
		// Covers a failed start, and the second stop when both the 60 s ticker and the finger's UP
		// end the same recording.
		if (recorder == null) {
			return;
		}
		handler.removeCallbacks(ticker);
		try {
			// MediaRecorder.stop throws when nothing was captured, for example on release right
			// after start. The error is ignored and the recorder is still released.
			recorder.stop();
		} catch (RuntimeException e) {
		}
		recorder.release();
		recorder = null;
		long length = SystemClock.uptimeMillis() - recordStart;
		voiceHeight.getLayoutParams().height = 0;
		voiceHeight.requestLayout();
		// The host is told before the length check, so it hears of dropped clips too.
		if (audioRecorderActionListener != null) {
			audioRecorderActionListener.onRecordStop();
		}
		// Example: released at 800 ms, the file is deleted, the listener removed, and any earlier
		// kept clip stays as it was.
		if (length < MIN_RECORD_MILLIS) {
			Toast.makeText(getContext(), R.string.publish_record_too_short, Toast.LENGTH_SHORT)
					.show();
			recording.delete();
			RecognitionDataMan.getDataMan().setResultListener(null);
			return;
		}
		audio = recording;
		audioLength = length;
		audioPlayer.setAudio(audio.getAbsolutePath(), true);
		// The label shows whole seconds, so 2500 ms shows 2.
		audioPlayer.setAudioLength(length / 1000);
		voiceResult.setVisibility(VISIBLE);
		if (newVoice != null) {
			newVoice.setVisibility(VISIBLE);
		}
	}

	private void clearAudio() {
		// Only fields and views are reset; the file on disk is left to the close button.
		audio = null;
		audioLength = 0;
		translateText = "";
		if (audioText != null) {
			audioText.setText("");
		}
		voiceResult.setVisibility(GONE);
		if (newVoice != null) {
			newVoice.setVisibility(GONE);
		}
	}

	/** 填入文字 (如 "回复X : "), 光标在末尾 */
	public void setText(String text) {
		editContent.setText(text);
		editContent.setSelection(editContent.length());
	}

	/** 展开发表框并弹出键盘 */
	public void showComment() {
		// The fake line is hidden only when a panel replaces it, so layouts without a panel keep
		// it.
		if (fakeView != null && panel != null) {
			fakeView.setVisibility(GONE);
		}
		if (panel != null) {
			panel.setVisibility(VISIBLE);
		}
		if (editContent != null) {
			editContent.requestFocus();
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(editContent, InputMethodManager.SHOW_IMPLICIT);
		}
		if (replyListener != null) {
			replyListener.onDisplayStatusChanged(VISIBLE);
		}
	}

	/** 收起, 保留已写的内容 */
	public void minimize() {
		hidePostPanel();
	}

	public boolean isPostPanelVisible() {
		if (panel != null) {
			return panel.getVisibility() == VISIBLE;
		}
		// Without a panel, the box counts as expanded while either the photo menu or the record
		// panel shows.
		return isShown(photoMenu) || isShown(voiceRecord);
	}

	private static boolean isShown(View v) {
		return v != null && v.getVisibility() == VISIBLE;
	}

	public void hidePostPanel() {
		// Collapses without clearing the text, image or clip, then tells the host GONE.
		hideKeyboard();
		if (panel != null) {
			panel.setVisibility(GONE);
		}
		if (fakeView != null) {
			fakeView.setVisibility(VISIBLE);
		}
		if (photoMenu != null) {
			photoMenu.setVisibility(GONE);
		}
		voiceRecord.setVisibility(GONE);
		if (replyListener != null) {
			replyListener.onDisplayStatusChanged(GONE);
		}
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Uses this view's window token, so the keyboard closes whichever child has focus.
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
	}

	/** 发表成功后清空: 文字, 图片, 录音, 识别文字 */
	public void clean() {
		if (editContent != null) {
			editContent.setText("");
		}
		// Neither call deletes the image or clip files.
		setImage(null);
		clearAudio();
	}

	/** 附上裁剪好的图片; null 去掉图片 */
	public void setImage(File file) {
		image = file;
		if (newPhoto != null) {
			newPhoto.setVisibility(file == null ? GONE : VISIBLE);
		}
		if (photo != null) {
			if (file != null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decodes at a quarter of the width and height, 1/16 of the pixels, for the
				// preview; image still points at the full file.
				options.inSampleSize = 4;
				photo.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath(), options));
			}
			// photoResult changes only when the layout has the photo view.
			photoResult.setVisibility(file == null ? GONE : VISIBLE);
		}
	}

	public File getImage() {
		return image;
	}

	public File getAudio() {
		return audio;
	}

	/** 录音时长, 毫秒 */
	public long getAudioLength() {
		return audioLength;
	}

	public String getComment() {
		return editContent == null ? "" : editContent.getText().toString();
	}

	/** 录音识别出的文字, 没有时为 "" */
	public String getTranslateText() {
		return translateText;
	}

	/** 录音面板, 跟读框展开时直接显示 */
	protected View getRecordPanel() {
		return voiceRecord;
	}
}
