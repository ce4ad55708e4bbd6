package com.tormevex.etool.listen;

import com.google.gson.annotations.Expose;

/**
 * One cell of the listening category grid; a null category marks a title row, right is the second cell of a pair row.
 */
public class ListenCategoryItem {
    public ListenCategoryItem right;
    @Expose
    private String code;
    @Expose
    private String title;
    @Expose
    private String category;
    @Expose
    private String imgUrl;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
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

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
