/*
 * Plain data for one listening menu, filled by reflection from server replies and cached in
 * preferences as Gson JSON. Because it is Serializable, it can be put into a Bundle or Intent.
 */
package com.tormevex.etool.listen;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A menu (album) of listening articles. A null category marks a heading row.
 */
public class ListenMenu implements Serializable {
    @Expose
    private Long id;
    @Expose
    private String menuName;
    /**
     * ListenCategoryActivity hands menus to the list adapter whatever their category, so a null
     * value here decides how that adapter draws the row.
     */
    @Expose
    private String category;
    @Expose
    private String imgUrl;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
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
