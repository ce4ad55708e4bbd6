/*
 * Holds one comment as read from a reply through its Expose fields, and also serves as the bean
 * that the reflection helper in SuperDataMan turns into form pairs when a Comment is passed as the
 * data of a post. Being Serializable, a Comment can travel in an Intent extra or a Bundle. Apart
 * from addReplyCount, each method only reads or writes a single field, with no checks on the
 * value.
 */
package com.tormevex.etool.listen;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A comment on an article, radio, baike entry or follow-read; its fields are also the form posted when adding one.
 */
public class Comment implements Serializable {
    /**
     * Boxed, so a comment without an id stays null rather than reading as 0.
     */
    @Expose
    private Long id;
    @Expose
    private String content;
    @Expose
    private String source;
    @Expose
    private String translateText;
    @Expose
    private String targetId;
    @Expose
    private String toTargetId;
    @Expose
    private String fromId;
    @Expose
    private String fromLabel;
    @Expose
    private String fromImgUrl;
    @Expose
    private String imgUrl;
    @Expose
    private String title;
    @Expose
    private String targetImgUrl;
    @Expose
    private String speakUrl;
    /**
     * speakTime and createTime are primitives, so a value the reply leaves out reads as 0, not
     * null.
     */
    @Expose
    private long speakTime;
    @Expose
    private long createTime;
    /**
     * contentType, ups and replyCount also default to 0 when the reply leaves them out.
     */
    @Expose
    private int contentType;
    @Expose
    private int ups;
    @Expose
    private int replyCount;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTranslateText() {
        return translateText;
    }

    public void setTranslateText(String translateText) {
        this.translateText = translateText;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getToTargetId() {
        return toTargetId;
    }

    public void setToTargetId(String toTargetId) {
        this.toTargetId = toTargetId;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getFromLabel() {
        return fromLabel;
    }

    public void setFromLabel(String fromLabel) {
        this.fromLabel = fromLabel;
    }

    public String getFromImgUrl() {
        return fromImgUrl;
    }

    public void setFromImgUrl(String fromImgUrl) {
        this.fromImgUrl = fromImgUrl;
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

    public String getTargetImgUrl() {
        return targetImgUrl;
    }

    public void setTargetImgUrl(String targetImgUrl) {
        this.targetImgUrl = targetImgUrl;
    }

    public String getSpeakUrl() {
        return speakUrl;
    }

    public void setSpeakUrl(String speakUrl) {
        this.speakUrl = speakUrl;
    }

    public long getSpeakTime() {
        return speakTime;
    }

    public void setSpeakTime(long speakTime) {
        this.speakTime = speakTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public int getUps() {
        return ups;
    }

    public void setUps(int ups) {
        this.ups = ups;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    /**
     * Raises the count on this object only, for example from 4 to 5, without sending anything;
     * other copies of the same comment keep their old value.
     */
    public void addReplyCount() {
        replyCount++;
    }
}
