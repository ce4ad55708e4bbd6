/*
 * A reply box for follow-reading, built on PublishReplyView with its own layout. Expanding it also
 * opens the record panel straight away.
 */
package com.tormevex.publish.view;

import android.content.Context;
import android.util.AttributeSet;

import com.tormevex.publish.R;

/**
 * 跟读的语音回复框: 只有录音, 识别出的英文显示在 audioText.
 */
public class PublishFollowReadView extends PublishReplyView {

	public PublishFollowReadView(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.view_publish_replay_followread);
	}

	@Override
	public void showComment() {
		super.showComment();
		getRecordPanel().setVisibility(VISIBLE);
	}
}
