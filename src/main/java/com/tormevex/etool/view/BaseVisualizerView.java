/*
 * Draws eight bottom-anchored bars in equal slots. setVisualizer registers the view for FFT
 * captures only. Each capture is stored and a redraw is posted. onDraw sizes bar i from the
 * magnitude of FFT bin i+1, with a minimum height of a sixth of the view.
 */
package com.tormevex.etool.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

/**
 * 音轨按钮: 画一排竖条; 接上 Visualizer 后竖条随频谱跳动, 没有数据时画低矮的静止竖条.
 */
public class BaseVisualizerView extends View implements Visualizer.OnDataCaptureListener {

	/**
	 * Each bar gets width/8: at 160 px that is a 20 px slot holding a 10 px bar.
	 */
	private static final int BARS = 8;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private byte[] fft;

	public BaseVisualizerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xFFD8303C);
		setClickable(true);
	}

	public void setVisualizer(Visualizer visualizer) {
		// Captures at half the maximum rate, with waveform capture off and FFT capture on, so only
		// onFftDataCapture receives data.
		visualizer.setDataCaptureListener(this, Visualizer.getMaxCaptureRate() / 2, false, true);
	}

	@Override
	public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
	}

	@Override
	public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
		this.fft = fft;
		// Capture callbacks can arrive off the UI thread, hence postInvalidate rather than
		// invalidate.
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth(), height = getHeight();
		float barWidth = width / (float) BARS;
		for (int i = 0; i < BARS; i++) {
			// A sixth of the height is the floor, so bars stay visible in silence or with no data.
			float h = height / 6f;
			// Needs bytes 2i+2 and 2i+3; a shorter capture leaves the later bars at the floor.
			if (fft != null && fft.length > 2 * i + 3) {
				// The bytes are signed, so each component ranges from -128 to 127. Components 30
				// and 40 give magnitude 50, which at a height of 64 draws a 50 px bar, capped at
				// the full height.
				float magnitude = (float) Math.hypot(fft[2 * i + 2], fft[2 * i + 3]);
				h = Math.max(h, Math.min(height, magnitude * height / 64f));
			}
			// Each bar is inset by a quarter of its slot on both sides.
			canvas.drawRect(i * barWidth + barWidth / 4, height - h, (i + 1) * barWidth - barWidth / 4,
					height, paint);
		}
	}
}
