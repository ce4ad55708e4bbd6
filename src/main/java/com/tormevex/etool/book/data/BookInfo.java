/*
 * Per-book reading record, the Book with its last position index, offset and page, saved as JSON
 * under config_book_bookinfo_<id> by both data managers. matches compares book ids and needs the
 * stored book to have a non-null id.
 */
package com.tormevex.etool.book.data;

import com.google.gson.annotations.Expose;

public class BookInfo {
	@Expose
    private int lastPos;
	@Expose
    private double offset;
	@Expose
    private Book book;
	@Expose
    private int page = 1;

    public BookInfo(Book bi){
        this.book = bi;
    }
    public boolean matches(Long id){
        if(this.book != null && this.book.getId().equals(id))
            return true;
        return false;
    }
    public int getPage() {
		return page;
	}
	public void setPage(int page) {
		this.page = page;
	}
    public int getLastPos() {
        return lastPos;
    }

    public void setLastPos(int lastPos) {
        this.lastPos = lastPos;
    }

    public Book getBook() {
        return book;
    }

    public void setBook(Book book) {
        this.book = book;
    }
	public double getOffset() {
		return offset;
	}
	public void setOffset(double offset) {
		this.offset = offset;
	}
}
