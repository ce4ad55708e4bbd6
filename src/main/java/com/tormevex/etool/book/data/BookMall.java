/*
 * Gson wrapper for the mall reply; getDatas returns null when datas is absent.
 */
package com.tormevex.etool.book.data;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * The mall index: {"datas":[BookMallCategory...]}.
 */
public class BookMall {
    @Expose
    private List<BookMallCategory> datas;

    public List<BookMallCategory> getDatas() {
        return datas;
    }
}
