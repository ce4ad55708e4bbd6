/*
 * Shows a list of articles in one row layout, read_indexlist_row, with a title, a subtitle, a text
 * in the category slot and a round image. It keeps its own list in place of ArrayAdapter's
 * storage: addAll replaces that list's contents and notifies the view. getView builds a holder
 * once per inflated row and rebinds it on every call.
 */
package com.tormevex.etool.cet;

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

public class CetPlanAdapter  extends ArrayAdapter<TataActicle> {

    /**
     * The caller's list object; addAll empties and refills it in place.
     */
    private List<TataActicle> items;

    public CetPlanAdapter(Context context, List<TataActicle> items) {
        super(context, 0);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public TataActicle getItem(int position) {
        return position >= 0 && position < getCount() ? items.get(position) : null;
    }

    public void addAll(List<TataActicle> articles) {
        items.clear();
        items.addAll(articles);
        notifyDataSetChanged();
    }

    public View createView(int position, ViewGroup parent) {
        TataActicle acticle = items.get(position);
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View convertView = null;
            convertView = layoutInflater.inflate(R.layout.read_indexlist_row, parent, false);
        return convertView;
    }

    private String readExtraInfo(TataActicle news) {
        // Always empty, so the category text is cleared on each bind.
        return "";
    }

    @Override
    public int getItemViewType(int position) {
        // Every valid position is type 1 and out-of-range positions give -1; although
        // getViewTypeCount reports 2, type 0 is never produced.
        int viewType = -1;
        if (position >= 0 && position < getCount()) {
            TataActicle acticle = items.get(position);
            viewType = 1;
        }
        return viewType;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TataActicle news = getItem(position);
        if (convertView == null) {
            convertView = createView(position, parent);
            ViewHolder holder = new ViewHolder();

            if (convertView != null) {
                holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.category = (TextView) convertView.findViewById(R.id.category);

                // Applies the app's Robot typeface, when available, to the title and subtitle only
                // at inflation; recycled rows keep it.
                Typeface typeFace = EToolApplication.getRobotTypeFace();
                if (typeFace != null) {
                    if (holder.subtitle != null) {
                        holder.subtitle.setTypeface(typeFace, Typeface.NORMAL);
                    }
                    holder.title.setTypeface(typeFace, Typeface.NORMAL);
                }
                holder.mainimage = (ImageView) convertView.findViewById(R.id.mainimage);

                convertView.setTag(holder);
            }
        }

        if (convertView != null) {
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
            // The image is only rebound when the article has a URL; with an empty one the view
            // keeps what it showed before.
            if (holder.mainimage != null && !TextUtils.isEmpty(news.getImgUrl())) {
                ImageManager.bindCircleImage(holder.mainimage, news.getImgUrl(), 20);
            }
        }
        return convertView;
    }

    /**
     * Holds the child views found once per inflated row; ids missing from the layout leave their
     * fields null, hence the checks in getView.
     */
    class ViewHolder {
        TextView category, title, subtitle, dateText, numText;
        ImageView readedIcon, downloadBtn, mainimage;
        TextView downloadProgress;
        View topSeparator;
    }

}
