/*
 * Carries one entry of the gaokao category index, which GaokaoDataMan.listCategoryIndex builds by
 * reflection from the server reply.
 */
package com.tormevex.etool.gaokao;

import com.google.gson.annotations.Expose;

/**
 * One gaokao category; an item with only a title (no category) is a section header.
 */
public class GaokaoCategoryItem {

    /**
     * A boxed Long, so an item without an id stays null instead of reading as 0.
     */
    @Expose
    private Long id;
    @Expose
    private String title;
    @Expose
    private String category;
    @Expose
    private String code;
    @Expose
    private String prefaceImgUrl;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPrefaceImgUrl() {
        return prefaceImgUrl;
    }

    public void setPrefaceImgUrl(String prefaceImgUrl) {
        this.prefaceImgUrl = prefaceImgUrl;
    }
}
