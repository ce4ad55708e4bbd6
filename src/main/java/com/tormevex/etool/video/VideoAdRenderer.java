/*
 * Inflates the row layout named by its ViewBinder and binds one NativeResponse's video into a row.
 * If a cover id is set, the cover image is loaded into that view. The MediaView, when found,
 * receives the item together with the optional duration view. All layout and view ids come from
 * the binder given at construction.
 */
package com.tormevex.etool.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.etool.util.ImageManager;

/**
 * 按 ViewBinder 生成视频行并绑定一条视频: 封面, 点击播放, 时长.
 */
public class VideoAdRenderer {

	private ViewBinder binder;

	public VideoAdRenderer(ViewBinder binder) {
		this.binder = binder;
	}

	public View createAdView(Context context, ViewGroup parent) {
		// attachToRoot is false, so the parent only supplies layout params and the caller adds the
		// view itself.
		return LayoutInflater.from(context).inflate(binder.layoutId, parent, false);
	}

	/** view 可以是整行, 也可以就是 MediaView 本身; null 时什么也不做 */
	public void renderAdView(View view, NativeResponse response) {
		if (view == null) {
			return;
		}
		VideoActicle acticle = response.getActicle();
		// A MediaView passed in directly is used as is. Otherwise it is looked up by videoId, and
		// when none is found only the cover is bound.
		MediaView mediaView = view instanceof MediaView ? (MediaView) view
				: (MediaView) view.findViewById(binder.videoId);
		// An id of 0, which the builder leaves when the id is never set, means no lookup is done.
		View mainImage = binder.mainImageId == 0 ? null : view.findViewById(binder.mainImageId);
		if (mainImage instanceof ImageView) {
			ImageManager.bindImage((ImageView) mainImage, acticle.getImgUrl());
		}
		// timeId must name a TextView, because the result is cast before use.
		TextView timeView = binder.timeId == 0 ? null : (TextView) view.findViewById(binder.timeId);
		if (mediaView != null) {
			mediaView.setVideo(acticle, timeView);
		}
	}
}
