package com.tormevex.etool.speech;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.tormevex.etool.EToolApplication;

import java.util.ArrayList;

/**
 * Speech recognition over the device's android.speech.SpeechRecognizer.
 * The publish views call startAudioRecord(language) when their recorder starts; hosts call
 * stopAudioRecord() when the recording stops; the recognised text then arrives through
 * onResults and is read with getTranslateText() (or pushed to the ResultListener).
 * Call on the main thread.
 */
public class RecognitionDataMan implements RecognitionListener {
	public static final String LANGUAGE_EN = "en";
	public static final String LANGUAGE_ZH = "zh";

	private static RecognitionDataMan dataMan;
	private SpeechRecognizer recognizer;
	private String translateText = "";
	private ResultListener resultListener;

	public interface ResultListener {
		void onResult(String text);
	}

	private RecognitionDataMan() {
	}

	public static synchronized RecognitionDataMan getDataMan() {
		if (dataMan == null) {
			dataMan = new RecognitionDataMan();
		}
		return dataMan;
	}

	public void setResultListener(ResultListener resultListener) {
		this.resultListener = resultListener;
	}

	/** language: LANGUAGE_EN or LANGUAGE_ZH */
	public void startAudioRecord(String language) {
		translateText = "";
		if (recognizer != null) {
			recognizer.destroy();
		}
		recognizer = SpeechRecognizer.createSpeechRecognizer(EToolApplication.getInstance());
		recognizer.setRecognitionListener(this);
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, LANGUAGE_ZH.equals(language) ? "zh-CN" : "en-US");
		intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
		recognizer.startListening(intent);
	}

	public void stopAudioRecord() {
		if (recognizer != null) {
			recognizer.stopListening();
		}
	}

	/** recognised text of the last recording, "" if none */
	public String getTranslateText() {
		return translateText;
	}

	@Override
	public void onResults(Bundle results) {
		ArrayList<String> texts = results == null ? null
				: results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		translateText = texts == null || texts.isEmpty() ? "" : texts.get(0);
		if (resultListener != null) {
			resultListener.onResult(translateText);
		}
	}

	@Override
	public void onError(int error) {
		translateText = "";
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
