package com.tormevex.etool.baike;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * An encyclopedia article. content is the HTML body, landpage the audio (or video) URL, speakTime
 * the audio length in ms, type "video" or "image", followRead true when it can be read along.
 */
public class BaikeActicle implements Serializable {
    @Expose
    private Long id;
    @Expose
    private String title;
    @Expose
    private String content;
    @Expose
    private String imgUrl;
    @Expose
    private String landpage;
    @Expose
    private Integer speakTime;
    @Expose
    private String userName;
    @Expose
    private String photoUrl;
    @Expose
    private String rawUrl;
    @Expose
    private String type;
    @Expose
    private boolean followRead;

    public BaikeActicle() {
    }

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getLandpage() {
        return landpage;
    }

    public Integer getSpeakTime() {
        return speakTime;
    }

    public String getUserName() {
        return userName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getRawUrl() {
        return rawUrl;
    }

    public boolean isVideoType() {
        return "video".equals(type);
    }

    public boolean isImageType() {
        return "image".equals(type);
    }

    public boolean followRead() {
        return followRead;
    }
}
