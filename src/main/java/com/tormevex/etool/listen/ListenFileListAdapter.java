/*
 * Lists a menu's articles with a download button on each row, using the same two view types as the
 * download-list adapter: a null menu id means a header row. getView fills a row from its article
 * and, if the mp3 file is missing, shows the button and records the row in a weak map. Tapping the
 * button calls DownloadUtils.download. refreshProgress reads DownloadMgr progress for each
 * recorded row and switches between progress text and the button.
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
import android.widget.TextView;

import com.tormevex.etool.EToolApplication;
import com.tormevex.etool.R;
import com.tormevex.etool.util.ImageManager;
import com.tormevex.etool.util.TimeUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class ListenFileListAdapter extends ArrayAdapter<ListenActicle> {

    /**
     * The caller's list is kept by reference, so addAll changes that list.
     */
    private List<ListenActicle> items;
    /**
     * Holds only rows whose mp3 file did not exist when last bound. Weak keys let discarded views drop
     * out without explicit removal.
     */
    private WeakHashMap<View, ListenActicle> tempNewsMap = new WeakHashMap<>();

    /**
     * Resource id 0 is passed because getView inflates its own layouts and the counts come from
     * items.
     */
    public ListenFileListAdapter(Context context, List<ListenActicle> items){
        super(context, 0);
        this.items = items;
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
     * Clears first, so the adapter shows exactly the new list.
     */
    public void addAll(List<ListenActicle> lms){
        items.clear();
        items.addAll(lms);
        this.notifyDataSetChanged();
    }

    /**
     * A null menu id selects the header layout, and anything else selects the file row layout.
     */
    public View createView(int position, ViewGroup parent) {
        ListenActicle lm = items.get(position);
        View convertView = null;
        if (lm.getMenuId() == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            convertView = layoutInflater.inflate(R.layout.listen_head_text_row, parent, false);
        } else {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            convertView = layoutInflater.inflate(R.layout.listen_file_row, parent, false);
        }
        return convertView;
    }

    /**
     * Returns 0 for header rows, 1 for file rows and -1 out of range, keeping recycled views
     * matched to their layout.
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
    public View getView(final int position, View convertView, ViewGroup parent){
        final ListenActicle news = getItem(position);
        if (convertView == null){
            convertView = createView(position, parent);

            // One holder per inflated view, stored as the tag and reused on later bindings.
            ViewHolder holder = new ViewHolder();

            if (convertView != null) {
                holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
                holder.title = (TextView) convertView.findViewById(R.id.title);

                // Set once at creation because the typeface stays on the view when it is reused.
                Typeface typeFace = EToolApplication.getTypeFace();
                if (typeFace != null) {
                    if (holder.subtitle != null)
                        holder.subtitle.setTypeface(typeFace, Typeface.NORMAL);
                    holder.title.setTypeface(typeFace, Typeface.NORMAL);
                }
                holder.numText = (TextView) convertView.findViewById(R.id.numText);
                holder.mainimage = (ImageView) convertView.findViewById(R.id.mainimage);
                // The binding below uses downloadBtn and downloadProgress without null checks, so
                // both layouts must contain them.
                holder.downloadBtn = (ImageView) convertView.findViewById(R.id.downloadBtn);
                holder.dateText = (TextView) convertView.findViewById(R.id.dateText);
                holder.numText = (TextView) convertView.findViewById(R.id.numText);
                holder.downloadProgress = (TextView) convertView.findViewById(R.id.downloadProgress);

                convertView.setTag(holder);
            }

        }

        if (convertView != null) {

            ViewHolder holder = (ViewHolder) convertView.getTag();

            if (holder.subtitle != null)
                holder.subtitle.setText(TimeUtil.getTimestr(news.getMp3TimeComsume()));
            if (holder.title != null)
                holder.title.setText(news.getTitle());
            if (holder.dateText != null)
                holder.dateText.setText(TimeUtil.getDateMD(news.getCreateTime()));
            if (holder.numText != null)
                holder.numText.setText("" + news.getDownloadCount());

            // An empty image URL leaves the image view as it was.
            if (holder.mainimage != null) {
                if (!TextUtils.isEmpty(news.getImgUrl())) {
                    ImageManager.bindCircleImage(holder.mainimage, news.getImgUrl(), 20);
                }
            }

            // Set again on each bind so that it downloads the article now shown in this row.
            holder.downloadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DownloadUtils.download(news, getContext());
                }
            });

            // Track rows whose file is not downloaded yet so their progress can be refreshed
            if (FileDownload.isExistFile(news.getMp3path())){
                // The button is hidden once the file exists on disk, and a reused row stops
                // showing and tracking the article it showed before.
                holder.downloadBtn.setVisibility(View.GONE);
                holder.downloadProgress.setVisibility(View.GONE);
                tempNewsMap.remove(convertView);
            } else {
                // A reused row that last showed a downloaded article gets its button back before
                // tracking starts.
                holder.downloadBtn.setVisibility(View.VISIBLE);
                tempNewsMap.put(convertView, news);
            }

        }

        return convertView;
    }

    /**
     * Progress 1 to 99 shows the percentage text and hides the button, and 100 or more hides both.
     * For 0 or below only the text is hidden, and the button keeps the visibility getView set.
     */
    public void refreshProgress(){
        for (Iterator<Map.Entry<View, ListenActicle>> it = tempNewsMap.entrySet().iterator(); it.hasNext();){
            Map.Entry<View, ListenActicle> en = it.next();
            ListenActicle news = en.getValue();

            int progress = DownloadMgr.getDownloadMgr().getProgress(news.getMp3path());
            // The map key is the row view, and its tag is the holder set in getView.
            ViewHolder holder = (ViewHolder) en.getKey().getTag();

            if (progress > 0 && progress < 100){
                holder.downloadProgress.setText("已下载：" + progress+"%");
                holder.downloadProgress.setVisibility(View.VISIBLE);
                holder.downloadBtn.setVisibility(View.GONE);
            }else if(progress >= 100){
                holder.downloadProgress.setVisibility(View.GONE);
                holder.downloadBtn.setVisibility(View.GONE);
            }else {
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
        TextView dateText;
        TextView downloadProgress;
        View topSeparator;
        ImageView readedIcon;
        ImageView mainimage;
        ImageView downloadBtn;
    }

}
