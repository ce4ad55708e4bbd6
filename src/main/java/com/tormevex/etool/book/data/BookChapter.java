/*
 * Holds one chapter of a book: its id, name, size and up to four text variants, with every field
 * but isSelected marked @Expose for Gson. getContent falls back to the English text when content
 * is null, and initContent copies fetched text into an existing chapter.
 */
package com.tormevex.etool.book.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class BookChapter implements Serializable{
    @Expose
    private Long chapter;
    private boolean isSelected;
    @Expose
    private String name;
    @Expose
    private String content;
    @Expose
    private String enContent;
    @Expose
    private String chContent;
    @Expose
    private String biContent;
    @Expose
    private String contentUrl;
    @Expose
    private Integer size;

    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }
    /**
     * Divides by 1000, not 1024, and rounds to two places, so size 2048 gives "2.05 KB"; the
     * decimal separator follows the default locale, and a null size gives the fixed text instead.
     */
    public String toBookSizeStr(){
        String sizeStr = null;
        if(this.size == null){
            sizeStr = "未知";
        }else{
            double kd = size/1000.0;
            sizeStr = String.format("%.2f KB", kd);
        }
        return sizeStr;
    }

    /**
     * Takes a BookChapter, so it overloads rather than overrides Object.equals and collections do
     * not call it; chapters match only when this id is non-null and equal, and bc must not be
     * null.
     */
    public boolean equals(BookChapter bc){
        if (this.chapter != null && this.chapter.equals(bc.getChapter())) {
            return true;
        }else{
            return false;
        }
    }

    public String getEnContent() {
        return enContent;
    }

    public void setEnContent(String enContent) {
        this.enContent = enContent;
    }

    public String getChContent() {
        return chContent;
    }

    public void setChContent(String chContent) {
        this.chContent = chContent;
    }

    public String getBiContent() {
        return biContent;
    }

    public void setBiContent(String biContent) {
        this.biContent = biContent;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getContent() {
        if(this.content == null){
            return this.enContent;
        }
        return content;
    }
    
    /**
     * Content is copied through the source's getContent, so a source with null content passes on
     * its enContent; enContent, name and size are not copied.
     */
    public void initContent(BookChapter chapter){
        setChContent(chapter.getChContent());
        setBiContent(chapter.getBiContent());
        setContent(chapter.getContent());
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getChapter() {
        return chapter;
    }

    public void setChapter(Long chapter) {
        this.chapter = chapter;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

}
