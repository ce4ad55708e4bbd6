package com.tormevex.publish.view;

/**
 * 录音: 开始, 结束 (宿主随后停止语音识别), 删除录音.
 */
public interface IAudioRecorderActionListener {

	void onRecordStart();

	void onRecordStop();

	void onAudioDelete();
}
