package com.tormevex.etool.book;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Base of the list adapters: rows come from the caller's list, held by reference. getItem returns
 * null outside 0..size-1, so callers can pass position-1 under a list header.
 */
public abstract class AbstractListAdapter<T> extends ArrayAdapter<T> {
    protected List<T> items;

    public AbstractListAdapter(Context context, List<T> items) {
        super(context, 0, items);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return (position >= 0 && position < getCount()) ? items.get(position) : null;
    }
}
