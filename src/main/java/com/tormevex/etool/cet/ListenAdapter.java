/*
 * Shows listen menus as rows with a name and a round image, all using the listen_cet layout. It
 * keeps its own list in place of ArrayAdapter's storage; addAll replaces the list's contents and
 * notifies the view, while clear only empties it.
 */
package com.tormevex.etool.cet;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.listen.ListenMenu;
import com.tormevex.etool.util.ImageManager;

import java.util.List;

public class  ListenAdapter<T> extends ArrayAdapter<ListenMenu> {

    /**
     * The caller's list object, emptied and refilled in place by addAll and clear.
     */
    private List<ListenMenu> items;
    public ListenAdapter(Context context, List<ListenMenu> items) {
        super(context, 0);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ListenMenu getItem(int position) {
        return position >= 0 && position < getCount() ? items.get(position) : null;
    }

    public View createView(int position, ViewGroup parent) {


        ListenMenu menu = items.get(position);
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View convertView = null;
        convertView = layoutInflater.inflate(R.layout.listen_cet, parent, false);

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // Rows without a category are type 0 and the rest type 1, with -1 outside the list; both
        // valid types inflate the same listen_cet layout in createView.
        int viewType = -1;
        if (position >= 0 && position < getCount()) {
            ListenMenu menu = items.get(position);
            viewType = menu.getCategory() == null ? 0 : 1;
        }
        return viewType;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public void addAll(List<ListenMenu> menus) {
        items.clear();
        items.addAll(menus);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListenMenu news = getItem(position);

        // Child views are looked up once per inflated row and kept in its tag; later calls with a
        // recycled view only rebind the text and image.
        if (convertView == null) {
            convertView = createView(position, parent);
            ViewHolder holder = new ViewHolder();

            if (convertView != null) {

                holder.title = (TextView) convertView.findViewById(R.id.title);

                holder.mainimage = (ImageView) convertView.findViewById(R.id.mainimage);

                convertView.setTag(holder);
            }
        }

        if (convertView != null) {
            ViewHolder holder = (ViewHolder) convertView.getTag();

            if (holder.title != null) {
                    holder.title.setText(news.getMenuName());
            }
            // The image is only bound for a non-empty URL; otherwise the view keeps what it showed
            // before.
            if (holder.mainimage != null && !TextUtils.isEmpty(news.getImgUrl())) {
                ImageManager.bindCircleImage(holder.mainimage, news.getImgUrl(), 20);
            }

        }
        return convertView;
    }

    @Override
    public void clear() {
        items.clear();
    }

    class ViewHolder {
        TextView title;
        ImageView   mainimage;
    }
}
