package com.tormevex.etool.book.data;

/**
 * A book on the shelf with the time it was added.
 */
public class FavoriteBook {
    private Book book;
    private long time;

    public FavoriteBook() {
    }

    public Book getBook() {
        return book;
    }

    public void setBook(Book book) {
        this.book = book;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
