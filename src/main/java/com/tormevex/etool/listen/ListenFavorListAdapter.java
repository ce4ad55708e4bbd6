/*
 * Binds favorited articles to two kinds of rows: a text header for items without a menu id, and a
 * download row for the rest. The data lives in its own items list, not in ArrayAdapter's storage.
 * getView fills each row, sizes the swipe panels and records in tempNewsMap each row whose mp3 is
 * not on disk. refreshProgress, called by the activity's timer, walks that map and updates each
 * row's progress text. A click on a row's right panel removes the article, toggles its favorite
 * state in ListenDataMan and then notifies the optional listener.
 */
package com.tormevex.etool.listen;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormevex.etool.EToolApplication;
import com.tormevex.etool.R;
import com.tormevex.etool.util.ImageManager;
import com.tormevex.etool.util.TimeUtil;
import com.tormevex.etool.view.SwipeListView;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class ListenFavorListAdapter extends ArrayAdapter<ListenActicle> {
    private List<ListenActicle> items;
    private int rightWidth;
    /**
     * Maps each row view to the article it shows while that article's file is absent, and
     * refreshProgress reads it.
     */
    private WeakHashMap<View, ListenActicle> tempNewsMap = new WeakHashMap<>();

    public ListenFavorListAdapter(Context context, List<ListenActicle> items, SwipeListView mListView) {
        // Resource id 0 is passed because getView inflates its own layouts, and getCount and
        // getItem read items instead of ArrayAdapter's list.
        super(context, 0);
        this.items = items;
        // Read once here and applied to the right panel of every row in getView.
        rightWidth = mListView.getRightViewWidth();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ListenActicle getItem(int position) {
        // An out-of-range position returns null instead of throwing, and the activity's click
        // handler checks for that.
        return (position >= 0 && position < getCount()) ? items.get(position) : null;
    }

    public void addAll(List<ListenActicle> lms) {
        // Replaces rather than appends: clearing first keeps repeated loads from duplicating rows.
        items.clear();
        items.addAll(lms);
        notifyDataSetChanged();
    }

    public View createView(int position, ViewGroup parent) {
        ListenActicle lm = items.get(position);
        View convertView;
        if (lm.getMenuId() == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            convertView = layoutInflater.inflate(R.layout.listen_head_text_row, parent, false);
        } else {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            convertView = layoutInflater.inflate(R.layout.listen_file_download_row, parent, false);
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= 0 && position < getCount()) {
            ListenActicle lm = items.get(position);
            // A null menu id means a header row (type 0), anything else a download row (type 1).
            // With getViewTypeCount at 2, the list recycles each kind separately, so a convertView
            // matches its position's layout. Out-of-range positions give -1.
            return lm.getMenuId() == null ? 0 : 1;
        }
        return -1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ListenActicle news = getItem(position);

        // Holder lookups run only for new views; a recycled view already carries its holder in its
        // tag.
        if (convertView == null) {
            convertView = createView(position, parent);
            ViewHolder holder = new ViewHolder();
            if (convertView != null) {
                holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
                holder.title = (TextView) convertView.findViewById(R.id.title);

                Typeface typeFace = EToolApplication.getTypeFace();
                if (typeFace != null) {
                    // The header layout may lack subtitle, hence the check. title is used
                    // unchecked, so both layouts must contain it.
                    if (holder.subtitle != null)
                        holder.subtitle.setTypeface(typeFace, Typeface.NORMAL);
                    holder.title.setTypeface(typeFace, Typeface.NORMAL);
                }
                holder.numText = (TextView) convertView.findViewById(R.id.numText);
                holder.mainimage = (ImageView) convertView.findViewById(R.id.mainimage);
                holder.dateText = (TextView) convertView.findViewById(R.id.dateText);
                holder.numText = (TextView) convertView.findViewById(R.id.numText);
                holder.downloadProgress = (TextView) convertView.findViewById(R.id.downloadProgress);
                holder.category = (TextView) convertView.findViewById(R.id.category);
                holder.item_left = (RelativeLayout) convertView.findViewById(R.id.item_left);
                holder.item_right = (RelativeLayout) convertView.findViewById(R.id.item_right);
                convertView.setTag(holder);
            }
        }
        if (convertView != null) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder.subtitle != null) {
                // Each field is set only when the row layout contains it, so one binding path
                // serves both header and download rows.
                holder.subtitle.setText(TimeUtil.getTimestr(news.getMp3TimeComsume()));
            }

            if (holder.title != null) {
                holder.title.setText(news.getTitle());
            }

            if (holder.dateText != null) {
                holder.dateText.setText(TimeUtil.getDateMD(news.getCreateTime()));
            }

            if (holder.category != null) {
                holder.category.setText(news.getTypeName());
            }

            if (holder.numText != null) {
                holder.numText.setText(news.getDownloadCount() + "");
            }

            if (holder.mainimage != null && !TextUtils.isEmpty(news.getImgUrl())) {
                ImageManager.bindCircleImage(holder.mainimage, news.getImgUrl(), 20);
            }

            holder.item_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the one captured when this row was last bound, and
                    // notifyDataSetChanged rebinds the rows so the others get fresh positions. The
                    // item leaves the list before toggleFavor, so the row disappears without
                    // waiting for a reload.
                    items.remove(position);
                    notifyDataSetChanged();
                    ListenDataMan.getListenDataMan().toggleFavor(news);
                    if (mListener != null)
                        mListener.onRightItemClick(v, position);
                }
            });

            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            // Unlike the optional fields above, item_left and item_right are used without a null
            // check, so every row layout must contain them. The left part fills the row, and the
            // right panel gets the fixed rightWidth.
            holder.item_left.setLayoutParams(lp1);
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(rightWidth,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            holder.item_right.setLayoutParams(lp2);

            // Only rows whose mp3 file is missing are tracked for progress. The weak keys let
            // discarded row views drop out; a reused row stops showing and tracking the article
            // it showed before.
            if (!FileDownload.isExistFile(news.getMp3path())) {
                tempNewsMap.put(convertView, news);
            } else {
                // Hiding the text here also removes progress left over from an article the
                // recycled row showed before.
                holder.downloadProgress.setVisibility(View.GONE);
                tempNewsMap.remove(convertView);
            }
        }
        return convertView;
    }

    /**
     * For each tracked row, asks DownloadMgr for the progress of its article's mp3 path. Values
     * from 1 to 99 show text such as 已下载：42% for 42, 100 or more hides it, and 0 or below leaves
     * the row as it is. An entry stays in the map after completion until its row is rebound with
     * the file present or its view is collected.
     */
    public void refreshProgress() {
        Set<Map.Entry<View, ListenActicle>> en = tempNewsMap.entrySet();
        Iterator<Map.Entry<View, ListenActicle>> it = en.iterator();
        while (it.hasNext()) {
            Map.Entry<View, ListenActicle> e = it.next();
            ListenActicle news = e.getValue();

            int progress = DownloadMgr.getDownloadMgr().getProgress(news.getMp3path());
            ViewHolder holder = (ViewHolder) e.getKey().getTag();
            if (progress > 0 && progress < 100) {
                holder.downloadProgress.setText("已下载：" + progress + "%");
                holder.downloadProgress.setVisibility(View.VISIBLE);
            } else if (progress >= 100) {
                holder.downloadProgress.setVisibility(View.GONE);
            }
        }
    }

    class ViewHolder {
        TextView title;
        TextView subtitle;
        TextView dateText;
        TextView category;
        TextView numText;
        ImageView mainimage;
        TextView downloadProgress;

        RelativeLayout item_left;
        RelativeLayout item_right;
        View topSeparator;
        ImageView readedIcon;
    }

    /**
     * Optional; while it is null, a right-panel click only removes the item and toggles its
     * favorite state.
     */
    private onRightItemClickListener mListener = null;

    public interface onRightItemClickListener {
        void onRightItemClick(View v, int position);
    }

    public void setOnRightItemClickListener(onRightItemClickListener listener) {
        mListener = listener;
    }
}
