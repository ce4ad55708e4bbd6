package com.tormevex.etool.book.data;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * One mall row: the category key (type), its label (showType) and its books.
 */
public class BookMallCategory {
    @Expose
    private String type;
    @Expose
    private String showType;
    @Expose
    private List<Book> bookIds;

    public String getType() {
        return type;
    }

    /**
     * The label, or the key when there is no label.
     */
    public String showType() {
        if (TextUtils.isEmpty(showType)) {
            return type;
        }
        return showType;
    }

    /**
     * Never null: the adapter iterates it directly.
     */
    public List<Book> getBookIds() {
        if (bookIds == null) {
            bookIds = new ArrayList<Book>();
        }
        return bookIds;
    }
}
