/*
 * Gson record of one user activity entry: a numeric type and objId, plus a display title, desc,
 * image url and time. The type codes drive the helpers. isRadioType is true only for 5,
 * isActicleType only for 0 to 2, and toTitleStr prefixes the title for 3 and 4. objId is a boxed
 * Long, so it stays null when the JSON lacks it.
 */
package com.tormevex.etool.user;

import com.google.gson.annotations.Expose;

public class FootPrint {
    @Expose
    private int type;
    @Expose
    private Long objId;
    @Expose
    private String imgUrl;
    @Expose
    private String title;
    @Expose
    private String desc;
    @Expose
    private long time;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Long getObjId() {
        return objId;
    }

    public void setObjId(Long objId) {
        this.objId = objId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isRadioType() {
        return type == 5;
    }

    public boolean isActicleType() {
        return type == 0 || type == 1 || type == 2;
    }

    /**
     * The action line: listen and radio prints keep it in title; word prints keep the word in title.
     */
    public String toTitleStr() {
        // Type 3 prefixes "查了单词 " (looked up the word) and type 4 prefixes "收藏了单词 " (saved the
        // word). Every other type returns title unchanged, which may be null.
        if (type == 3) {
            return "查了单词 " + title;
        }
        if (type == 4) {
            return "收藏了单词 " + title;
        }
        return title;
    }

    public String toDesc() {
        return desc;
    }

}
