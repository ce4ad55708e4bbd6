/*
 * Draws every article in one row layout, read_indexlist_row, from a list shared with its caller.
 * getCount, getItem and addAll follow the same pattern as the index adapter: out-of-range
 * positions give null, and addAll clears and refills the backing list before notifying. getView
 * inflates only when no view is recycled, keeps the looked-up views in a ViewHolder stored as the
 * tag, and fills title, subtitle, an empty category and the image.
 */
package com.tormevex.etool.gaokao;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.etool.EToolApplication;
import com.tormevex.etool.R;
import com.tormevex.etool.etata.TataActicle;
import com.tormevex.etool.util.ImageManager;

import java.util.List;

public class GaokaoPlanAdapter extends ArrayAdapter<TataActicle> {
    class ViewHolder {
        TextView title;
        TextView subtitle;
        TextView category;
        ImageView mainimage;
        TextView numText;
        TextView dateText;
        ImageView downloadBtn;
        TextView downloadProgress;
        ImageView readedIcon;
        View topSeparator;
    }

    private List<TataActicle> items;

    public GaokaoPlanAdapter(Context context, List<TataActicle> objects) {
        // No objects go to ArrayAdapter; items holds the data, so getCount and getItem read it
        // directly.
        super(context, 0);
        items = objects;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public TataActicle getItem(int position) {
        if (position < 0 || position >= getCount()) {
            return null;
        }
        return items.get(position);
    }

    public void addAll(List<TataActicle> lms) {
        items.clear();
        items.addAll(lms);
        notifyDataSetChanged();
    }

    public View createView(int position, ViewGroup parent) {
        TataActicle acticle = items.get(position);
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View convertView = layoutInflater.inflate(R.layout.read_indexlist_row, parent, false);
        return convertView;
    }

    private String readExtraInfo(TataActicle news) {
        // Always empty, so the category view is blanked on every bind, including recycled rows.
        return "";
    }

    @Override
    public int getItemViewType(int position) {
        if (position < 0 || position >= getCount()) {
            return -1;
        }
        TataActicle acticle = items.get(position);
        // Each valid position reports type 1, which stays below the count of 2 as ListView
        // requires, so all rows share one recycling pool.
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final TataActicle news = getItem(position);

        if (convertView == null) {
            convertView = createView(position, parent);
            viewHolder = new ViewHolder();
            if (convertView != null) {
                viewHolder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
                viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                viewHolder.category = (TextView) convertView.findViewById(R.id.category);
                {
                    // The application's robot typeface is applied only when one is available; the
                    // subtitle gets it only if the layout has that view.
                    Typeface typeFace = EToolApplication.getRobotTypeFace();
                    if (typeFace != null) {
                        if (viewHolder.subtitle != null)
                            viewHolder.subtitle.setTypeface(typeFace, Typeface.NORMAL);
                        viewHolder.title.setTypeface(typeFace, Typeface.NORMAL);
                    }
                }

                viewHolder.mainimage = (ImageView) convertView.findViewById(R.id.mainimage);
                convertView.setTag(viewHolder);
            }
        }

        if (convertView != null) {
            // A recycled view brings back the holder set as its tag at creation, so findViewById
            // runs once per inflated row.
            viewHolder = (ViewHolder) convertView.getTag();
            if (viewHolder.title != null) {
                viewHolder.title.setText(news.getTitle());
            }

            if (viewHolder.subtitle != null) {
                viewHolder.subtitle.setText(news.getSubtitle());
            }

            if (viewHolder.category != null) {
                viewHolder.category.setText(readExtraInfo(news));
            }

            // With no URL the image view is left as it was.
            if (viewHolder.mainimage != null && !TextUtils.isEmpty(news.getImgUrl())) {
                ImageManager.bindCircleImage(viewHolder.mainimage, news.getImgUrl(), 20);
            }
        }

        return convertView;
    }
}
