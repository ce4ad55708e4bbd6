package com.tormevex.publish.view;

import android.content.Context;

/**
 * 语音识别的接入点. com.tormevex.etool.speech.RecognitionDataMan 通过 PublishReplyView.setRecognizer
 * 安装自己; 录音开始时发表框调用 startRecognize, 识别出的文字经 IRecognizeListener 回到发表框
 * (getTranslateText). 结束由宿主调用 RecognitionDataMan.stopAudioRecord().
 */
public interface IRecognizer {

	/** language: "en-US" 或 "zh-CN" */
	void startRecognize(Context context, String language, IRecognizeListener listener);

	interface IRecognizeListener {
		void onResult(String text);
	}
}
