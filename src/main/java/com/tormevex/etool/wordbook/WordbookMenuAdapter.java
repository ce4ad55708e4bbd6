/*
 * Adapter for a list of word-book topics, where each row shows the topic's title, a circular image
 * and a download icon. The icon is visible only while the words for the topic's code are not yet
 * cached, and a tap on it asks the hosting WordBookMenuActivity to download them. Rows are
 * recycled through a ViewHolder kept in the view's tag, so every bind resets the image, the icon's
 * visibility and the click listener for the current topic.
 */
package com.tormevex.etool.wordbook;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.cet.CetDataMan;
import com.tormevex.etool.util.ImageManager;

import java.util.List;

public class WordbookMenuAdapter extends ArrayAdapter<WordBookMenu> {

	private List<WordBookMenu> items;

	public WordbookMenuAdapter(Context context, List<WordBookMenu> items) {
		// The superclass gets no list, so its own storage stays empty; the count and the items
		// come only from the items field, and later changes to that list show after
		// notifyDataSetChanged.
		super(context, 0);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public WordBookMenu getItem(int position) {
		// An out-of-range position yields null instead of throwing.
		if (position >= 0 && position < getCount())
			return items.get(position);
		return null;
	}

	@Override
	public int getItemViewType(int position) {
		return 1;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	public View createView(int position, ViewGroup parent) {
		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		View convertView = layoutInflater.inflate(
				R.layout.wordbook_category_row, parent, false);
		return convertView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflation and the findViewById lookups happen only for new rows; a recycled row already
		// carries its holder in the tag.
		if (convertView == null) {
			convertView = createView(position, parent);
			ViewHolder holder = new ViewHolder();
			if (convertView != null) {
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.mainimage = (ImageView) convertView
						.findViewById(R.id.mainimage);
				holder.worddownload = (ImageView) convertView
						.findViewById(R.id.worddownload);
				convertView.setTag(holder);
			}
		}
		// Final so that the click listener created below captures the topic of this bind.
		final WordBookMenu topic = getItem(position);
		if (convertView != null) {
			ViewHolder holder = (ViewHolder) convertView.getTag();
			String title = topic.getTitle();
			holder.title.setText(title);
			if (holder.mainimage != null
					&& !TextUtils.isEmpty(topic.getImgUrl())) {
				ImageManager.bindCircleImage(holder.mainimage,
						topic.getImgUrl(), 0);
			} else if (holder.mainimage != null) {
				// A reused row drops the picture of the topic it showed before.
				holder.mainimage.setImageDrawable(null);
			}
			if (holder.worddownload != null) {
				// Visibility is set both ways because a recycled row may carry the state of
				// another topic.
				if (CetDataMan.getDataMan().isCachedMenuWords(topic.getCode())) {
					holder.worddownload.setVisibility(View.GONE);
				} else {
					holder.worddownload.setVisibility(View.VISIBLE);
				}
				// The listener is replaced on every bind, so a recycled row always downloads its
				// current topic's code.
				holder.worddownload.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The adapter's context must be a WordBookMenuActivity, or this cast
						// throws ClassCastException on the click.
						WordBookMenuActivity bookMenuActi = (WordBookMenuActivity) getContext();
						bookMenuActi.downloadWords(topic.getCode());
					}
				});
			}
		}
		return convertView;
	}

	class ViewHolder {
		TextView title;
		TextView label1;
		TextView label2;
		ImageView mainimage;
		ImageView worddownload;
	}
}
