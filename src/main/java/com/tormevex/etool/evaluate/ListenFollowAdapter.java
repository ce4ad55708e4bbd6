/*
 * Binds ListenActicle entries to rows showing a title, a duration, a date and a circular image. It
 * reads from the list passed to its constructor rather than ArrayAdapter's own storage, so a
 * caller that changes that list must call notifyDataSetChanged, and addAll replaces that list's
 * contents in place. getView inflates a row only when no recycled view is given and caches the
 * row's child views in a ViewHolder tag.
 */
package com.tormevex.etool.evaluate;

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
import com.tormevex.etool.listen.ListenActicle;
import com.tormevex.etool.util.ImageManager;
import com.tormevex.etool.util.TimeUtil;
import com.tormevex.etool.view.SwipeListView;

import java.util.List;
import java.util.WeakHashMap;

public class ListenFollowAdapter extends ArrayAdapter<ListenActicle> {

    public interface onRightItemClickListener {
        void onRightItemClick(View v, int position);
    }

    private List<ListenActicle> items;
    private WeakHashMap<View, ListenActicle> tempNewsMap = new WeakHashMap<View, ListenActicle>();
    /**
     * Width of the right-side view, read once from the SwipeListView at construction.
     */
    private int rightWidth = 0;
    private onRightItemClickListener mListener = null;

    public ListenFollowAdapter(Context context, List<ListenActicle> items, SwipeListView mListView) {
        super(context, 0);
        this.items = items;
        rightWidth = mListView.getRightViewWidth();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public ListenActicle getItem(int position) {
        // Positions outside the list give null instead of throwing.
        return position >= 0 && position < getCount() ? items.get(position) : null;
    }

    /**
     * Because items is the caller's own list, this clears and refills that list before redrawing.
     */
    public void addAll(List<ListenActicle> lms) {
        items.clear();
        items.addAll(lms);
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView title;
        TextView subtitle;
        TextView dateText;
        ImageView mainimage;
        View topSeparator;
    }

    /**
     * Always inflates the same row layout; the item fetched for the position does not change it.
     */
    public View createView(int position, ViewGroup parent) {
        ListenActicle acticle = items.get(position);
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View convertView = layoutInflater.inflate(R.layout.evaluate_listen_follower, parent, false);
        return convertView;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final ListenActicle news = getItem(position);
        // A fresh row gets a ViewHolder whose child views are looked up once; a recycled row
        // already carries one in its tag.
        if (convertView == null) {
            convertView = createView(position, parent);

            ViewHolder holder = new ViewHolder();
            if (convertView != null) {
                holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                Typeface typeFace = EToolApplication.getTypeFace();
                // The app typeface is applied only when one is set; subtitle is null-checked but
                // title is used directly, so the row layout must contain a title view.
                if (typeFace != null) {
                    if (holder.subtitle != null) {
                        holder.subtitle.setTypeface(typeFace, android.graphics.Typeface.NORMAL);
                    }
                    holder.title.setTypeface(typeFace, android.graphics.Typeface.NORMAL);
                }
                holder.mainimage = (ImageView) convertView.findViewById(R.id.mainimage);
                holder.dateText = (TextView) convertView.findViewById(R.id.dateText);
                convertView.setTag(holder);
            }
        }
        if (convertView != null) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            TextView title = holder.title;
            title.setText(news.getTitle());
            // The subtitle shows the MP3 duration formatted by TimeUtil, and dateText shows the
            // creation time through getDateMD.
            holder.subtitle.setText(TimeUtil.getTimestr(news.getMp3TimeComsume()));
            holder.dateText.setText(TimeUtil.getDateMD(news.getCreateTime()));

            // An image is bound only when the view exists and the URL is non-empty; otherwise a
            // recycled row keeps whatever image it had.
            if (holder.mainimage != null && !TextUtils.isEmpty(news.getImgUrl())) {
                ImageManager.bindCircleImage(holder.mainimage, news.getImgUrl(), 100);
            }

        }
        return convertView;
    }

    public void setOnRightItemClickListener(onRightItemClickListener listener) {
        mListener = listener;
    }
}
