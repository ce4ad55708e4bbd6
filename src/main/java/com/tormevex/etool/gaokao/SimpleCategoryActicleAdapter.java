/*
 * Renders category article rows in three layouts: a section header for items whose id is -1, an
 * image row for baike items whose target describes a video, and a plain row for the rest. It keeps
 * its own list rather than ArrayAdapter's storage: getCount and getItem read that list, and addAll
 * clears it and copies in the new items. getItemViewType and createView apply the same tests in
 * the same order, so a recycled row has the layout its type promises; getView then fills whichever
 * subviews that layout contains.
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

public class SimpleCategoryActicleAdapter extends ArrayAdapter<TataActicle> {

    /**
     * The list handed to the constructor itself; addAll clears and refills it in place.
     */
    private List<TataActicle> items;
    /**
     * Turns a header row's category key into its display label; filled once in the constructor.
     */
    Map<String, String> categoryLabelMap = new HashMap<String, String>();

    public SimpleCategoryActicleAdapter(Context context, List<TataActicle> items) {
        // Resource 0 and no list go to the superclass: getView inflates rows itself, and the data
        // lives in items.
        super(context, 0);
        this.items = items;

        categoryLabelMap.put("listen", "我的听力");
        categoryLabelMap.put("baike","我的百科");
        categoryLabelMap.put("read", "我的阅读");
        categoryLabelMap.put("radio", "我的电台");
        categoryLabelMap.put("book", "我的图书");
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Returns null instead of throwing for positions outside the list.
     */
    public TataActicle getItem(int position) {
        if (position >= 0 && position < getCount()) {
            return items.get(position);
        }
        return null;
    }

    /**
     * Replaces rather than appends: old rows are cleared before the new ones are copied in.
     */
    public void addAll(List<TataActicle> lms) {
        this.items.clear();
        this.items.addAll(lms);
        notifyDataSetChanged();
    }

    /**
     * Chooses the layout with the same tests as getItemViewType: type 0 is index_category, 1 is
     * index_img_row, 2 is index_row, and the two methods must change together.
     */
    public View createView(int position, ViewGroup parent) {
        TataActicle lm = items.get(position);
        View convertView = null;
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        if (isCategoryLabel(lm)) {
            convertView = layoutInflater.inflate(R.layout.index_category, parent, false);
        } else {
            if (isVideo(lm)) {
                convertView = layoutInflater.inflate(R.layout.index_img_row, parent, false);
            } else {
                convertView = layoutInflater.inflate(R.layout.index_row, parent, false);
            }
        }
        return convertView;
    }


    /**
     * Out-of-range positions get -1, ListView's ITEM_VIEW_TYPE_IGNORE, so such views are not
     * recycled; in range the value is 0, 1 or 2, within the 3 declared by getViewTypeCount.
     */
    public int getItemViewType(int position) {
        int type = -1;
        if (position >= 0 && position < getCount()) {
            TataActicle lm = items.get(position);
            if (isCategoryLabel(lm)) {
                type = 0;
            } else if (isVideo(lm)) {
                type = 1;
            } else {
                type = 2;
            }
        }
        return type;
    }

    /**
     * Only baike items can be videos; the target map is copied into a BaikeActicle by reflection
     * on each call, and any failure there counts as not a video.
     */
    private boolean isVideo(TataActicle news) {
        if (news.isBaike()) {
            try {
                BaikeActicle ba = ReflectionUtil.fillObjectByReflect(BaikeActicle.class, (Map) news.getTarget());
                if (ba.isVideoType())
                    return true;
            } catch (Exception e) {

            }
        }
        return false;
    }

    // Category header rows are marked with id -1
    private boolean isCategoryLabel(TataActicle lm) {
        return (lm.getId() == -1);
    }

    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Unknown keys fall back to the key itself: "read" gets its mapped label, while an unmapped
     * "news" is shown as news.
     */
    private String getCategoryLabel(String key) {
        String label = categoryLabelMap.get(key);
        if (label != null) {
            return label;
        } else {
            return key;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TataActicle news = getItem(position);
        ViewHolder holder = null;
        // A row is inflated only when nothing is recycled; ListView passes back only rows of the
        // same view type, so the tag holds a holder made for this layout.
        if (convertView == null) {
            convertView = createView( position, parent);

            holder = new ViewHolder();
            // Each layout has only some of these ids, so missing ones stay null in the holder and
            // are skipped by the null checks below.
            if (convertView != null) {

                holder.subtitle = (TextView) convertView
                        .findViewById(R.id.subtitle);
                holder.title = (TextView) convertView
                        .findViewById(R.id.title);
                holder.category = (TextView) convertView
                        .findViewById(R.id.category);

                Typeface typeFace = EToolApplication.getTypeFace();
                if (typeFace != null) {
                    if (holder.subtitle != null)
                        holder.subtitle
                                .setTypeface(typeFace, Typeface.NORMAL);
                    holder.title.setTypeface(typeFace, Typeface.NORMAL);
                }
                holder.mainimage = (ImageView) convertView
                        .findViewById(R.id.mainimage);
                holder.desc= (TextView) convertView
                    .findViewById(R.id.desc);
                convertView.setTag(holder);
            }

        }

        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
            if (holder.title != null) {

                // Header rows carry their category key in the title and show its label instead.
                if (isCategoryLabel(news)) {
                    holder.title.setText(getCategoryLabel(news.getTitle()));
                } else {
                    holder.title.setText(news.getTitle());
                }
            }

            if (holder.subtitle != null) {
                // Max lines is set in both branches because a recycled row keeps the previous
                // item's value: one line under a subtitle, two for baike rows, whose subtitle is
                // blanked.
                if (!news.isBaike()) {
                    holder.subtitle.setText(news.getSubtitle());
                    if (holder.title != null)
                        holder.title.setMaxLines(1);
                } else {
                    if (holder.title != null)
                        holder.title.setMaxLines(2);
                    holder.subtitle.setText("");
                }
            }
            if (holder.category != null) {
                holder.category.setText(news.toTypeStr());
            }

            if (holder.mainimage != null && !TextUtils.isEmpty(news.getImgUrl())) {
                ImageManager.bindCircleImage(holder.mainimage, news.getImgUrl(), 20);
            }

            if(holder.desc != null)
            {
                // Shows the item's view-count text in rows whose layout has a desc field.
                holder.desc.setText(news.toViewTimesStr());
            }
        }
        return convertView;
    }

    /**
     * Holds a row's subviews, stored as its tag so recycled rows skip findViewById; only subtitle,
     * title, mainimage, category and desc are looked up in getView.
     */
    class ViewHolder {
        TextView subtitle;
        TextView title;
        ImageView mainimage;
        TextView category;
        TextView numText;
        View topSeparator;
        TextView dateText;
        ImageView downloadBtn;
        ImageView readedIcon;
        TextView downloadProgress;
        TextView desc;
    }
}
