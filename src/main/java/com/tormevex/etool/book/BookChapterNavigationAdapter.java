/*
 * Renders a book's chapter list as rows that show the chapter name. Each row is coloured by the
 * day/night setting from SystemDataMan and by whether that chapter is marked selected. The adapter
 * keeps its own reference to the list passed in and reads size and items from it rather than from
 * ArrayAdapter's internal storage. Changes to that list therefore appear after the next redraw.
 */
package com.tormevex.etool.book;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.book.data.BookChapter;
import com.tormevex.etool.book.data.SystemDataMan;

import java.util.List;

public class BookChapterNavigationAdapter<T> extends ArrayAdapter<BookChapter> {
    private List<BookChapter> items;

    public BookChapterNavigationAdapter(Context context, List<BookChapter> items) {
        super(context, 0);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BookChapter getItem(int position) {
        // Positions outside 0..size-1 return null instead of throwing.
        return (position >= 0 && position < getCount()) ? items.get(position) : null;
    }

    public View createView(int position, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        return layoutInflater.inflate(R.layout.book_navigation_item, parent, false);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createView(position, parent);
            ViewHolder holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        }

        BookChapter chapter = getItem(position);
        if (convertView != null) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            String name = chapter.getName();
            if (holder.title != null) {
                holder.title.setText(name);
            }

            // A day/night value of 1 picks the first pair of background colours and any other
            // value picks the second; within each pair the selected chapter gets its own colour.
            // The background is set on every bind, so a recycled row never keeps the previous
            // chapter's highlight.
            int day = SystemDataMan.getSystemDataMan().getDayNight();
            // The text colour is the same in both modes.
            holder.title.setTextColor(0xFF666666);
            if (day == 1) {
                if (chapter.isSelected())
                    convertView.setBackgroundColor(0xFF28282a);
                else
                    convertView.setBackgroundColor(0xFF303030);
            } else {
                if (chapter.isSelected())
                    convertView.setBackgroundColor(0xFFFFFFFF);
                else
                    convertView.setBackgroundColor(0xFFF1F1F1);
            }
        }

        return convertView;
    }

    class ViewHolder {
        ImageView mainimage;
        TextView title;
        TextView label1, label2;
        TextView subtitle;
        TextView time;
        TextView source;
        TextView viewTimesText;
    }

}
