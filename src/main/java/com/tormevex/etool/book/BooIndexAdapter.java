/*
 * Binds a list of Book rows, each showing a capitalised title, a cover image and either a download
 * button or a check toggle. Which of the two appears depends on the editable flag stored
 * statically on BookDataMan, so any other code reading that flag shares it. Check state lives in
 * bookEditMap, keyed by the book id as a string. Toggle clicks update that map and rewrite the
 * count in editTitle, and getSelectedBookIds later reads the checked ids back. setEditTitle must
 * be called before a toggle is tapped, because the count is written into that view.
 */
package com.tormevex.etool.book;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevex.etool.EToolApplication;
import com.tormevex.etool.R;
import com.tormevex.etool.book.data.Book;
import com.tormevex.etool.book.data.BookDataMan;
import com.tormevex.etool.book.data.BookDownloadDataMan;
import com.tormevex.etool.util.AndroidUtils;
import com.tormevex.etool.util.ImageManager;
import com.tormevex.etool.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BooIndexAdapter<T> extends AbstractListAdapter<Book> {
    /**
     * Maps book id strings to their checked state. Unchecking stores false rather than removing
     * the entry, so readers count only true values.
     */
    private Map<String, Boolean> bookEditMap = new HashMap();
    private TextView editTitle;

    public BooIndexAdapter(Context context, List<Book> items) {
        super(context, items);
    }

    public void setEditTitle(TextView editTitle) {
        this.editTitle = editTitle;
    }

    public void setEditable(boolean editable) {
        BookDataMan.editable = editable;
    }

    public boolean isEditable() {
        return BookDataMan.editable;
    }

    public View createView(int position, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        return layoutInflater.inflate(R.layout.bookitem_row, parent, false);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only a newly inflated row gets a ViewHolder; a recycled row reuses the one stored in its
        // tag.
        if (convertView == null) {
            convertView = createView(position, parent);
            final ViewHolder holder = new ViewHolder();
            if (convertView != null) {
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.mainimage = (ImageView) convertView.findViewById(R.id.mainimage);
                holder.downloadBtn = (ImageView) convertView.findViewById(R.id.downloadBtn);
                holder.deleteBtn = (ImageView) convertView.findViewById(R.id.deleteBtn);
                convertView.setTag(holder);
            }
        }

        // The binding and listeners below run on every call, for new and recycled rows alike, so a
        // reused row never keeps the previous book's click handlers.
        final Book book = getItem(position);
        if (convertView != null) {
            final ViewHolder holder = (ViewHolder) convertView.getTag();
            // Assumes a non-empty title, since charAt(0) is read; for example "guide" is shown as
            // "Guide".
            String title = book.getTitle();
            // Capitalize the first letter of the title
            title = new StringBuilder(String.valueOf(Character.toUpperCase(title.charAt(0))))
                    .append(title.substring(1)).toString();
            holder.title.setText(title);

            if (holder.mainimage != null) {
                ImageManager.bindImage(holder.mainimage, book.getMainImage());
            }

            holder.downloadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!AndroidUtils.isNetworkConnected(EToolApplication.getInstance())) {
                        ToastUtils.show("请检查网络连接，再重试");
                    } else {
                        // The button is hidden at once to show the download has started; a later
                        // bind in normal mode makes it visible again.
                        holder.downloadBtn.setVisibility(View.GONE);
                        BookDownloadDataMan.getBookDownloadDataMan().cacheAllBook(book);
                    }
                }
            });
            // The string form of the id is the key for both isSelected and setSelected.
            final String bookId = String.valueOf(book.getId());
            if (BookDataMan.editable) {
                holder.deleteBtn.setVisibility(View.VISIBLE);
                holder.downloadBtn.setVisibility(View.GONE);
                if (isSelected(bookId)) {
                    holder.deleteBtn.setImageResource(R.drawable.btn_check_on);
                } else {
                    holder.deleteBtn.setImageResource(R.drawable.btn_check_normal);
                }
            } else {
                holder.deleteBtn.setVisibility(View.GONE);
                holder.downloadBtn.setVisibility(View.VISIBLE);
            }

            // Tapping flips the stored state for this book, swaps the check image to match and
            // updates the selected count.
            holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isSelected(bookId)) {
                        setSelected(bookId, false);
                        holder.deleteBtn.setImageResource(R.drawable.btn_check_normal);
                    } else {
                        holder.deleteBtn.setImageResource(R.drawable.btn_check_on);
                        setSelected(bookId, true);
                    }
                    refreshEditText();
                }
            });
        }
        return convertView;
    }

    void refreshEditText() {
        // Counts only entries whose value is true; with {"1": true, "2": false, "3": true} the
        // title reports two selected books.
        Iterator<Map.Entry<String, Boolean>> it = bookEditMap.entrySet().iterator();
        int num = 0;
        while (it.hasNext()) {
            Map.Entry<String, Boolean> entry = it.next();
            Boolean selected = entry.getValue();
            if (selected != null && selected)
                num++;
        }
        editTitle.setText("你已选中" + num + "本书");
    }

    public List<String> getSelectedBookIds() {
        List<String> bookIds = new ArrayList();
        Iterator<Map.Entry<String, Boolean>> it = bookEditMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Boolean> entry = it.next();
            Boolean selected = entry.getValue();
            if (selected != null && selected)
                bookIds.add(entry.getKey());
        }
        return bookIds;
    }

    /**
     * Only empties the map; rows already drawn keep their check images until they are bound again.
     */
    void clearSelections() {
        bookEditMap.clear();
    }

    private void setSelected(String bookId, boolean selected) {
        bookEditMap.put(bookId, selected);
    }

    private boolean isSelected(String bookId) {
        Boolean selected = bookEditMap.get(bookId);
        return (selected != null && selected);
    }

    class ViewHolder {
        ImageView mainimage;
        TextView title;
        TextView label1, label2;
        ImageView downloadBtn, deleteBtn;
    }

    /**
     * Replaces the list contents. With null, items are emptied.
     */
    public void addBooks(List<Book> books) {
        items.clear();
        if (books != null) {
            items.addAll(books);
        }
        notifyDataSetChanged();
    }
}
