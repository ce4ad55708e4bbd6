/*
 * Turns a caller-owned list of ReadActicle items into read_item_row rows showing a title, a
 * subtitle, a date built from the creation time and a circular image. It reads the caller's list
 * directly, so whoever owns the list edits it and calls notifyDataSetChanged. Each inflated row
 * has its child views looked up and its typeface set once, kept in a ViewHolder tag. Every getView
 * call then refills the row from the item at that position.
 */
package com.tormevex.etool.read;

import android.content.Context;
import android.graphics.Typeface;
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
import java.util.WeakHashMap;

public class ReadListAdapter extends ArrayAdapter<ReadActicle> {

    /**
     * The same object the caller passes in; getCount and getItem read it instead of the superclass
     * store, which resource 0 and no objects leave empty.
     */
    private List<ReadActicle> items;


    private WeakHashMap<View, ReadActicle> tempNewsMap = new WeakHashMap<View, ReadActicle>();

    public ReadListAdapter(Context context, List<ReadActicle> items) {
        super(context, 0);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ReadActicle getItem(int position) {
        // Out-of-range positions give null, which the activity's click handler checks for.
        return position >= 0 && position < getCount() ? items.get(position) : null;
    }


    public View createView(int position, ViewGroup parent) {

        View convertView = null;
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // Not attached here; the ListView adds the row to the parent.
        convertView = layoutInflater.inflate(R.layout.read_item_row, parent, false);

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= 0 && position < getCount()) {
            // All valid rows are type 1, within the 0..1 range that a getViewTypeCount of 2
            // permits; -1, the platform's ignore value, is returned for positions with no row.
            return 1;
        }

        return -1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReadActicle news = getItem(position);

        if (convertView == null) {
            convertView = createView(position, parent);

            ViewHolder holder = new ViewHolder();

            if (convertView != null) {
                holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                // This adapter uses the application's getTypeFace typeface, not the one the
                // index-list rows use.
                Typeface typeFace = EToolApplication.getTypeFace();
                if (typeFace != null) {
                    if (holder.subtitle != null)
                        holder.subtitle.setTypeface(typeFace, Typeface.NORMAL);
                    holder.title.setTypeface(typeFace, Typeface.NORMAL);
                }

                holder.numText = (TextView) convertView.findViewById(R.id.numText);

                holder.mainimage = (ImageView) convertView.findViewById(R.id.mainimage);
                holder.dateText = (TextView) convertView.findViewById(R.id.dateText);
                holder.numText = (TextView) convertView.findViewById(R.id.numText);
                holder.downloadProgress = (TextView) convertView.findViewById(R.id.downloadProgress);
                holder.category = (TextView) convertView.findViewById(R.id.category);
                if (holder.category != null) {
                    // The category line is hidden when the row is built, so the channel label set
                    // later stays out of sight.
                    holder.category.setVisibility(View.GONE);
                }
                convertView.setTag(holder);
            }
        }

        if (convertView != null) {
            // A recycled row brings back the holder made when it was inflated.
            ViewHolder holder = (ViewHolder) convertView.getTag();

            if (holder.subtitle != null)
                holder.subtitle.setText(news.getSubtitle());

            if (holder.title != null)
                holder.title.setText(news.getTitle());

            if (holder.dateText != null) {
                // TimeUtil.getDateMD formats the item's creation time for the date view.
                holder.dateText.setText(TimeUtil.getDateMD(news.getCreateTime()));
            }

            if (holder.category != null) {
                holder.category.setText(news.getChannelLabel());
            }


            // A null or empty image URL makes no image request; it clears the image the recycled
            // row showed.
            if (holder.mainimage != null) {
                ImageManager.bindCircleImage(holder.mainimage, news.getImgUrl(), 20);
            }
        }

        return convertView;
    }

    /**
     * Holds the child views found once per row; ids missing from read_item_row leave fields null,
     * and the fill step skips the null ones.
     */
    class ViewHolder {
        TextView title;
        TextView subtitle;
        TextView numText;
        ImageView mainimage;
        ImageView readedIcon;

        TextView downloadProgress;
        TextView category;
        TextView dateText;

        View topSeparator;
    }


}
