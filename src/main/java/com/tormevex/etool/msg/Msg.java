/*
 * Gson model of one user message, where only the @Expose fields are read and written.
 * MsgSQLDataMan stores the whole object as JSON and keys its rows by updateTime.
 */
package com.tormevex.etool.msg;

import com.google.gson.annotations.Expose;

public class Msg {
    @Expose
    private Long id;
    @Expose
    private String content;
    @Expose
    private String fromId;
    @Expose
    private String fromLabel;
    @Expose
    private String fromImgUrl;
    @Expose
    private String source;
    @Expose
    private String targetId;
    /**
     * MsgSQLDataMan uses this as the row key for duplicate checks, deletes and read marks, so two
     * messages with the same value count as one.
     */
    @Expose
    private Long updateTime;
    /**
     * listMsg rewrites this from the table's readed column, whatever the stored JSON holds.
     */
    @Expose
    private boolean readed;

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

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public boolean isReaded() {
        return readed;
    }

    public void setReaded(boolean readed) {
        this.readed = readed;
    }

    /**
     * Display form of the message: the content as it is, with no formatting applied.
     */
    public String toFormatContent() {
        return content;
    }

}
