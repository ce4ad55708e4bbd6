/*
 * Supplies rows for the daily reading list, each showing an article's title, subtitle, channel
 * label and a round image. The adapter reads and writes the list it was given, and addAll swaps
 * that list's whole contents before redrawing. getView inflates a row and caches its views in a
 * ViewHolder only for new rows, then rebinds the texts and image on every call.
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

import java.util.List;

public class ReadIndexAdapter extends ArrayAdapter<ReadActicle> {

    private List<ReadActicle> items;

    public ReadIndexAdapter(Context context, List<ReadActicle> items) {
        // Resource 0 since rows are inflated in createView; the count and the items come from the
        // list passed in.
        super(context, 0);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ReadActicle getItem(int position) {
        return (position < 0 || position >= getCount()) ? null : items.get(position);
    }

    /**
     * Replaces rather than appends: 10 rows followed by addAll of 3 leaves 3 rows. Its List
     * parameter makes it an overload of ArrayAdapter.addAll(Collection), and a call with a List
     * argument picks this one.
     */
    public void addAll(List<ReadActicle> lms) {
        items.clear();
        items.addAll(lms);
        notifyDataSetChanged();
    }



    public View createView(int position, ViewGroup parent) {

        ReadActicle news = items.get(position);
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View convertView = null;

        convertView = layoutInflater.inflate(R.layout.read_index_row, parent, false);

        return convertView;
    }



    @Override
    public int getItemViewType(int position) {
        ReadActicle news;
        if (position >= 0 && position < getCount()) {
            news = items.get(position);
            return 1;
        } else {
            return -1;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ReadActicle news = getItem(position);

        // A recycled row already carries its holder in the tag, so only a fresh inflate sets one
        // up.
        if (convertView == null) {
            convertView = createView(position, parent);


            final ViewHolder holder = new ViewHolder();


            if (convertView != null) {
                holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.category = (TextView) convertView.findViewById(R.id.category);

                // These rows use the typeface from getRobotTypeFace, unlike the favorites rows.
                Typeface typeFace = EToolApplication.getRobotTypeFace();

                if (typeFace != null) {
                    if (holder.subtitle != null)
                        holder.subtitle.setTypeface(typeFace, Typeface.NORMAL);
                    holder.title.setTypeface(typeFace, Typeface.NORMAL);
                }


                holder.mainimage = (ImageView) convertView.findViewById(R.id.mainimage);

                convertView.setTag(holder);
            }
        }


        if (convertView != null) {
            final ViewHolder holder = (ViewHolder) convertView.getTag();


            if (holder.title != null)
                holder.title.setText(news.getTitle());


            if (holder.subtitle != null) {
                holder.subtitle.setText(news.getSubtitle());
            }

            if (holder.category != null)
                holder.category.setText(news.getChannelLabel());


            // An empty URL clears the image the recycled row showed; the loader fetches nothing.
            if (holder.mainimage != null) {
                ImageManager.bindCircleImage(holder.mainimage, news.getImgUrl(), 20);
            }

        }

        return convertView;
    }

    class ViewHolder {
        View topSeparator;

        TextView subtitle;
        TextView title;
        ImageView readedIcon;
        ImageView mainimage;
        TextView dateText;
        TextView numText;
        TextView downloadProgress;
        ImageView downloadBtn;

        TextView category;

    }


}
