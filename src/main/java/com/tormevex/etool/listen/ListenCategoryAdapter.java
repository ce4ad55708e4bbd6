/*
 * Adapter for the listening category grid that keeps its own list instead of ArrayAdapter's
 * storage. Each row is either a heading (null category) or a pair of cells built from one item and
 * its right item. Tapping a cell opens the category article screen with that cell's code and
 * title.
 */
package com.tormevex.etool.listen;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.etata.TataForwardHelper;
import com.tormevex.etool.util.ImageManager;

import java.util.List;

/**
 * Listening categories: a title row for each category (null category), then rows of two cells
 * (the item and its right). A cell opens its category's articles.
 */
public class ListenCategoryAdapter<T> extends ArrayAdapter<ListenCategoryItem> {
    private List<ListenCategoryItem> items;

    public ListenCategoryAdapter(Context context, List<ListenCategoryItem> items) {
        // No list is given to ArrayAdapter. Count, item and addAll all use items, so
        // ArrayAdapter's own add or clear would not change what is shown.
        super(context, 0);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ListenCategoryItem getItem(int position) {
        // Positions outside the list give null instead of throwing.
        return position >= 0 && position < getCount() ? items.get(position) : null;
    }

    @Override
    public int getItemViewType(int position) {
        // Heading rows use type 0 and pair rows type 1. With getViewTypeCount returning 2, the
        // list hands a recycled view only to a row of the same type, so getView inflates only when
        // convertView is null.
        return items.get(position).getCategory() == null ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * This replaces the whole contents rather than appending, then redraws.
     */
    public void addAll(List<ListenCategoryItem> lms) {
        items.clear();
        items.addAll(lms);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListenCategoryItem item = getItem(position);
        boolean title = item.getCategory() == null;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    title ? R.layout.listen_head_text_row : R.layout.listen_category_row, parent, false);
        }
        if (title) {
            ((TextView) convertView.findViewById(R.id.title)).setText(item.getTitle());
        } else {
            bindCell(convertView.findViewById(R.id.item_left), item);
            bindCell(convertView.findViewById(R.id.item_right), item.right);
        }
        return convertView;
    }

    private void bindCell(View cell, final ListenCategoryItem item) {
        // A missing right cell is made invisible, not gone, so it still takes its place in the row
        // layout.
        cell.setVisibility(item == null ? View.INVISIBLE : View.VISIBLE);
        if (item == null) {
            return;
        }
        ((TextView) cell.findViewById(R.id.title)).setText(item.getTitle());
        if (!TextUtils.isEmpty(item.getImgUrl())) {
            ImageManager.bindImage((ImageView) cell.findViewById(R.id.mainimage), item.getImgUrl());
        }
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the adapter to be created with an Activity as its context.
                TataForwardHelper.toCategoryActicleActivity((Activity) getContext(), item.getCode(), item.getTitle());
            }
        });
    }
}
