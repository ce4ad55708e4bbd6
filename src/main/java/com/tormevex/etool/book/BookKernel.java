/*
 * Holds the reading state for one book: the book itself, its current chapter and a spine map from
 * integers to strings that callers may replace. selectChapter switches the current chapter by
 * index, and the content lookup returns the current chapter's content.
 */
package com.tormevex.etool.book;

import com.tormevex.etool.book.data.Book;
import com.tormevex.etool.book.data.BookChapter;

import java.util.HashMap;
import java.util.Map;

public class BookKernel {
    private Book book;
    private BookChapter chapter;
    private Map<Integer, String> spineMap = new HashMap<Integer, String>();

    public BookKernel(Book book, BookChapter chapter) {
        this.book = book;
        this.chapter = chapter;
    }

    /**
     * index must be in 0..getPartSize()-1, or List.get throws.
     */
    public void selectChapter(int index) {
        this.chapter = book.getChapters().get(index);
    }

    public int getPartSize() {
        return book.getChapters().size();
    }

    public Map<Integer, String> getSpineMap() {
        return spineMap;
    }

    public void setSpineMap(Map<Integer, String> spineMap) {
        this.spineMap = spineMap;
    }

    public Book getBook() {
        return book;
    }

    public void setBook(Book book) {
        this.book = book;
    }

    public BookChapter getChapter() {
        return chapter;
    }

    public void setChapter(BookChapter chapter) {
        this.chapter = chapter;
    }

    /**
     * The page argument is not read; the result is always the current chapter's content.
     */
    public String getHtmlUrlByIndex(int curHtmlPage) {
        return chapter.getContent();
    }

}
