/*
 * Screen for one radio program: it takes a Radio from the intent, starts the playback service,
 * records the visit, and lets the user pause or resume through RadioMgr. A Timer posts a refresh
 * string on EventBus every second. onEventMainThread then polls RadioMgr on the main thread to
 * update the button, the status text and a rotating cover animation. onCreate registers with
 * EventBus and starts the timer, and onDestroy undoes both. Comment count and target id come from
 * the same Radio, tagged with the source radio.
 */
package com.tormevex.etool.radio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.etool.ForwardHelper;
import com.tormevex.etool.R;
import com.tormevex.etool.comment.CommentDataMan;
import com.tormevex.etool.comment.SuperCommentActivity;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.etata.TataDataMan;
import com.tormevex.etool.listen.ListenMgr;
import com.tormevex.etool.user.FootPrintFactory;
import com.tormevex.etool.user.UserSQLDataMan;
import com.tormevex.etool.util.ImageManager;
import com.tormevex.etool.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

public class RadioBrowserActivity extends SuperCommentActivity {
	private Radio news;
	private TextView playBtn;
	private TextView commentBtn;
	private TextView titleText;
	private TextView descText;
	private TextView playStatus;
	private ImageView playImage;
	private ImageView pauseImage;

	/**
	 * Loaded from play_rotate in onCreate with a linear interpolator so the spin speed stays even.
	 */
	Animation operatingAnim;

	private Timer timer;
	
	@Override
	public void loginBack(View view) {
		finish();
	}

	private void refreshCommentNum() {
		CommentDataMan.getCommentDataMan().listCommentSummary(news.getId(), "radio",
				new HttpModuleHandleListener() {
					@Override
					public void onFail(Object input, String msg) {
					}
					
					@Override
					public void onComplete(Object input, Object datas) {
						String count = (String) datas;
						commentBtn.setText("   " + count);
					}
				});
	}


	/**
	 * Saves the radio as the last one before opening, so openLast can reopen it. An Activity
	 * context starts for a result with the custom transition. Any other context needs
	 * FLAG_ACTIVITY_NEW_TASK, which is set in both cases.
	 */
	public static void open(Radio radio, Context activity) {
		if (radio == null || activity == null) {
			return;
		}

		RadioDataMan.getDataMan().saveLastRadio(radio);
		Intent intent = new Intent(activity, RadioBrowserActivity.class);
		intent.putExtra("la", radio);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (activity instanceof Activity) {
			Activity ac = (Activity) activity;
			ac.startActivityForResult(intent, 0);
			ac.overridePendingTransition(R.anim.listen_activity_open_in_anim, R.anim.listen_activity_open_out_anim);
		} else {
			activity.startActivity(intent);
		}
	}

