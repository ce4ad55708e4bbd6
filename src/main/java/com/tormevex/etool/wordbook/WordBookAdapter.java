/*
 * Feeds ListView rows from its own List<WordBook> rather than ArrayAdapter's internal storage.
 * getCount, getItem and clear are overridden to use that list, and updateWordBook appends to it.
 * Each row shows the word, its spelling and its meaning.
 */
package com.tormevex.etool.wordbook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import com.tormevex.etool.R;

/**
 * Rows of words: the word, its spelling and meaning.
 */
public class WordBookAdapter extends ArrayAdapter<WordBook> {
    private List<WordBook> items;

    public WordBookAdapter(Context context, List<WordBook> items) {
        // Keeps the caller's list object itself, not a copy. Resource id 0 is never used because
        // getView inflates its own row layout.
        super(context, 0);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public WordBook getItem(int position) {
        // The range check gives null instead of throwing; with 2 items, positions 0 and 1 map to
        // words, while -1 and 2 give null.
        return position >= 0 && position < getCount() ? items.get(position) : null;
    }

    public void updateWordBook(List<WordBook> wbs) {
        // Appends without clearing: passing the same 3 words twice shows 6 rows, so callers clear
        // first.
        items.addAll(wbs);
        notifyDataSetChanged();
    }

    @Override
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given; all three text fields are rewritten below, so
        // no text from an earlier word remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.wordbook_row, parent, false);
        }
        WordBook wb = getItem(position);
        ((TextView) convertView.findViewById(R.id.word)).setText(wb.getWord());
        ((TextView) convertView.findViewById(R.id.wordSpell)).setText(wb.getSpell());
        ((TextView) convertView.findViewById(R.id.wordMeans)).setText(wb.getMeans());
        return convertView;
    }
}
