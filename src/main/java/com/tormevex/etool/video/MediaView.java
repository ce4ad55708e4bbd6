/*
 * Stacks a hidden VideoView, a centre-cropped cover and a centred play label inside one frame.
 * setVideo binds an item and resets the view to the cover; until it has run, clicks do nothing. A
 * click either pauses a playing video and shows the label again, or hides the cover and label and
 * starts the item's video from its URL. When the player is prepared, its length is written to the
 * optional time view.
 */
package com.tormevex.etool.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.tormevex.etool.util.ImageManager;

/**
 * 视频框: 平时显示封面和"播放", 点击后用 VideoView 播放视频地址; 准备好后把时长 (mm:ss) 写到绑定的时长 TextView.
 */
public class MediaView extends FrameLayout implements View.OnClickListener {

	private ImageView cover;
	private TextView play;
	private VideoView videoView;
	private TextView timeView;
	private VideoActicle acticle;

	public MediaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Added first so it sits beneath the cover and the label in drawing order.
		videoView = new VideoView(context);
		videoView.setVisibility(GONE);
		addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				Gravity.CENTER));
		cover = new ImageView(context);
		cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(cover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		play = new TextView(context);
		play.setText("▶ 播放");
		play.setTextColor(0xFFFFFFFF);
		play.setBackgroundColor(0x80000000);
		// Padding values are raw pixels, not dp.
		play.setPadding(24, 12, 24, 12);
		addView(play, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER));
		// A click anywhere on the frame toggles playback, since none of the children register
		// their own listener.
		setOnClickListener(this);
	}

	/** 绑定视频和 (可为 null 的) 时长 TextView, 回到封面状态 */
	public void setVideo(VideoActicle acticle, TextView timeView) {
		this.acticle = acticle;
		this.timeView = timeView;
		// Stops any playback left from an earlier item when the same view is given a new one.
		videoView.stopPlayback();
		videoView.setVisibility(GONE);
		cover.setVisibility(VISIBLE);
		play.setVisibility(VISIBLE);
		// acticle must not be null here, unlike in onClick, which checks for it.
		ImageManager.bindImage(cover, acticle.getImgUrl());
	}

	@Override
	public void onClick(View v) {
		if (acticle == null || acticle.getVideoUrl() == null) {
			return;
		}
		// A paused video does not count as playing, so the next click falls through and sets the
		// URI again, starting from the beginning rather than resuming.
		if (videoView.isPlaying()) {
			videoView.pause();
			play.setVisibility(VISIBLE);
			return;
		}
		cover.setVisibility(GONE);
		play.setVisibility(GONE);
		videoView.setVisibility(VISIBLE);
		// The listener is replaced on every start, so it writes to whichever time view is bound at
		// that moment.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				if (timeView != null) {
					// The duration is in milliseconds; 125400 gives 125 s, shown as "02:05".
					int seconds = mp.getDuration() / 1000;
					timeView.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
				}
			}
		});
		videoView.setVideoURI(Uri.parse(acticle.getVideoUrl()));
		videoView.start();
	}
}
