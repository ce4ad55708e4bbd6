/*
 * Gson data holder with one exposed field, content.
 */
package com.tormevex.etool.settings;

import com.google.gson.annotations.Expose;

public class Feed {
    @Expose
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
