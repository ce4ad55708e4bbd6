/*
 * Backs a list of articles with three row layouts: category label rows, image rows and text rows.
 * The adapter keeps its own item list rather than ArrayAdapter's storage, and overrides getCount,
 * getItem and addAll to use that list. getItemViewType and createView apply the same two tests
 * (label first, then video), so a recycled view always has the layout its position needs. getView
 * inflates a row only when none is recycled, caches its views in a ViewHolder, and then fills
 * whichever of those views the layout has.
 */
package com.tormevex.etool.etata;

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
import com.tormevex.etool.util.ImageManager;
import com.tormevex.etool.util.ReflectionUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DailyIndexAdapter extends ArrayAdapter<TataActicle> {

    /**
     * Turns a label row's category key into its display text; keys not in the map are shown
     * unchanged.
     */
    Map<String, String> categoryLabelMap = new HashMap<String, String>();
    /**
     * This is the caller's list itself, so addAll also changes the list the caller passed in.
     */
    private      List<TataActicle> items;

    public DailyIndexAdapter(Context context, List<TataActicle> items) {
        // No resource and no objects are given to ArrayAdapter, because getView inflates its own
        // layouts and the count comes from items.
        super(context, 0);
        this.items = items;

        categoryLabelMap.put("listen", "我的听力");
        categoryLabelMap.put("baike", "我的百科");
        categoryLabelMap.put("read", "我的阅读");
        categoryLabelMap.put("radio", "我的电台");
        categoryLabelMap.put("book", "我的图书");

    }

    public int getCount() {
        return items.size();
    }

    public TataActicle getItem(int position) {
        // Returns null instead of throwing for a position outside the list.
        if (position < 0 || position >= getCount())
            return null;
        return items.get(position);
    }

    /**
     * Replaces the rows rather than appending them. A List argument picks this overload over
     * ArrayAdapter's addAll(Collection).
     */
    public void addAll(List<TataActicle> lms) {
        items.clear();
        items.addAll(lms);
        notifyDataSetChanged();
    }

    /**
     * The view is inflated with attachToRoot false because the ListView attaches the row itself.
     */
    public View createView(final int position, ViewGroup parent) {
        final TataActicle acticle = items.get(position);

        View convertView;
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        if(isCategoryLabel(acticle)){
            convertView = layoutInflater.inflate(R.layout.index_category, parent, false);
        }else if(isVideo(acticle)){
            convertView = layoutInflater.inflate(R.layout.index_img_row, parent, false);
        }else {
            convertView = layoutInflater.inflate(R.layout.index_row, parent, false);
        }

        return convertView;
    }

    /**
     * These values must stay within 0..getViewTypeCount()-1, because the ListView uses them to
     * choose which recycled views to reuse.
     */
    private static final int LABEL=0;
    private static final int IMG=1;
    private static final int TXT=2;

    public int getItemViewType(int position) {
        if(position<0||position>=getCount()){
            // -1 is Android's ignore-item view type, so views for such positions are not recycled.
            return -1;
        }
        TataActicle acticle = items.get(position);
        if(isCategoryLabel(acticle)){
            return LABEL;
        }else if(isVideo(acticle)){
            return IMG;
        }else {
            return TXT;
        }
    }

    /**
     * Only baike articles can be video rows. The target map is filled into a BaikeActicle by
     * reflection on every call, and any exception, such as a target that is not a Map, makes the
     * row a text row.
     */
    private boolean isVideo(TataActicle news) {
        if (news.isBaike()) {
            try {
                BaikeActicle baikeActicle = ReflectionUtil.fillObjectByReflect(BaikeActicle.class, (Map) news.getTarget());
                if (baikeActicle.isVideoType()) {
                    return true;
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    private boolean isCategoryLabel(TataActicle acticle) {
        // An id of -1 marks a label row, whose title holds a category key.
        return acticle.getId()==-1;
    }

    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns for valid positions:
        // LABEL, IMG and TXT.
        return 3;
    }

    private String getCategoryLabel(String category) {
        String str = categoryLabelMap.get(category);
        if (str != null)
            return str;
        return category;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final TataActicle news = getItem(position);

        if (convertView == null) {
            convertView = createView(position, parent);

            ViewHolder holder = new ViewHolder();
            if(convertView!=null){
                // The three layouts have different views, so some lookups may give null and later
                // uses check for it. title is used without a check, so every layout is assumed to
                // contain R.id.title.
                holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.category = (TextView) convertView.findViewById(R.id.category);

                Typeface typeFace = EToolApplication.getTypeFace();
                if (typeFace != null) {
                    if (holder.subtitle != null)
                        holder.subtitle.setTypeface(typeFace, Typeface.NORMAL);
                    holder.title.setTypeface(typeFace, Typeface.NORMAL);
                }
                holder.mainimage = (ImageView) convertView.findViewById(R.id.mainimage);
                holder.desc = (TextView) convertView.findViewById(R.id.desc);

                convertView.setTag(holder);
            }
        }
        if(convertView!=null) {
            ViewHolder holder = (ViewHolder) convertView.getTag();

            if (holder.title != null) {
                if(isCategoryLabel(news)){
                    holder.title.setText(getCategoryLabel(news.getTitle()));
                }else{
                    holder.title.setText(news.getTitle());
                }
            }

            if (holder.subtitle != null) {
                // Both branches set the subtitle and the title's line count, because a recycled
                // text row may have last shown the other kind of article.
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
            if (holder.category != null)
                holder.category.setText(news.toTypeStr());



            // With an empty URL no image is bound, so a recycled row keeps whatever image it
            // showed before.
            if (holder.mainimage != null && !TextUtils.isEmpty(news.getImgUrl()))
                ImageManager.bindCircleImage(holder.mainimage, news.getImgUrl(), 20);

            if (holder.desc != null)
                holder.desc.setText(news.toViewTimesStr());


        }

        return convertView;
    }

    /**
     * Holds the looked-up child views on the row's tag, so findViewById runs only once for each
     * inflated row.
     */
    class ViewHolder {
        View topSeparator;
        TextView title;
        TextView subtitle;
        ImageView mainimage;
        TextView desc;
        TextView category;
        TextView dateText;
        TextView numText;
        ImageView readedIcon;
        TextView downloadProgress;
        ImageView downloadBtn;
    }
}
