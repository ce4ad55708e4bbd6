/*
 * Carries one VideoActicle, set once in the constructor, for VideoAdRenderer.renderAdView to read
 * through getActicle.
 */
package com.tormevex.etool.video;

/**
 * 交给 VideoAdRenderer 绘制的一条视频.
 */
public class NativeResponse {

	private VideoActicle acticle;

	public NativeResponse(VideoActicle acticle) {
		this.acticle = acticle;
	}

	public VideoActicle getActicle() {
		return acticle;
	}
}
