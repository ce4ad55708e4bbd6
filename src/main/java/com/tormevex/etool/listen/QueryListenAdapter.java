/*
 * List adapter for keyword search results. It keeps rows in its own items list rather than in
 * ArrayAdapter's internal storage, so getCount, getItem and addAll all work on that list. getView
 * inflates query_listen_row only for a new row and caches the child views in a ViewHolder stored
 * as the view tag. On every call it fills the title, the formatted mp3 duration, the type name
 * and, when a URL exists, a circular image.
 */
package com.tormevex.etool.listen;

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
import com.tormevex.etool.util.ImageManager;
import com.tormevex.etool.util.TimeUtil;

import java.util.List;

public class QueryListenAdapter extends ArrayAdapter<ListenActicle> {

    /**
     * The list passed to the constructor is kept by reference, so addAll also changes the caller's
     * list.
     */
    private List<ListenActicle> items;

    public QueryListenAdapter(final Context context, final List<ListenActicle> items) {
        // Resource id 0 is passed because rows are inflated by createView, not by ArrayAdapter.
        super(context, 0);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ListenActicle getItem(int position) {
        // Out-of-range positions give null: with 3 items, position 3 or -1 returns null.
        return position >= 0 && position < getCount() ? items.get(position) : null;
    }

    /**
     * Replaces the whole contents: the list is cleared before the new articles are added, then the
     * view is refreshed.
     */
    public void addAll(List<ListenActicle> lms) {
        items.clear();
        items.addAll(lms);
        notifyDataSetChanged();
    }

    public View createView(final int position, final ViewGroup parent) {
        final LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        final View convertView = layoutInflater.inflate(R.layout.query_listen_row, parent, false);
        return convertView;
    }

    @Override
    public int getItemViewType(final int position) {
        return position >= 0 && position < getCount() ? 1 : -1;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final ListenActicle news = getItem(position);
        View finalView = convertView;

        // Only a fresh row does the view lookups and typeface setup; a recycled convertView reuses
        // the holder from its tag.
        if (finalView == null) {
            finalView = createView(position, parent);
            final ViewHolder holder = new ViewHolder();
            if (finalView != null) {
                holder.subtitle = (TextView) finalView.findViewById(R.id.subtitle);
                holder.title = (TextView) finalView.findViewById(R.id.title);
                holder.category = (TextView) finalView.findViewById(R.id.category);
                Typeface typeFace = EToolApplication.getTypeFace();
                // The application typeface may be absent; the category text keeps its default font
                // either way.
                if (typeFace !=null){
                    if(holder.subtitle!=null){
                        holder.subtitle.setTypeface(typeFace, Typeface.NORMAL);
                    }
                    holder.title.setTypeface(typeFace, Typeface.NORMAL);
                }
                holder.mainimage = (ImageView) finalView.findViewById(R.id.mainimage);
                finalView.setTag(holder);
            }
        }

        if (finalView != null) {
            final ViewHolder holder = (ViewHolder) finalView.getTag();

            if (holder.title != null) {
                holder.title.setText(news.getTitle());
            }
            if (holder.subtitle != null) {
                holder.subtitle.setText(TimeUtil.getTimestr(news.getMp3TimeComsume()));
            }
            if (holder.category != null) {
                holder.category.setText(news.getTypeName());
            }
            // Binding is skipped when the article has no image URL.
            if (holder.mainimage != null) {
                if(!TextUtils.isEmpty(news.getImgUrl()))
                ImageManager.bindCircleImage(holder.mainimage, news.getImgUrl(), 20);
            }
        }

        return finalView;
    }

    class ViewHolder {
        View topSeparator;
        ImageView mainimage;
        ImageView downloadBtn;
        TextView subtitle;
        TextView title;
        TextView category;
        TextView dateText;
        TextView numText;
        TextView downloadProgress;
        ImageView readedIcon;
    }

}
