/*
 * Shows each chapter as one inflated book_navigation_item row whose title joins the chapter name
 * and its size string. updateTailChapters appends into the caller's list, which the adapter holds
 * by reference.
 */
package com.tormevex.etool.book;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.book.data.BookChapter;

import java.util.List;

/**
 * Chapter rows of the book detail list: the chapter name and its size.
 */
public class BookChapterAdapter extends AbstractListAdapter<BookChapter> {

    public BookChapterAdapter(Context context, List<BookChapter> items) {
        super(context, items);
    }

    public View createView(int position, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        return layoutInflater.inflate(R.layout.book_navigation_item, parent, false);
    }

    /**
     * Appends to the end and always notifies.
     */
    public void updateTailChapters(List<BookChapter> chapters) {
        // A null list adds nothing, but the view is still refreshed.
        if (chapters != null) {
            items.addAll(chapters);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Every row uses one layout, so any recycled view can be reused as-is.
            convertView = createView(position, parent);
        }
        BookChapter chapter = getItem(position);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        // Two spaces separate the name from the size text.
        title.setText(chapter.getName() + "  " + chapter.toBookSizeStr());
        return convertView;
    }
}
