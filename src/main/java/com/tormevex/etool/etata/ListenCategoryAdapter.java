/*
 * Shows articles in one row layout, each with its title and a circular image. A row is inflated
 * only when none is recycled, and its two views are cached in a ViewHolder on the row's tag.
 */
package com.tormevex.etool.etata;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.book.AbstractListAdapter;
import com.tormevex.etool.util.ImageManager;

import java.util.List;

public class ListenCategoryAdapter extends AbstractListAdapter<TataActicle> {

    public ListenCategoryAdapter(Context context, List<TataActicle> items) {
        super(context, items);
    }

    public View createView(final int position, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View convertView = layoutInflater.inflate(R.layout.listen_top_category_row, parent, false);
        return convertView;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = createView(position, parent);

            ViewHolder holder = new ViewHolder();
            if(convertView!=null){
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.mainimage = (ImageView) convertView.findViewById(R.id.mainimage);
                convertView.setTag(holder);
            }
        }
        TataActicle acticle = getItem(position);

        if(convertView!=null) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            String title = acticle.getTitle();

            // Upper-cases the first character, so "music" becomes "Music". An empty title makes
            // charAt(0) throw, so each title must have at least one character.
            title = Character.toUpperCase(title.charAt(0)) + title.substring(1);
            holder.title.setText(title);

            // Unlike DailyIndexAdapter, this binds the image even when the URL is empty.
            if (holder.mainimage != null)
                ImageManager.bindCircleImage(holder.mainimage, acticle.getImgUrl(), 20);

        }

        return convertView;
    }

    class ViewHolder {
        TextView title;
        ImageView mainimage;
    }
}
