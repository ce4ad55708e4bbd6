/*
 * Builds the rows of the favorites list, each with an article view on the left and a fixed-width
 * panel on the right that deletes it. Rows come from the caller's list, held without copying, so
 * the activity's refills and this adapter's deletions act on the same data. getView inflates a row
 * and caches a ViewHolder only for a new row, then rebinds texts, image, click listener and widths
 * on every call. A right-panel click removes the row, redraws the list and reports the position to
 * the one registered listener.
 */
package com.tormevex.etool.read;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormevex.etool.EToolApplication;
import com.tormevex.etool.R;
import com.tormevex.etool.util.ImageManager;
import com.tormevex.etool.util.TimeUtil;
import com.tormevex.etool.view.SwipeListView;

import java.util.List;
import java.util.WeakHashMap;

public class ReadFavorListAdapter extends ArrayAdapter<ReadActicle> {
    private WeakHashMap<View, ReadActicle> tempNewsMap = new WeakHashMap<View, ReadActicle>();

    private List<ReadActicle> items;

    private onRightItemClickListener mListener = null;

    /**
     * Width of the right panel, read once from the list view when the adapter is built, so the
     * list view must know it before then.
     */
    private int rightWidth;

    /**
     * Called for a click on a row's right panel; position is the index the row had before it was
     * removed.
     */
    public interface onRightItemClickListener {
        void onRightItemClick(View v, int position);
    }

    public ReadFavorListAdapter(Context context, List<ReadActicle> items, SwipeListView mListView) {
        // Resource 0 because rows are inflated in createView. ArrayAdapter's own storage is
        // bypassed, since getCount and getItem read items.
        super(context, 0);
        this.items = items;
        rightWidth = mListView.getRightViewWidth();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ReadActicle getItem(int position) {
        // Returns null outside 0..size-1 instead of throwing.
        return (position < 0 || position >= getCount()) ? null : items.get(position);
    }

    public View createView(int position, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View convertView = null;
        convertView = layoutInflater.inflate(R.layout.read_favor_item_row, parent, false);

        return convertView;
    }



    @Override
    public int getItemViewType(int position) {
        // -1 is AdapterView.ITEM_VIEW_TYPE_IGNORE, so such views are not recycled. Every real row
        // is type 1, which is valid because getViewTypeCount returns 2.
        if (position < 0 || position >= getCount()) {
            return -1;
        } else {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ReadActicle news = getItem(position);

        // A recycled convertView already carries its holder in the tag, so views are looked up
        // only once per row object.
        if (convertView == null) {
            convertView = createView(position, parent);


            final ViewHolder holder = new ViewHolder();


            if (convertView != null) {
                holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
                holder.title = (TextView) convertView.findViewById(R.id.title);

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

                holder.item_left = (RelativeLayout) convertView.findViewById(R.id.item_left);
                holder.item_right = (RelativeLayout) convertView.findViewById(R.id.item_right);

                convertView.setTag(holder);
            }
        }


        if (convertView != null) {
            final ViewHolder holder = (ViewHolder) convertView.getTag();

            if (holder.subtitle != null) {
                holder.subtitle.setText(news.getSubtitle());
            }

            if (holder.title != null)
                holder.title.setText(news.getTitle());

            if (holder.dateText != null) {
                holder.dateText.setText(TimeUtil.getDateMD(news.getCreateTime()));
            }

            if (holder.category != null)
                holder.category.setText(news.getChannelLabel());


            // An empty URL clears the image the recycled row showed; the loader fetches nothing.
            if (holder.mainimage != null) {
                ImageManager.bindCircleImage(holder.mainimage, news.getImgUrl(), 20);
            }


            // The listener is set on every bind rather than at creation, so a recycled row
            // captures the position it now shows. Removing from items before notifyDataSetChanged
            // makes the row vanish at once, and the listener then gets the old index. For example,
            // deleting row 2 of 5 leaves 4 rows and reports 2.
            holder.item_right.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    items.remove(position);
                    notifyDataSetChanged();

                    if(mListener != null)
                        mListener.onRightItemClick(view, position);

                }
            });


            // Reapplied on each bind: the left part fills the row and the right panel gets
            // rightWidth, so every row's right panel has the width the list view reported.
            LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
            holder.item_left.setLayoutParams(leftParams);
            LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(rightWidth, LinearLayout.LayoutParams.FILL_PARENT);
            holder.item_right.setLayoutParams(rightParams);

        }

        return convertView;
    }

    /**
     * Caches a row's child views so rebinding skips findViewById.
     */
    class ViewHolder {
        View topSeparator;

        TextView subtitle;
        TextView title;
        ImageView readedIcon;
        ImageView mainimage;
        TextView dateText;
        TextView numText;
        TextView downloadProgress;
        TextView category;
        RelativeLayout item_right;
        RelativeLayout item_left;

    }

    /**
     * Holds a single listener: a new call replaces the old one, and null is allowed because the
     * click handler checks for it.
     */
    public void setOnRightItemClickListener(onRightItemClickListener listener) {
        mListener = listener;
    }
}
