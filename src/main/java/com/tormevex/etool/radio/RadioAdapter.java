/*
 * Adapts a list of Radio items to a list view, using a header row layout for items with no
 * category and a simple row for the rest. The adapter keeps its own reference to the caller's list
 * and overrides count and item lookup, so the ArrayAdapter's internal storage stays empty. Rows
 * are inflated once and their subviews cached in a ViewHolder tag for reuse.
 */
package com.tormevex.etool.radio;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.util.ImageManager;
import com.tormevex.etool.util.TimeUtil;

import java.util.List;

public class RadioAdapter<T> extends ArrayAdapter<Radio> {
	
	private List<Radio> items;
	
	public RadioAdapter(Context context, List<Radio> items) {
		// No items are passed up; the field below is the only store, and addAll and clear change
		// the caller's list in place.
		super(context, 0);
		this.items = items;
	}
	
	public int getCount() {
		return items.size();
	}
	
	/**
	 * Out-of-range positions give null instead of throwing.
	 */
	public Radio getItem(int position) {
		if (position >= 0 && position < getCount())
			return items.get(position);
		else
			return null;
	}
	
	public View createView(int position, ViewGroup parent) {
		
		View convertView = null;
		Radio news = items.get(position);
		if (news.getCategory() == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(getContext());
			convertView = layoutInflater.inflate(R.layout.radio_head_row, parent, false);
		} else {
			LayoutInflater layoutInflater = LayoutInflater.from(getContext());
			convertView = layoutInflater.inflate(R.layout.radio_file_simple_row, parent, false);
		}
		return convertView;
	}
	
	/**
	 * Returns 0 for header rows and 1 for normal rows, matching the two types declared in
	 * getViewTypeCount so recycled views come back with the right layout; returns -1 for a
	 * position out of range.
	 */
	public int getItemViewType(int position) {
		if (position >= 0 && position < getCount()) {
			Radio news = items.get(position);
			return news.getCategory() == null ? 0 : 1;
		} else
			return -1;
	}
	
	public int getViewTypeCount() {
		return 2;
	}
	
	
	/**
	 * Replaces rather than appends: the old items are cleared first, then the view is told to
	 * redraw.
	 */
	public void addAll(List<Radio> radios) {
		items.clear();
		items.addAll(radios);
		notifyDataSetChanged();
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		Radio news = getItem(position);
		if (convertView == null) {
			convertView = createView(position, parent);
			ViewHolder holder = new ViewHolder();
			if (convertView != null) {
				// A lookup gives null when the inflated layout has no view with that id; each
				// setter below is guarded for that case.
				holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.numText = (TextView) convertView.findViewById(R.id.numText);
				holder.mainimage = (ImageView) convertView.findViewById(R.id.mainimage);
				holder.dateText = (TextView) convertView.findViewById(R.id.dateText);
				convertView.setTag(holder);
			}
		}
		
		if (convertView != null) {
			ViewHolder holder = (ViewHolder) convertView.getTag();
			
			if (holder.title != null) {
				holder.title.setText(news.getName());
			}
			
			if (holder.subtitle != null) {
				holder.subtitle.setText(getViewTimeStr(news.getViewTimes()));
			}
			if (holder.dateText != null) {
				holder.dateText.setText(TimeUtil.getDateMD(news.getCreateTime()));
			}
			
			if (holder.mainimage != null) {
				if (!TextUtils.isEmpty(news.getImgUrl()))
					ImageManager.bindCircleImage(holder.mainimage, news.getImgUrl(), 20);
				
			}
		}
		
		return convertView;
	}
	
	/**
	 * For example, 12 plays give 12次收听.
	 */
	public String getViewTimeStr(int viewTimes) {
		return viewTimes + "次收听";
	}
	
	/**
	 * Unlike addAll, this does not call notifyDataSetChanged, so the list view is not told of the
	 * change here.
	 */
	public void clear() {
		items.clear();
	}
	
	class ViewHolder {
		TextView subtitle;
		TextView title;
		TextView numText;
		ImageView mainimage;
		ImageView readedIcon;
		TextView dateText;
		View topSeparator;
	}
}
