package com.tormevex.etool.speech;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.tormevex.publish.view.IRecognizer;
import com.tormevex.publish.view.PublishReplyView;

import java.util.ArrayList;

/**
 * Speech recognition over the device's android.speech.SpeechRecognizer. getDataMan() installs it as
 * the publish views' recogniser: a view starts a recognition when its recorder starts, the host
 * calls stopAudioRecord() when the recording stops, and the recognised text goes back to the view.
 * Call on the main thread.
 */
public class RecognitionDataMan implements IRecognizer, RecognitionListener {

	private static RecognitionDataMan dataMan;
	private SpeechRecognizer recognizer;
	private IRecognizeListener recognizeListener;

	private RecognitionDataMan() {
	}

	public static synchronized RecognitionDataMan getDataMan() {
		if (dataMan == null) {
			dataMan = new RecognitionDataMan();
		}
		PublishReplyView.setRecognizer(dataMan);
		return dataMan;
	}

	/** language: "en-US" or "zh-CN" */
	@Override
	public void startRecognize(Context context, String language, IRecognizeListener listener) {
		recognizeListener = listener;
		if (recognizer != null) {
			recognizer.destroy();
		}
		recognizer = SpeechRecognizer.createSpeechRecognizer(context.getApplicationContext());
		recognizer.setRecognitionListener(this);
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
		intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
		recognizer.startListening(intent);
	}

	public void stopAudioRecord() {
		if (recognizer != null) {
			recognizer.stopListening();
		}
	}

	@Override
	public void onResults(Bundle results) {
		ArrayList<String> texts = results == null ? null
				: results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		if (recognizeListener != null) {
			recognizeListener.onResult(texts == null || texts.isEmpty() ? "" : texts.get(0));
		}
	}

	@Override
	public void onError(int error) {
	}

	@Override
	public void onReadyForSpeech(Bundle params) {
	}

	@Override
	public void onBeginningOfSpeech() {
	}

	@Override
	public void onRmsChanged(float rmsdB) {
	}

	@Override
	public void onBufferReceived(byte[] buffer) {
	}

	@Override
	public void onEndOfSpeech() {
	}

	@Override
	public void onPartialResults(Bundle partialResults) {
	}

	@Override
	public void onEvent(int eventType, Bundle params) {
	}
}
