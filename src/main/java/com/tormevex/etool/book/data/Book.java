package com.tormevex.etool.book.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * A book as the server sends it: id, title, cover, size in bytes and its chapters.
 */
public class Book implements Serializable {
    @Expose
    private Long id;
    @Expose
    private String title;
    @Expose
    private String mainImage;
    @Expose
    private Integer size;
    @Expose
    private Integer chapterNum;
    @Expose
    private List<BookChapter> chapters;

    public Book() {
    }

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMainImage() {
        return mainImage;
    }

    public List<BookChapter> getChapters() {
        return chapters;
    }

    /**
     * Falls back to the size of the chapter list when the server sent no count.
     */
    public Integer getChapterNum() {
        if (chapterNum == null && chapters != null) {
            return chapters.size();
        }
        return chapterNum;
    }

    /**
     * Same rule as BookChapter.toBookSizeStr: size/1000 as "%.2f KB", "未知" when unknown.
     */
    public String toBookSizeStr() {
        if (this.size == null) {
            return "未知";
        }
        return String.format("%.2f KB", size / 1000.0);
    }

    /**
     * Index of the chapter with the same chapter id; 0 when none matches.
     */
    public int pos(BookChapter chapter) {
        if (chapters != null && chapter != null) {
            for (int i = 0; i < chapters.size(); i++) {
                if (chapter.equals(chapters.get(i))) {
                    return i;
                }
            }
        }
        return 0;
    }
}
