/*
 * Holds articles in the caller's list and renders two row kinds: type 1 for video articles, built
 * and filled by the VideoAdRenderer, and type 0 inflated from baike_row. The renderer must be set
 * before any video row is shown. Adding rows at either end notifies the list at once.
 */
package com.tormevex.etool.baike;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import android.content.Context;

import com.tormevex.etool.R;
import com.tormevex.etool.book.AbstractListAdapter;
import com.tormevex.etool.util.ImageManager;
import com.tormevex.etool.video.NativeResponse;
import com.tormevex.etool.video.VideoActicle;
import com.tormevex.etool.video.VideoAdRenderer;

import java.util.List;

/**
 * Article rows: video articles go through the video renderer, the others show title, picture and
 * author. A tap on a row opens the article.
 */
public class BaikeIndexAdapter extends AbstractListAdapter<BaikeActicle> {
	/**
	 * Null until setVideoAdRender is called.
	 */
	private VideoAdRenderer videoAdRender;

	public BaikeIndexAdapter(Context context, List<BaikeActicle> items) {
		super(context, items);
	}

	public void setVideoAdRender(VideoAdRenderer videoAdRender) {
		this.videoAdRender = videoAdRender;
	}

	public void addAll(List<BaikeActicle> las) {
		items.addAll(las);
		notifyDataSetChanged();
	}

	public void addAllAtHead(List<BaikeActicle> las) {
		// Prepends in the given order. For example, [c, d] onto [a, b] gives [c, d, a, b].
		items.addAll(0, las);
		notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Must agree with createView, because ListView recycles views only within one type, so a
		// video view is never handed to a text row.
		return getItem(position).isVideoType() ? 1 : 0;
	}

	public View createView(int position, ViewGroup parent) {
		if (getItemViewType(position) == 1) {
			return videoAdRender.createAdView(getContext(), parent);
		}
		return LayoutInflater.from(getContext()).inflate(R.layout.baike_row, parent, false);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Because the two kinds are separate view types, a recycled convertView always matches
			// this article's kind.
			convertView = createView(position, parent);
		}
		BaikeActicle article = getItem(position);
		if (article.isVideoType()) {
			// Passes landpage, picture, title, id and author into the renderer's response type.
			videoAdRender.renderAdView(convertView, new NativeResponse(new VideoActicle(article.getLandpage(),
					article.getImgUrl(), article.getTitle(), article.getId(), article.getUserName())));
		} else {
			((TextView) convertView.findViewById(R.id.title)).setText(article.getTitle());
			((TextView) convertView.findViewById(R.id.userName)).setText(article.getUserName());
			ImageManager.bindImage((ImageView) convertView.findViewById(R.id.mainimage), article.getImgUrl());
		}
		// The screens set no item listener of their own (only a long press), so the list gets one.
		if (parent instanceof AdapterView && ((AdapterView) parent).getOnItemClickListener() == null) {
			((AdapterView) parent).setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> list, View view, int position, long id) {
					// This position counts list headers, so getItemAtPosition, not the adapter's
					// getItem, picks the row. A header yields a non-article and is ignored.
					Object item = list.getItemAtPosition(position);
					if (item instanceof BaikeActicle) {
						BaikeDetailActivity.open(((BaikeActicle) item).getId(), getContext());
					}
				}
			});
		}
		return convertView;
	}
}
