/*
 * Drives the rows of a list of TataActicle items, where a row is either a section heading, a video
 * encyclopedia entry with an image layout, or a plain article row. getItemViewType, createView and
 * getView all classify an item with the same two checks in the same order, so a recycled view
 * always matches the layout its position needs. The item list is held by reference, so the
 * fragment's list and the adapter's rows are one object; addAll refills it in place.
 */
package com.tormevex.etool.etata;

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
import com.tormevex.etool.baike.BaikeActicle;
import com.tormevex.etool.util.ImageManager;
import com.tormevex.etool.util.ReflectionUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Passes no list to ArrayAdapter, so getCount and getItem are overridden to read the injected list
 * instead of the superclass's empty storage.
 */
public class ListenTopAdapter extends ArrayAdapter<TataActicle> {

    private List<TataActicle> items;
    /**
     * Turns the type key stored in a heading row's title into the heading text; keys not in the
     * map are shown unchanged.
     */
    Map<String, String> categoryLabelMap = new HashMap<String, String>();

    public ListenTopAdapter(Context context, List<TataActicle> items) {
        super(context, 0);
        this.items = items;
        categoryLabelMap.put(TataActicle.TYPE_LISTEN, "我的听力");
        categoryLabelMap.put(TataActicle.TYPE_BAIKE, "我的百科");
        categoryLabelMap.put(TataActicle.TYPE_READ, "我的阅读");
        categoryLabelMap.put(TataActicle.TYPE_RADIO, "我的电台");
        categoryLabelMap.put(TataActicle.TYPE_BOOK, "我的图书");
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public TataActicle getItem(int position) {
        // Out-of-range positions yield null rather than throwing.
        return (position >= 0 && position < getCount()) ? items.get(position) : null;
    }

    /**
     * Clears and refills the shared list instead of replacing it, so callers holding the same list
     * see the new rows; lms must not be null, which the fragment checks before calling.
     */
    public void addAll(List<TataActicle> lms) {
        items.clear();
        items.addAll(lms);
        this.notifyDataSetChanged();
    }

    /**
     * Heading must be tested before video: a heading row is a heading whatever its type. This
     * order mirrors getItemViewType, which is what keeps recycling consistent.
     */
    public View createView(int position, ViewGroup parent) {
        TataActicle lm = items.get(position);
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View convertView = null;
        if (isCategoryLabel(lm)) {
            convertView = layoutInflater.inflate(R.layout.tata_category, parent, false);
        } else if (isVideo(lm)) {
            convertView = layoutInflater.inflate(R.layout.tata_img_row, parent, false);
        } else {
            convertView = layoutInflater.inflate(R.layout.tata_nrow, parent, false);
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // Stays -1 for out-of-range positions; for valid ones the value lies in 0..2, inside the
        // range declared by getViewTypeCount. Example: a baike item whose target converts to a
        // video entry gets 1, a heading with id -1 gets 0.
        int itemType = -1;
        if (position >= 0 && position < getCount()) {
            TataActicle lm = items.get(position);
            if (isCategoryLabel(lm)) {
                itemType = 0;
            } else if (isVideo(lm)) {
                itemType = 1;
            } else {
                itemType = 2;
            }
        }
        return itemType;
    }

    /**
     * The target is expected to be a field map; it is filled into a BaikeActicle by reflection.
     * Any failure during the cast or the fill, such as a target that is not a map, counts as not a
     * video.
     */
    private boolean isVideo(TataActicle news) {
        if (news.isBaike()) {
            try {
                BaikeActicle ba = ReflectionUtil.fillObjectByReflect(BaikeActicle.class,
                        (Map<String, Object>) news.getTarget());
                if (ba.isVideoType()) {
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    private boolean isCategoryLabel(TataActicle lm) {
        // An id of -1 is the marker for a heading row, whose title holds a type key rather than
        // text.
        return lm.getId() == -1;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns for valid positions, or
        // the list may hand back a view of the wrong layout.
        return 3;
    }
    
    private String getCategoryLabel(String key){
        String label = categoryLabelMap.get(key);
        return label != null ? label : key;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TataActicle news = getItem(position);
        // The holder is built only when a view is freshly inflated; recycled views carry their
        // holder in the tag.
        if (convertView == null) {

            convertView = createView(position, parent);
            ViewHolder holder = new ViewHolder();

            if (convertView != null) {
                // The three layouts contain different subsets of these ids, so any holder field
                // may be null and is checked before use below.
                holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.category = (TextView) convertView.findViewById(R.id.category);
                Typeface typeFace = EToolApplication.getTypeFace();
                if (typeFace != null) {
                    if (holder.subtitle != null) {
                        holder.subtitle.setTypeface(typeFace, Typeface.NORMAL);
                    }
                    // Title is styled without a null check, so each layout must contain a title
                    // view whenever the application typeface is set.
                    holder.title.setTypeface(typeFace, Typeface.NORMAL);
                }

                holder.mainimage = (ImageView) convertView.findViewById(R.id.mainimage);
                holder.desc = (TextView) convertView.findViewById(R.id.desc);

                convertView.setTag(holder);
            }
        }

        if (convertView != null) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder.title != null) {
                if (isCategoryLabel(news)) {
                    holder.title.setText(getCategoryLabel(news.getTitle()));
                } else {
                    holder.title.setText(news.getTitle());
                }
            }
            if (holder.subtitle != null) {
                // Both branches set the subtitle and the title's line limit because a recycled
                // view still holds the values from its previous item.
                if (!news.isBaike()) {
                    holder.subtitle.setText(news.getSubtitle());
                    if(holder.title != null){
                        holder.title.setMaxLines(1);
                    }
                } else {
                    if(holder.title != null){
                        holder.title.setMaxLines(2);
                    }
                    holder.subtitle.setText("");
                }
            }

            if (holder.category != null) {
                holder.category.setText(news.toTypeStr());
            }

            // No image request is made for a missing or empty URL.
            if (null != holder.mainimage && !TextUtils.isEmpty(news.getImgUrl())) {
                ImageManager.bindCircleImage(holder.mainimage, news.getImgUrl(), 20);
            }

            if (holder.desc != null) {
                holder.desc.setText(news.toViewTimesStr());
            }
        }
        return convertView;
    }

    /**
     * Caches view lookups per inflated row; fields whose ids are absent from the row's layout stay
     * null.
     */
    class ViewHolder {
        ImageView mainimage;
        TextView title;
        TextView subtitle;
        ImageView downloadBtn;
        ImageView readedIcon;
        TextView category;
        TextView numText;
        TextView dateText;
        TextView downloadProgress;
        TextView desc;
        View topSeparator;
    }
}
