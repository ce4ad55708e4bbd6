/*
 * Backs a list of saved follow-reads with the caller's own List rather than ArrayAdapter's
 * internal storage. getCount, getItem, clear and both add methods all work on that shared list.
 * getView fills each row with the sentence, its cnContent and a label derived from its source.
 */
package com.tormevex.etool.readfollow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.util.EToolUtils;
import com.tormevex.etool.video.VideoAdRenderer;

import java.util.List;

/**
 * List adapter for saved follow-reads. It shares the caller's list (the screen reads rows from it
 * by position).
 */
public class FollowReadIndexAdapter extends ArrayAdapter<FollowRead> {

    private List<FollowRead> items;

    /**
     * Kept for the screen's video rows; follow-reads have none.
     */
    private VideoAdRenderer videoAdRender;

    public FollowReadIndexAdapter(Context context, List<FollowRead> items) {
        // No items are given to super, so ArrayAdapter's own storage stays empty and every
        // override must use items.
        super(context, 0);
        this.items = items;
    }

    public void setVideoAdRender(VideoAdRenderer videoAdRender) {
        this.videoAdRender = videoAdRender;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public FollowRead getItem(int position) {
        // A position below 0 or past the end gives null instead of an IndexOutOfBoundsException.
        return (position < 0 || position >= getCount()) ? null : items.get(position);
    }

    @Override
    public void clear() {
        // Empties the shared list without notifyDataSetChanged, so the view only redraws after a
        // later notify or add call.
        items.clear();
    }

    /**
     * Replaces the contents.
     */
    public void addAll(List<FollowRead> reads) {
        items.clear();
        items.addAll(reads);
        // Notifying after the copy makes the list view re-query getCount and getView.
        notifyDataSetChanged();
    }

    public void addAllAtHead(List<FollowRead> reads) {
        // Inserts reads before the current rows and keeps their given order.
        items.addAll(0, reads);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.followread_index_row, parent, false);
        }
        // Reads items directly rather than through getItem, so position must be in range here.
        FollowRead fr = items.get(position);
        ((TextView) convertView.findViewById(R.id.content)).setText(fr.getContent());
        ((TextView) convertView.findViewById(R.id.cnContent)).setText(fr.getCnContent());
        ((TextView) convertView.findViewById(R.id.source)).setText(EToolUtils.getTypeLabel(fr.getSource()));
        return convertView;
    }
}
