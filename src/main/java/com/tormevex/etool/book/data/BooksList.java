package com.tormevex.etool.book.data;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * A page of books: {"datas":[Book...]}. datas may be null.
 */
public class BooksList {
    @Expose
    private List<Book> datas;

    public List<Book> getDatas() {
        return datas;
    }
}