	/**
	 * Does nothing when no last radio has been saved.
	 */
	public static void openLast(Activity activity) {
		if (activity == null) {
			return;
		}

		Radio radio = RadioDataMan.getDataMan().getLastRadioActicle();
		if (radio != null) {
			Intent intent = new Intent(activity, RadioBrowserActivity.class);
			intent.putExtra("la", radio);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivityForResult(intent, 0);
			activity.overridePendingTransition(R.anim.listen_activity_open_in_anim, R.anim.listen_activity_open_out_anim);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set at once, so the caller receives RESULT_OK however this screen closes.
		setResult(RESULT_OK);
		// Window features must be requested before setContentView. Any failure here is ignored,
		// and the screen then has no progress bar.
		try {
			this.getWindow().requestFeature(Window.FEATURE_PROGRESS);
			this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
		} catch (Exception ex) {
		}

		setContentView(R.layout.radiobrowser);


		commentBtn = (TextView) findViewById(R.id.commentBtn);
		commentBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				ForwardHelper.toCommentActivity(RadioBrowserActivity.this, news.getId(), news.getName(), "radio");
			}
		});

		// Every use below assumes the la extra holds a Radio, as open and openLast put it there.
		news = (Radio) getIntent().getSerializableExtra("la");

		playBtn = (TextView) findViewById(R.id.playBtn);
		titleText = (TextView) findViewById(R.id.title);
		descText = (TextView) findViewById(R.id.desc);
		playStatus = (TextView) findViewById(R.id.playStatus);
		if (!TextUtils.isEmpty(news.getName())) titleText.setText(news.getName());
		if (!TextUtils.isEmpty(news.getRemark())) descText.setText(news.getRemark());
		playImage = (ImageView) findViewById(R.id.playImage);
		playBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pausing releases the player, so the next tap calls play again with the URL
				// rather than resuming.
				if (RadioMgr.isPlaying()) {
					playBtn.setText("播放");
					playStatus.setText("播放已暂停");
					RadioMgr.release();
				} else {
					// While isPreparing is true, a tap only shows a wait message and starts
					// nothing.
					if (RadioMgr.isPreparing()) {
						ToastUtils.show("正在缓存，请等待");
						playStatus.setText("正在缓冲");
					} else {
						playBtn.setText("暂停");
						playStatus.setText("播放正在进行");
						RadioMgr.play(news.getPlayUrl());
					}
				}
			}
		});

		operatingAnim = AnimationUtils.loadAnimation(this, R.anim.play_rotate);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);

		// Registration pairs with unregister in onDestroy. The timer below posts every 1000 ms
		// after a 200 ms delay, and each post reaches onEventMainThread.
		EventBus.getDefault().register(this);

		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				EventBus.getDefault().post("refresh");
			}
		}, 200, 1000);

		// The other listening player is stopped before the radio service starts.
		ListenMgr.stop();
		RadioMgr.startPlayService(this, news);
		RadioDataMan.getDataMan().saveRadio(news);
		UserSQLDataMan
				.getDbDataManager()
				.saveFootPrint(
						FootPrintFactory
								.createRadioFootPrint(news.getId(), "听了一个电台", news.getName(), news.getImgUrl()));
		
		initPubishView("radio");
	}

	/**
	 * These two fields let the animation start or stop only when the play state changes, not on
	 * every one-second tick.
	 */
	private boolean isAnimateSwitch = true;
	private int lastPlayStatus = 0;

	/**
	 * lastPlayStatus holds 1 for playing, 2 for buffering and 3 for paused. Example: the first
	 * tick while playing sees 0, sets the switch, starts the spin and stores 1. The next tick sees
	 * 1, leaves the switch false and does not restart the spin.
	 */
	public void onEventMainThread(String type) {
		if (RadioMgr.isPlaying()) {
			playStatus.setText("播放正在进行");
			playBtn.setVisibility(View.VISIBLE);
			playBtn.setText("暂停");
			if (lastPlayStatus != 1) {
				isAnimateSwitch = true;
			}

			if (operatingAnim != null && isAnimateSwitch) {
				isAnimateSwitch = false;
				playImage.clearAnimation();
				playImage.startAnimation(operatingAnim);
			}
			lastPlayStatus = 1;
		} else if (RadioMgr.isPreparing()) {
			playStatus.setText("正在缓冲");
			isAnimateSwitch = false;
			// The play button is hidden while buffering, so a tap cannot start a second play.
			playBtn.setVisibility(View.GONE);
			lastPlayStatus = 2;
		} else {
			playStatus.setText("播放已暂停");
			playBtn.setText("播放");
			playBtn.setVisibility(View.VISIBLE);
			if (lastPlayStatus != 3) {
				isAnimateSwitch = true;
			}

			if (operatingAnim != null && isAnimateSwitch) {
				isAnimateSwitch = false;
				playImage.clearAnimation();
			}
			lastPlayStatus = 3;
		}
	}

	public void playAnimate() {
		if (operatingAnim != null) {
			playImage.clearAnimation();
			playImage.startAnimation(operatingAnim);
		} else {
			if (operatingAnim != null) {
				playImage.clearAnimation();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The spin stops while the screen is not in front; onResume starts it again.
		if (operatingAnim != null) {
			playImage.clearAnimation();
		}
	}

	private boolean isFirst = true;

	@Override
	protected void onResume() {
		super.onResume();

		if (news != null && !TextUtils.isEmpty(news.getImgUrl())) {
			ImageManager.bindCircleImage(playImage, news.getImgUrl(), 100);
		}

		playAnimate();

		refreshCommentNum();

		// The transfer stat is sent once per instance, and any error from it is ignored.
		if (isFirst) {
			isFirst = false;
			try {
				TataDataMan.getDataMan().transferStat(String.valueOf(news.getId()), "radio");
			} catch (Exception ex) {
			}
		}
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		timer.cancel();

		// Playback is released only when the stored flag is false. With no stored value it
		// defaults to true, and the player is left running.
		boolean isContinue = SuperDataMan.getPref(SuperDataMan.SETTING_PLAY_CLOSE, true);
		if (!isContinue) {
			RadioMgr.release();
		}

		super.onDestroy();
	}

	/**
	 * Static, so one listener is shared by every instance and is called after each of them
	 * finishes.
	 */
	private static RadioFinishListener finishListener;
	@Override
	public void finish() {
		super.finish();
		if (finishListener != null)
			finishListener.finish(this);
	}

	@Override
	public String getTargetId() {
		// This is the same id the comment count lookup uses, paired with the radio source below.
		return String.valueOf(news.getId());
	}

	@Override
	public String getSource() {
		return "radio";
	}

	public static void setFinishListener(RadioFinishListener finishListener) {
		RadioBrowserActivity.finishListener = finishListener;
	}

	public interface RadioFinishListener {
		public void finish(Context activity);
	}
}
