/*
 * Serializable data for one radio programme, exposed to Gson field by field. RadioDataMan stores
 * these as JSON in preferences, and RadioMgr plays the stream found in playUrl.
 */
package com.tormevex.etool.radio;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One radio programme: a stream (playUrl) with its cover and text. A null category marks a heading row.
 */
public class Radio implements Serializable {
    /**
     * Boxed, so it may be null; RadioDataMan finds and replaces stored radios by calling equals on
     * this value.
     */
    @Expose
    private Long id;
    @Expose
    private String name;
    @Expose
    private String remark;
    /**
     * RadioMgr.startPlayService hands this string straight to MediaPlayer.setDataSource, so it
     * must be a location MediaPlayer can open.
     */
    @Expose
    private String playUrl;
    @Expose
    private String imgUrl;
    @Expose
    private String category;
    /**
     * Primitive, like viewTimes, so a missing JSON key yields 0 instead of null.
     */
    @Expose
    private long createTime;
    @Expose
    private int viewTimes;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getViewTimes() {
        return viewTimes;
    }

    public void setViewTimes(int viewTimes) {
        this.viewTimes = viewTimes;
    }
}
