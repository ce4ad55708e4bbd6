/*
 * A tappable voice bar that shows a length in seconds and plays one path or address through
 * MediaPlayer. The static current and player are shared by all bars, so starting one bar stops
 * whichever was playing, and tapping the playing bar stops it. Preparation is asynchronous:
 * onPrepared starts playback, and completion or an error ends in stop(), which releases the player
 * and resets the icon.
 */
package com.tormevex.publish.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormevex.publish.R;

/**
 * 语音条: 显示时长 N", 点击播放 (网址或本地路径), 再点或播完停止. 同一时间只播放一条.
 */
public class PublishAudioPlayer extends LinearLayout implements View.OnClickListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	/**
	 * Non-null only while some bar is preparing or playing, and player then belongs to that bar.
	 */
	private static PublishAudioPlayer current = null;
	private static MediaPlayer player = null;

	private ImageView audio;
	private TextView timer;
	private String url;

	public PublishAudioPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_publish_audio_player, this, true);
		audio = (ImageView) findViewById(R.id.audio);
		timer = (TextView) findViewById(R.id.timer);
		setOnClickListener(this);
	}

	/** 时长, 单位秒 */
	public void setAudioLength(long seconds) {
		timer.setText(seconds + "\"");
	}

	public void setAudio(String url, boolean show) {
		if (current == this) {
			stop();
		}
		this.url = url;
	}

	@Override
	public void onClick(View v) {
		if (current == this) {
			stop();
			return;
		}
		if (current != null) {
			current.stop();
		}
		if (url == null) {
			return;
		}
		current = this;
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		try {
			// Addresses starting with http get their spaces escaped, so a b.amr becomes a%20b.amr.
			// Local paths go in unchanged.
			player.setDataSource(url.startsWith("http") ? url.replace(" ", "%20") : url);
			player.prepareAsync();
		} catch (Exception e) {
			// current is already this bar here, so stop() releases the player that failed and
			// clears the shared state.
			stop();
			return;
		}
		audio.setImageResource(R.anim.anim_player_voice);
		((AnimationDrawable) audio.getDrawable()).start();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		stop();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		stop();
		// True marks the error as handled, so MediaPlayer does not also call onCompletion.
		return true;
	}

	private void stop() {
		if (current == this) {
			current = null;
			player.release();
			player = null;
		}
		audio.setImageResource(R.drawable.ic_publish_player_voice3);
	}
}
