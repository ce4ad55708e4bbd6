/*
 * Gson wrapper for a single-book reply; only datas is read.
 */
package com.tormevex.etool.book.data;

import com.google.gson.annotations.Expose;

/**
 * One book: {"datas":Book}.
 */
public class BookData {
    @Expose
    private Book datas;

    public Book getDatas() {
        return datas;
    }
}
