/*
 * Plain data for one listening article. ListenDataMan fills it by reflection from server replies
 * and by Gson from JSON stored in preferences, and writes it back as JSON. Because it is
 * Serializable, it can also be placed in a Bundle or Intent.
 */
package com.tormevex.etool.listen;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One listening article: its audio (mp3path), the HTML text shown beside it (content) and the menu it belongs to.
 * A null menuId marks a heading row in the list adapters.
 */
public class ListenActicle implements Serializable {
    @Expose
    private Long id;
    @Expose
    private Long menuId;
    @Expose
    private String menuName;
    @Expose
    private String title;
    @Expose
    private String imgUrl;
    @Expose
    private String content;
    /**
     * This is the audio URL. FileDownload hashes it into the local file name, so a null value
     * means the article never counts as downloaded and has no size.
     */
    @Expose
    private String mp3path;
    @Expose
    private String typeName;
    /**
     * The field is a primitive int, so it reads as 0 when the JSON has no value.
     */
    @Expose
    private int mp3TimeComsume;
    @Expose
    private long createTime;
    /**
     * The field is boxed, so it stays null rather than 0 when the JSON carries no count.
     */
    @Expose
    private Integer downloadCount;
    /**
     * Its getter is named followRead() without a get or is prefix. Gson reads the field directly,
     * so the getter's name does not change the stored JSON.
     */
    @Expose
    private boolean followRead;

    public ListenActicle() {
    }

    public boolean followRead() {
        return followRead;
    }

    public void setFollowRead(boolean followRead) {
        this.followRead = followRead;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getMenuId() {
        return menuId;
    }

    public void setMenuId(Long menuId) {
        this.menuId = menuId;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMp3path() {
        return mp3path;
    }

    public void setMp3path(String mp3path) {
        this.mp3path = mp3path;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public int getMp3TimeComsume() {
        return mp3TimeComsume;
    }

    public void setMp3TimeComsume(int mp3TimeComsume) {
        this.mp3TimeComsume = mp3TimeComsume;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public Integer getDownloadCount() {
        return downloadCount;
    }

    public void setDownloadCount(Integer downloadCount) {
        this.downloadCount = downloadCount;
    }
}
