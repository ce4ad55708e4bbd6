/*
 * Renders a list of book-mall categories, each row holding the category's display title, a
 * horizontal strip of book tiles and a "more" control. getView inflates a row only when none is
 * recycled, caches its child views in a ViewHolder stored as the view's tag, and on every bind
 * refills the strip through initalBook. Tapping a tile opens that book's detail screen, and
 * tapping the more control opens the category query screen. addBooks replaces the backing list and
 * asks the list to redraw. Both click handlers cast the adapter's context to Activity, so the
 * adapter must be built with an Activity.
 */
package com.tormevex.etool.book;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormevex.etool.R;
import com.tormevex.etool.book.data.Book;
import com.tormevex.etool.book.data.BookMallCategory;
import com.tormevex.etool.util.ImageManager;

import java.util.List;

public class BookMallAdapter<T> extends AbstractListAdapter<BookMallCategory> {

    public BookMallAdapter(Context context, List<BookMallCategory> items) {
        super(context, items);
    }

    /**
     * Inflates with attachToRoot false, so the row gets layout params from the parent but is added
     * to the list by the ListView itself.
     */
    public View createView(int position, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(this.getContext());
        return layoutInflater.inflate(R.layout.book_mall_row, parent, false);
    }

    /**
     * Turns off the edge glow and bounce for the horizontal strip.
     */
    @SuppressLint("NewApi")
    public void setOverScrollMode(HorizontalScrollView hs) {
        hs.setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);
    }

    class ViewHolder {
        TextView title;

        TextView label1;

        TextView label2;

        LinearLayout bookContainer;

        ImageView mainimage;

        View moreBtn;
    }

    /**
     * Only a newly inflated row gets a holder and strip setup, so a recycled convertView must
     * already carry the ViewHolder tag set here.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createView(position, parent);
            ViewHolder holder = new ViewHolder();

            if (convertView != null) {
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.bookContainer = (LinearLayout) convertView.findViewById(R.id.bookContainer);
                holder.moreBtn = convertView.findViewById(R.id.item);

                HorizontalScrollView hs = (HorizontalScrollView) convertView.findViewById(R.id.horizon_listview);
                hs.setHorizontalScrollBarEnabled(false);
                setOverScrollMode(hs);
                convertView.setTag(holder);
            }
        }

        // The listener is set again on each bind, so a recycled row opens the category it now
        // shows rather than the one it showed before.
        final BookMallCategory category = this.getItem(position);
        if (convertView != null) {
            final ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.title.setText(category.showType());
            initalBook(holder.bookContainer, category);
            holder.moreBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    BookForwardHelper.toQueryCategoryBookActivity((Activity) BookMallAdapter.this.getContext(), category.getType(), category.showType());
                }
            });
        }

        return convertView;
    }

    /**
     * Fills one row's strip with a tile per book; a null category leaves the strip untouched.
     */
    private void initalBook(LinearLayout bookContainer, BookMallCategory category) {
        if (category != null) {
            // Recycled rows still hold the tiles of their earlier category, so without this the
            // strip would keep growing on every bind.
            bookContainer.removeAllViews();

            final List<Book> books = category.getBookIds();
            LayoutInflater layoutInflater = LayoutInflater.from(this.getContext());
            for (final Book book : books) {
                final View itemView = layoutInflater.inflate(R.layout.book_mall_item_row, bookContainer, false);

                TextView title = (TextView) itemView.findViewById(R.id.title);
                String titleStr = book.getTitle();
                title.setText(titleStr);
                // Inflating against bookContainer gives the tile LinearLayout params, which makes
                // this cast valid; setMargins takes pixels, so tiles sit 3px apart on each side.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) itemView.getLayoutParams();
                layoutParams.setMargins(3, 0, 3, 0);
                itemView.setLayoutParams(layoutParams);
                bookContainer.addView(itemView);

                ImageView mainImage = (ImageView) itemView.findViewById(R.id.mainimage);
                ImageManager.bindImage(mainImage, book.getMainImage());

                if (itemView != null) {
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BookDetailActivity.openBookDetail(book, (Activity) BookMallAdapter.this.getContext());
                        }
                    });
                }
            }
        }
    }

    /**
     * A null list empties the display instead of throwing, since the clear and the notify run
     * either way.
     */
    public void addBooks(List<BookMallCategory> categories) {
        items.clear();
        if (categories != null) {
            items.addAll(categories);
        }
        notifyDataSetChanged();
    }
}
