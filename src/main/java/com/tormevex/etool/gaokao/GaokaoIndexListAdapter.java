/*
 * Feeds the gaokao home ListView from a list it shares with its caller, drawing three row kinds:
 * section headings (id -1), baike videos and ordinary rows. createView and getItemViewType
 * classify an item with the same checks in the same order, so a recycled view always matches its
 * row's layout. getView then fills whichever holder fields that layout provided. addAll replaces
 * the list's contents and notifies, and getItem returns null outside the range, which the
 * fragment's click handler relies on for header taps.
 */
package com.tormevex.etool.gaokao;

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

public class GaokaoIndexListAdapter extends ArrayAdapter<TataActicle> {
    class ViewHolder {
        TextView title;
        TextView subtitle;
        TextView category;
        ImageView mainimage;
        TextView desc;
        TextView numText;
        TextView dateText;
        ImageView downloadBtn;
        TextView downloadProgress;
        ImageView readedIcon;
        View topSeparator;
    }

    private List<TataActicle> items;
    /**
     * Maps an article type key to the heading text of a section row; getCategoryLabel falls back
     * to the key itself for unlisted keys.
     */
    Map<String, String> categoryLabelMap = new HashMap<String, String>();

    public GaokaoIndexListAdapter(Context context, List<TataActicle> objects) {
        // No objects go to ArrayAdapter; data lives only in items, which is why getCount and
        // getItem are overridden.
        super(context, 0);
        items = objects;
        categoryLabelMap.put("listen", "我的听力");
        categoryLabelMap.put("baike", "我的百科");
        categoryLabelMap.put("read", "我的阅读");
        categoryLabelMap.put("radio", "我的电台");
        categoryLabelMap.put("book", "我的图书");
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public TataActicle getItem(int position) {
        if (position < 0 || position >= getCount()) {
            return null;
        }
        return items.get(position);
    }

    /**
     * Replaces rather than appends: items is emptied, then every element of lms is copied in.
     */
    public void addAll(List<TataActicle> lms) {
        items.clear();
        items.addAll(lms);
        notifyDataSetChanged();
    }

    public View createView(int position, ViewGroup parent) {
        TataActicle lm = items.get(position);
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View convertView;
        if (isCategoryLabel(lm)) {
            convertView = layoutInflater.inflate(R.layout.index_category, parent, false);
        } else if(isVideo(lm)) {
            convertView = layoutInflater.inflate(R.layout.index_img_row, parent, false);
        } else {
            convertView = layoutInflater.inflate(R.layout.index_row, parent, false);
        }
        return convertView;
    }

    /**
     * Codes must stay within 0 to getViewTypeCount()-1 and match createView's choice; -1 is
     * ListView's ignore type, so such a view is not recycled.
     */
    @Override
    public int getItemViewType(int position) {
        if (position < 0 || position >= getCount()) {
            return -1;
        }
        TataActicle lm = items.get(position);
        if(isCategoryLabel(lm)) {
            return 0;
        } else if(isVideo(lm)) {
            return 1;
        }
        return 2;
    }

    /**
     * Only baike items can be videos; the target map is turned into a BaikeActicle by reflection
     * on each call, and any failure counts as not a video.
     */
    private boolean isVideo(TataActicle news) {
        if(news.isBaike()) {
            BaikeActicle ba = null;
            try {
                ba = ReflectionUtil.fillObjectByReflect(BaikeActicle.class, (Map) news.getTarget());
                if(ba.isVideoType()) {
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    private boolean isCategoryLabel(TataActicle lm) {
        // An id of -1 marks a section heading, whose title holds a type key translated by
        // getCategoryLabel.
        return lm.getId() == -1;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    private String getCategoryLabel(String key) {
        String label = categoryLabelMap.get(key);
        return label != null ? label : key;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final TataActicle news = getItem(position);

        // Holder fields are looked up in whichever layout createView inflated; a view the layout
        // lacks leaves its field null, hence the null checks below.
        if (convertView == null) {
            convertView = createView(position, parent);
            viewHolder = new ViewHolder();
            if (convertView != null) {
                viewHolder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
                viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                viewHolder.category = (TextView) convertView.findViewById(R.id.category);
                {
                    Typeface typeFace = EToolApplication.getTypeFace();
                    if (typeFace != null) {
                        if (viewHolder.subtitle != null)
                            viewHolder.subtitle.setTypeface(typeFace, Typeface.NORMAL);
                        viewHolder.title.setTypeface(typeFace, Typeface.NORMAL);
                    }
                }

                viewHolder.mainimage = (ImageView) convertView.findViewById(R.id.mainimage);
                viewHolder.desc = (TextView) convertView.findViewById(R.id.desc);

                convertView.setTag(viewHolder);
            }
        }

        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
            if (viewHolder.title != null) {
                if(isCategoryLabel(news)) {
                    viewHolder.title.setText(getCategoryLabel(news.getTitle()));
                } else {
                    viewHolder.title.setText(news.getTitle());
                }
            }

            if (viewHolder.subtitle != null) {
                // Both branches set max lines and subtitle, so a recycled row keeps nothing from
                // its last item: baike rows get two title lines and an empty subtitle, others one
                // line with the subtitle.
                if(!news.isBaike()) {
                    viewHolder.subtitle.setText(news.getSubtitle());
                    if(viewHolder.title != null)
                    viewHolder.title.setMaxLines(1);
                } else {
                    if(viewHolder.title != null)
                    viewHolder.title.setMaxLines(2);
                    viewHolder.subtitle.setText("");
                }
            }

            if (viewHolder.category != null) {
                viewHolder.category.setText(news.toTypeStr());
            }

            // Images are bound only when the article has a URL.
            if(viewHolder.mainimage != null && !TextUtils.isEmpty(news.getImgUrl())) {
                ImageManager.bindCircleImage(viewHolder.mainimage, news.getImgUrl(), 20);
            }

            if(viewHolder.desc != null) {
                viewHolder.desc.setText(news.toViewTimesStr());
            }
        }

        return convertView;
    }
}
