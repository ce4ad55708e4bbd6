/*
 * Feeds a ListView with article rows of three kinds: category headers, video rows and plain rows,
 * each with its own layout. The adapter keeps its own list instead of ArrayAdapter's storage, so
 * getCount, getItem and addAll all work on that list. getItemViewType and createView apply the
 * same tests in the same order, header first and video second, so a recycled view always has the
 * layout its row needs. getView then fills whichever child views that layout holds.
 */
package com.tormevex.etool.cet;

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
import com.tormevex.etool.baike.BaikeActicle;
import com.tormevex.etool.etata.TataActicle;
import com.tormevex.etool.util.ImageManager;
import com.tormevex.etool.util.ReflectionUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CetIndexListAdapter  extends ArrayAdapter<TataActicle> {

    /**
     * The caller's list object: addAll clears and refills this same list, so the list passed to
     * the constructor changes too.
     */
    private List<TataActicle> items;
    /**
     * Turns a header row's title key (listen, baike, read, radio, book) into its display label;
     * unknown keys are shown as they are.
     */
    Map<String,String> categoryLabelMap=new HashMap<String,String>();
    public CetIndexListAdapter(Context context, List<TataActicle> items) {
        super(context, 0);
        this.items = items;
        categoryLabelMap.put("listen","我的听力");
        categoryLabelMap.put("baike","我的百科");
        categoryLabelMap.put("read","我的阅读");
        categoryLabelMap.put("radio","我的电台");
        categoryLabelMap.put("book","我的图书");
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public TataActicle getItem(int position) {
        // Out-of-range positions give null instead of throwing.
        return position >= 0 && position < getCount() ? items.get(position) : null;
    }

    public void addAll(List<TataActicle> articles) {
        items.clear();
        items.addAll(articles);
        notifyDataSetChanged();
    }

    /**
     * Picks the layout with the same tests as getItemViewType, so types 0, 1 and 2 map to
     * index_category, index_img_row and index_row.
     */
    public View createView(int position, ViewGroup parent) {
        TataActicle article = items.get(position);
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View convertView = null;
        if (isCategoryLabel(article)) {
            convertView = layoutInflater.inflate(R.layout.index_category, parent, false);
        } else if (isVideo(article)) {
            convertView = layoutInflater.inflate(R.layout.index_img_row, parent, false);
        } else {
            convertView = layoutInflater.inflate(R.layout.index_row, parent, false);
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // Gives -1 for a position outside the list; otherwise 0 for a header, 1 for a video and 2
        // for a plain row, all below getViewTypeCount.
        int viewType = -1;
        if (position >= 0 && position < getCount()) {
            TataActicle article = items.get(position);
            viewType = isCategoryLabel(article) ? 0 : (isVideo(article) ? 1 : 2);
        }
        return viewType;
    }

    /**
     * A row counts as a video only when it is a baike article whose target map fills a
     * BaikeActicle that reports the video type; any other article, or any exception while filling,
     * gives false.
     */
    private boolean isVideo(TataActicle news) {
        if (news.isBaike()) {
            try {
                BaikeActicle ba = ReflectionUtil.fillObjectByReflect(BaikeActicle.class, (Map) news.getTarget());
                if (ba.isVideoType()) return true;
            } catch (Exception e) {
                // unreadable target: treat as not a video
            }
        }
        return false;
    }

    private boolean isCategoryLabel(TataActicle article) {
        // Header rows are marked by the id -1 rather than by a separate flag.
        return article.getId() == -1l;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the three values getItemViewType returns for valid positions.
        return 3;
    }

    private String getCategoryLabel(String key) {
        String label = categoryLabelMap.get(key);
        if(label != null) {
            return label;
        } else {
            return key;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TataActicle news = getItem(position);

        // Only a freshly inflated view gets its children looked up and its typeface set; a
        // recycled view reuses the holder stored in its tag.
        if (convertView == null) {
            convertView = createView(position, parent);
            ViewHolder holder = new ViewHolder();

            if (convertView != null) {
                holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.category = (TextView) convertView.findViewById(R.id.category);

                Typeface typeFace = EToolApplication.getTypeFace();
                if (typeFace != null) {
                    if (holder.subtitle != null) {
                        holder.subtitle.setTypeface(typeFace, Typeface.NORMAL);
                    }
                    holder.title.setTypeface(typeFace, Typeface.NORMAL);
                }
                holder.mainimage = (ImageView) convertView.findViewById(R.id.mainimage);

                holder.desc = (TextView) convertView.findViewById(R.id.desc);

                convertView.setTag(holder);
            }
        }

        if (convertView != null) {
            ViewHolder holder = (ViewHolder) convertView.getTag();

            // Header titles go through the label map, so a header titled read shows the label
            // mapped to read.
            if (holder.title != null) {
                if(isCategoryLabel(news)) {
                    holder.title.setText(getCategoryLabel(news.getTitle()));
                } else {
                    holder.title.setText(news.getTitle());
                }
            }
            if (holder.subtitle != null) {
                // Both branches set the line count and the subtitle text, because a recycled view
                // keeps whatever the previous row left: non-baike rows get their subtitle and a
                // one-line title, baike rows an empty subtitle and up to two title lines.
                if(!news.isBaike()) {
                    holder.subtitle.setText(news.getSubtitle());
                    if(holder.title != null) {
                        holder.title.setMaxLines(1);
                    }
                } else {
                    if(holder.title != null) {
                        holder.title.setMaxLines(2);
                    }
                    holder.subtitle.setText("");
                }
            }
            if (holder.category != null) {
                holder.category.setText(news.toTypeStr());
            }
            if (holder.mainimage != null && !TextUtils.isEmpty(news.getImgUrl())) {
                ImageManager.bindCircleImage(holder.mainimage, news.getImgUrl(), 20);
            }

            if(holder.desc != null) {
                holder.desc.setText(news.toViewTimesStr());
            }
        }
        return convertView;
    }

    /**
     * Caches the child views of one inflated row; a field whose id is absent from that row's
     * layout stays null, which is why getView checks each before use.
     */
    class ViewHolder {
        TextView category, title, subtitle, dateText, numText,desc;
        ImageView readedIcon, downloadBtn, mainimage;
        TextView downloadProgress;
        View topSeparator;
    }
}
