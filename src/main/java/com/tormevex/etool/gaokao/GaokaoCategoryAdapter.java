/*
 * Adapter for a category menu that mixes header rows and item rows. An item whose category is null
 * is a header: getItemViewType returns 0 for it and createView inflates the head layout, while
 * every other item is type 1 and gets the row layout. getView fills the title and image, and for
 * items with a non-empty category it opens that category's article list on click.
 */
package com.tormevex.etool.gaokao;

import android.app.Activity;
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

import java.util.List;

public class GaokaoCategoryAdapter<T> extends ArrayAdapter<GaokaoCategoryItem> {
    /**
     * The same list instance the caller passes in; addAll and clear change it directly.
     */
    private List<GaokaoCategoryItem> items;

    public GaokaoCategoryAdapter(Context context, List<GaokaoCategoryItem> items) {
        super(context, 0);
        this.items = items;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public GaokaoCategoryItem getItem(int position) {
        return position >= 0 && position < getCount() ? items.get(position) : null;
    }

    class ViewHolder {
        TextView title;
        ImageView mainimage;
        View topSeparator;
    }

    public View createView(int position, ViewGroup parent) {
        GaokaoCategoryItem lm = items.get(position);
        View convertView;

        if (lm.getCategory() == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            convertView = layoutInflater.inflate(R.layout.gaokao_category_head__row, parent, false);
        } else {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            convertView = layoutInflater.inflate(R.layout.gaokao_category_row, parent, false);
        }
        return convertView;
    }

    /**
     * Returns 0 for a header, 1 for an item and -1 for a position outside the list.
     * getViewTypeCount reports 2, so the list recycles header and item views separately.
     */
    @Override
    public int getItemViewType(int position) {
        int position1 = position >= 0 && position < getCount() ? 1 : -1;
        if (position1 > 0) {
            GaokaoCategoryItem lm = items.get(position);
            position1 = lm.getCategory() == null ? 0 : 1;
        }
        return position1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public void addAll(List<GaokaoCategoryItem> lms) {
        items.clear();
        items.addAll(lms);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final GaokaoCategoryItem news = getItem(position);
        // A holder field stays null when the inflated layout lacks that view, and the null checks
        // below then skip it.
        if (convertView == null) {
            convertView = createView(position, parent);

            ViewHolder holder = new ViewHolder();
            if (convertView != null) {
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.mainimage = (ImageView) convertView.findViewById(R.id.mainimage);
                convertView.setTag(holder);
            }
        }
        if (convertView != null) {
            ViewHolder holder = (ViewHolder) convertView.getTag();

            if (holder.title != null) {
                holder.title.setText(news.getTitle());
                holder.title.setVisibility(View.VISIBLE);
                // The listener is set on every bind so that a recycled view opens the item it now
                // shows; headers have no category and do nothing on click.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(news.getCategory())) {
                            // The context must be an Activity for this cast to succeed.
                            GaokaoForwardHelper.toSimpleCategoryActicleActivity((Activity) getContext(), news.getCode(), news.getTitle());
                        }
                    }
                });
            }

            if (holder.mainimage != null && !TextUtils.isEmpty(news.getPrefaceImgUrl())) {
                ImageManager.bindCircleImage(holder.mainimage, news.getPrefaceImgUrl(), 0);
            }

        }
        return convertView;
    }

    @Override
    public void clear() {
        // Empties the backing list without calling notifyDataSetChanged.
        items.clear();
    }
}
