/*
 * Shows downloaded listen articles in a swipeable list. Each row has a left content part and a
 * right delete part whose width comes from the list view. getView fills each row from its article
 * and records rows whose mp3 file is not on disk yet in a weak map. refreshProgress then walks
 * those rows and shows or hides their progress text using DownloadMgr. Tapping a row's right part
 * removes the article from the list, from ListenDataMan and from disk, and then tells the optional
 * listener.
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
import java.util.WeakHashMap;

/**
 * Rows with a null menu id are header rows and the rest are download rows, so the adapter reports
 * two view types.
 */
public class ListenFileDownloadListAdapter extends ArrayAdapter<ListenActicle> {

    /**
     * The caller's list is kept by reference, so addAll and row deletion change that same list.
     */
    private List<ListenActicle> items;
    /**
     * Read once from the SwipeListView at construction and applied to every row's right part.
     */
    private int rightWidth;
    /**
     * Holds only rows whose mp3 file did not exist when last bound, so refreshProgress can update them.
     * Weak keys let discarded row views drop out without explicit removal.
     */
    private WeakHashMap<View, ListenActicle> tempNewsMap = new WeakHashMap<>();

    public ListenFileDownloadListAdapter(Context context, List<ListenActicle> items, SwipeListView mListView){
        // Resource id 0 is passed because getView inflates its own layouts, and getCount/getItem
        // read items rather than the ArrayAdapter's own storage.
        super(context, 0);
        this.items = items;
        rightWidth = mListView.getRightViewWidth();
    }

    public int getCount(){
        return items.size();
    }

    /**
     * Out-of-range positions give null, for example -1 or getCount().
     */
    public ListenActicle getItem(int position){
        return position >= 0 && position < getCount() ? items.get(position) : null;
    }

    /**
     * Replaces rather than appends: with 3 items, addAll of a 2-item list leaves 2.
     */
    public void addAll(List<ListenActicle> lms){
        items.clear();
        items.addAll(lms);
        this.notifyDataSetChanged();
    }

    /**
     * A null menu id selects the header layout and anything else selects the download row layout.
     */
    public View createView(int position, ViewGroup parent) {
        ListenActicle lm = items.get(position);
        View convertView = null;
        if (lm.getMenuId() == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            convertView = layoutInflater.inflate(R.layout.listen_head_text_row, parent, false);
        } else {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            convertView = layoutInflater.inflate(R.layout.listen_file_download_row, parent, false);
        }
        return convertView;
    }

