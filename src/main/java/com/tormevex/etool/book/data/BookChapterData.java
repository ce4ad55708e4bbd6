package com.tormevex.etool.book.data;

import com.google.gson.annotations.Expose;

/**
 * One chapter with its text: {"datas":BookChapter}.
 */
public class BookChapterData {
    @Expose
    private BookChapter datas;

    public BookChapter getDatas() {
        return datas;
    }
}
