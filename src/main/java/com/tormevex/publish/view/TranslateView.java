/*
 * A PublishReplyView with the translate layout that skips the comment login check and starts
 * speech recognition in Chinese. Tapping languageSelect flips between Chinese and English and
 * shows the icon of the new choice, which the next recording uses.
 */
package com.tormevex.publish.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.tormevex.etool.speech.RecognitionDataMan;
import com.tormevex.publish.R;

/**
 * 翻译输入框: 文字或语音 (中/英识别, languageSelect 切换), 可附图片. 翻译在本机, 不做评论的登录检查.
 */
public class TranslateView extends PublishReplyView {

	public TranslateView(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.view_publish_replay_translate);
		loginGuard = false;
		language = RecognitionDataMan.LANGUAGE_ZH;
		final ImageView languageSelect = (ImageView) findViewById(R.id.languageSelect);
		languageSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap while the language is Chinese selects English; any other value selects
				// Chinese.
				boolean zh = RecognitionDataMan.LANGUAGE_ZH.equals(language);
				language = zh ? RecognitionDataMan.LANGUAGE_EN : RecognitionDataMan.LANGUAGE_ZH;
				languageSelect.setImageResource(zh ? R.drawable.ic_publish_toolbar_en
						: R.drawable.ic_publish_toolbar_zh);
			}
		});
	}
}