    /**
     * Returns 0 for header rows, 1 for download rows and -1 out of range. ListView hands getView a
     * recycled view of the same type, so a holder's fields always match the layout that created
     * it.
     */
    public int getItemViewType(int position) {
        int p = -1;
        if (position >= 0 && position < getCount()) {
            ListenActicle lm = items.get(position);
            p = 1;
            if (lm.getMenuId() == null) {
                p = 0;
            }
        }

        return p;
    }

    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent){
        final ListenActicle news = getItem(position);
        if (convertView == null){
            convertView = createView(position, parent);

            // The holder is built once per inflated view and stored as its tag, so later bindings
            // of a reused view skip the lookups.
            ViewHolder holder = new ViewHolder();

            if (convertView != null) {
                holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
                holder.title = (TextView) convertView.findViewById(R.id.title);

                // The typeface is set only at creation because it stays on the view when the view
                // is reused.
                Typeface typeFace = EToolApplication.getTypeFace();
                if (typeFace != null) {
                    if (holder.subtitle != null)
                        holder.subtitle.setTypeface(typeFace, Typeface.NORMAL);
                    holder.title.setTypeface(typeFace, Typeface.NORMAL);
                }

                holder.numText = (TextView) convertView.findViewById(R.id.numText);
                holder.mainimage = (ImageView) convertView.findViewById(R.id.mainimage);
                holder.category = (TextView) convertView.findViewById(R.id.category);
                holder.dateText = (TextView) convertView.findViewById(R.id.dateText);
                holder.numText = (TextView) convertView.findViewById(R.id.numText);
                holder.downloadProgress = (TextView) convertView.findViewById(R.id.downloadProgress);
                holder.diskInfo = (TextView) convertView.findViewById(R.id.diskInfo);

                // Binding below uses item_left, item_right and downloadProgress without null
                // checks, so every layout that createView inflates must provide them.
                holder.item_left = (RelativeLayout) convertView.findViewById(R.id.item_left);
                holder.item_right = (RelativeLayout) convertView.findViewById(R.id.item_right);

                convertView.setTag(holder);
            }

        }

        if (convertView != null) {

            ViewHolder holder = (ViewHolder) convertView.getTag();

            if (holder.subtitle != null)
                holder.subtitle.setText(TimeUtil.getTimestr(news.getMp3TimeComsume()));
            if (holder.title != null)
                holder.title.setText(news.getTitle());
            if (holder.category != null) {
                holder.category.setText(news.getTypeName());
            }
            if (holder.dateText != null)
                holder.dateText.setText(TimeUtil.getDateMD(news.getCreateTime()));
            if (holder.numText != null)
                holder.numText.setText("" + news.getDownloadCount());

            // When the image URL is empty, the image view is left as it was.
            if (holder.mainimage != null) {
                if (!TextUtils.isEmpty(news.getImgUrl())) {
                    ImageManager.bindCircleImage(holder.mainimage, news.getImgUrl(), 20);
                }
            }

            if(holder.diskInfo != null){
                // The disk size text is written only when ListenDataMan returns a non-empty
                // string.
                String diskInfo = ListenDataMan.getListenDataMan().getDownloadListenDiskSizeStr(news);
                if(!TextUtils.isEmpty(diskInfo)){
                    holder.diskInfo.setText(diskInfo);
                }

            }

            // The listener is set again on every bind so that it captures this row's current
            // position and article.
            holder.item_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The row leaves the list and the view is refreshed first, then the article is
                    // dropped from ListenDataMan and its mp3 file is deleted. The listener gets
                    // the same captured position last.
                    ListenFileDownloadListAdapter.this.items.remove(position);
                    ListenFileDownloadListAdapter.this.notifyDataSetChanged();

                    ListenDataMan.getListenDataMan().removeDownloadListen(news);

                    FileDownload.removeLisstenFile(news.getMp3path());

                    if (mListener != null) {
                        mListener.onRightItemClick(v, position);
                    }
                }
            });

            // The left part fills the row width, and the right part gets the fixed rightWidth
            // beside it, ready to be revealed by swiping.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            holder.item_left.setLayoutParams(lp);
            lp = new LinearLayout.LayoutParams(this.rightWidth,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            holder.item_right.setLayoutParams(lp);

            // Track rows whose file is not downloaded yet so their progress can be refreshed
            if (!FileDownload.isExistFile(news.getMp3path())){
                tempNewsMap.put(convertView, news);
            } else {
                // a reused row stops showing and tracking the article it showed before
                holder.downloadProgress.setVisibility(View.GONE);
                tempNewsMap.remove(convertView);
            }

        }

        return convertView;
    }

    /**
     * For each tracked row, asks DownloadMgr for the progress of that article's mp3 path. For
     * example, 42 shows the text with 42% and 100 or more hides it. A value of 0 or below leaves
     * visibility as it was.
     */
    public void refreshProgress(){
        for (Iterator<Map.Entry<View, ListenActicle>> it = tempNewsMap.entrySet().iterator(); it.hasNext();){
            Map.Entry<View, ListenActicle> en = it.next();
            ListenActicle news = en.getValue();

            int progress = DownloadMgr.getDownloadMgr().getProgress(news.getMp3path());
            // The key is the row view itself, and its tag is the holder set in getView.
            ViewHolder holder = (ViewHolder) en.getKey().getTag();

            if (progress > 0 && progress < 100){
                holder.downloadProgress.setText("已下载：" + progress+"%");
                holder.downloadProgress.setVisibility(View.VISIBLE);
            }else if(progress >= 100){
                holder.downloadProgress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Caches a row's child views so that binding does not repeat findViewById.
     */
    class ViewHolder {
        TextView subtitle;
        TextView numText;
        TextView title;
        TextView category;
        TextView dateText;
        TextView downloadProgress;
        View topSeparator;
        ImageView readedIcon;
        ImageView mainimage;
        TextView diskInfo;

        RelativeLayout item_left;
        RelativeLayout item_right;
    }


    /**
     * Null until setOnRightItemClickListener is called; the delete click checks for null before
     * calling it.
     */
    private onRightItemClickListener mListener = null;
    public void setOnRightItemClickListener(onRightItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Receives the clicked right view and the position captured when the row was last bound.
     */
    public interface onRightItemClickListener {
        void onRightItemClick(View v, int position);
    }

}
