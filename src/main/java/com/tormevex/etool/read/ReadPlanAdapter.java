/*
 * Builds read_indexlist_row rows for a list of ReadActicle items, each with a title, a subtitle, a
 * line giving difficulty, word count and channel, and a circular image. The caller's list is read
 * and replaced in place instead of ArrayAdapter's internal list. Each inflated row has its child
 * views found and the getRobotTypeFace typeface applied once, cached in a ViewHolder tag. Each
 * getView call then refills the row.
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

public class ReadPlanAdapter extends ArrayAdapter<ReadActicle> {

    /**
     * Held by reference; addAll rewrites this very list, so the caller sees the new contents too.
     */
    private List<ReadActicle> items;

    public ReadPlanAdapter(Context context, List<ReadActicle> items) {
        // Resource 0 with no objects leaves the superclass with an empty store, and the overrides
        // below use items instead.
        super(context, 0);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ReadActicle getItem(int position) {
        // Returns null, not an exception, for positions outside the list.
        return position >= 0 && position < getCount() ? items.get(position) : null;
    }

    public void addAll(List<ReadActicle> lms) {
        // Clearing first makes addAll a full replacement; an empty lms leaves zero rows.
        items.clear();
        items.addAll(lms);

        notifyDataSetChanged();
    }

    public View createView(int position, ViewGroup parent) {
        ReadActicle acticle = items.get(position);

        View convertView = null;
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // Uses the same row layout as the index-list adapter.
        convertView = layoutInflater.inflate(R.layout.read_indexlist_row, parent, false);

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= 0 && position < getCount()) {
            ReadActicle acticle = items.get(position);
            // Type 1 for all rows, inside the two-type range; -1 for invalid positions.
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

        // Lookups and the typeface happen only on a new inflate; recycled rows reuse the tagged
        // holder.
        if (convertView == null) {
            convertView = createView(position, parent);

            ViewHolder holder = new ViewHolder();

            if (convertView != null) {
                holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.category = (TextView) convertView.findViewById(R.id.category);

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
            // Each call rewrites the text and the image, so a recycled row shows only the current
            // item.
            ViewHolder holder = (ViewHolder) convertView.getTag();

            if (holder.title != null) {
                holder.title.setText(news.getTitle());
            }

            if (holder.subtitle != null) {
                holder.subtitle.setText(news.getSubtitle());
            }

            if (holder.category != null) {
                holder.category.setText(readExtraInfo(news));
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
     * Child views are cached once per inflated row; missing ids leave null fields that the fill
     * step skips.
     */
    class ViewHolder {
        TextView title;
        TextView subtitle;
        TextView numText;
        ImageView mainimage;
        ImageView readedIcon;

        ImageView downloadBtn;
        TextView downloadProgress;
        TextView category;
        TextView dateText;

        View topSeparator;
    }

    private String readExtraInfo(ReadActicle news) {
        // For example, level "A2", 420 words and channel "News" produce "难度：A2  |  单词数：420 | 类别：
        // News".
        return "难度：" + news.getLevelStr()
                + "  |  单词数：" + news.getWordNum()
                + " | 类别： " + news.getChannelLabel();
    }

}
