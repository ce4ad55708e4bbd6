package com.tormevex.etool.wordbook;

import com.google.gson.annotations.Expose;

/**
 * A word menu (a list of words to learn), downloaded by its code.
 */
public class WordBookMenu {
    @Expose
    private String code;
    @Expose
    private String title;
    @Expose
    private String imgUrl;

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
