/*
 * Shows the user's footprint history as a timeline list, one row per FootPrint from the list given
 * to the constructor. getView inflates a row only when no recycled row is offered and caches its
 * child views in a LiveRoomViewHolder kept as the view tag. Every call then rebinds the text, the
 * type styling, the image and the play controls. Word rows get a listener that plays a
 * pronunciation through playVoice. updateTimeVisibility compares each row with the one above it,
 * so the date label shows only on the first row of each day.
 */
package com.tormevex.etool.user;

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
import com.tormevex.etool.util.ToastUtils;
import com.tormevex.etool.wordbook.AudioMgr;

import java.util.List;

/**
 * Passes layout 0 to ArrayAdapter and keeps its own list, so getCount, getItem and getView here
 * supply everything the list shows.
 */
public class UserIndexAdapter extends ArrayAdapter<FootPrint> {
	private List<FootPrint> items;

	public UserIndexAdapter(Context context, List<FootPrint> items) {
		super(context, 0);
		this.items = items;
	}

	public View createView(ViewGroup parent, int position) {
		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		return layoutInflater.inflate(R.layout.userindex_row, parent, false);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public FootPrint getItem(int position) {
		// Gives null rather than throwing for a position outside 0..getCount()-1.
		return (position >= 0 && position < getCount()) ? items.get(position)
				: null;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = createView(parent, position);
			LiveRoomViewHolder viewHolder = new LiveRoomViewHolder();
			if (convertView != null) {
				viewHolder.productTitle = (TextView) convertView
						.findViewById(R.id.productText);
				viewHolder.liveImage = (ImageView) convertView
						.findViewById(R.id.liveImage);
				viewHolder.backCity = (TextView) convertView
						.findViewById(R.id.timeline_time_place);
				viewHolder.backDay = (TextView) convertView
						.findViewById(R.id.dateText);
				viewHolder.pTypeIcon = (TextView) convertView
						.findViewById(R.id.timeline_icon);

				viewHolder.pTypePointIcon = (ImageView) convertView
						.findViewById(R.id.timeline_point);
				viewHolder.timelineHLine = (TextView) convertView
						.findViewById(R.id.timelineHLine);
				viewHolder.playIcon = convertView
						.findViewById(R.id.playIcon);
				viewHolder.playText = convertView
						.findViewById(R.id.playText);
				convertView.setTag(viewHolder);
			}
		}

		if (convertView != null) {
			final LiveRoomViewHolder holder = (LiveRoomViewHolder) convertView
					.getTag();

			final FootPrint footPrint = getItem(position);

			String time = TimeUtil.getDayTimeMinute(footPrint.getTime());
			holder.backCity.setText(time + "  " + footPrint.toTitleStr());
			holder.productTitle.setText(footPrint.toDesc());

			holder.backDay.setText(TimeUtil.getDateMD(footPrint.getTime()));

			// Article and radio rows share one green style and have no pronunciation. The play
			// listeners are cleared because a recycled row may still hold the listener of an
			// earlier word row.
			if (footPrint.isActicleType() || footPrint.isRadioType()) {
				holder.pTypeIcon.setText("文");
				holder.pTypeIcon
						.setBackgroundResource(R.drawable.btn_round_green);
				holder.pTypeIcon.setTextColor(0xff33cc66);
				holder.timelineHLine.setBackgroundColor(0xff33cc66);
				holder.playIcon.setVisibility(View.GONE);
				holder.playText.setVisibility(View.GONE);
				holder.playIcon.setOnClickListener(null);
				holder.playText.setOnClickListener(null);

			} else {
				// Every other type is treated as a word: blue style, visible play controls and a
				// new listener bound to this row's title.
				holder.pTypeIcon.setText("词");
				holder.pTypeIcon
						.setBackgroundResource(R.drawable.btn_round_blue);
				holder.pTypeIcon.setTextColor(0xff01a7f1);
				holder.timelineHLine.setBackgroundColor(0xff01a7f1);
				holder.playIcon.setVisibility(View.VISIBLE);
				holder.playText.setVisibility(View.VISIBLE);

				// footPrint is final, so the listener keeps the item bound now; the next rebind of
				// a recycled row replaces it.
				View.OnClickListener listener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playVoice("http://dict.youdao.com/dictvoice?audio="
								+ footPrint.getTitle() + "&type=2");
					}
				};
				holder.playIcon.setOnClickListener(listener);
				holder.playText.setOnClickListener(listener);

			}

			// An empty image URL hides the image, so a recycled row does not keep the previous
			// row's picture.
			if (!TextUtils.isEmpty(footPrint.getImgUrl())) {
				ImageManager.bindImage(holder.liveImage, footPrint.getImgUrl());
				holder.liveImage.setVisibility(View.VISIBLE);
			} else {
				holder.liveImage.setVisibility(View.GONE);
			}

			updateTimeVisibility(holder, footPrint, position);
		}

		return convertView;

	}

	/**
	 * Synchronized on the adapter, so only one call at a time starts playback. Returns before the
	 * toast when the URL is empty or does not start with http. Both AudioMgr callbacks do nothing.
	 */
	public synchronized void playVoice(final String speakUrl) {
		if (TextUtils.isEmpty(speakUrl) || !speakUrl.startsWith("http"))
			return;

		ToastUtils.show("正在发音");

		AudioMgr.startPlayVoice(speakUrl, new AudioMgr.SuccessListener() {
			@Override
			public void success() {
			}

			@Override
			public void playover() {
			}
		});
	}

	public void updateTimeVisibility(LiveRoomViewHolder holder,
			FootPrint item, int position) {
		// The first row always shows its date. A later row hides it when the item above falls on
		// the same day, e.g. items stamped 20:30 and 09:15 of one day give equal getDate strings.
		if (position == 0) {
			holder.backDay.setVisibility(View.VISIBLE);
		} else {
			FootPrint t = getItem(position - 1);
			long lastItemTime = t.getTime();
			long currentItemTime = item.getTime();

			if (isSameDay(currentItemTime, lastItemTime)) { 
				holder.backDay.setVisibility(View.GONE);
			} else {
				holder.backDay.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Two times count as one day when TimeUtil.getDate formats them to the same string.
	 */
	public boolean isSameDay(long currentItemTime, long lastItemTime) {
		String currDay = TimeUtil.getDate(currentItemTime);
		String lastDay = TimeUtil.getDate(lastItemTime);
		return currDay.equals( lastDay);
	}
}
