/*
 * Serializable article record exposed to Gson. ReadDataMan fills it from server replies through
 * ReflectionUtil and keeps copies as JSON in preference lists for the last read article, history
 * and favourites.
 */
package com.tormevex.etool.read;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ReadActicle implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Boxed and nullable. ReadDataMan's removeById and containFavor skip entries whose id is null,
	 * and the daily statistics record it through String.valueOf.
	 */
	@Expose
	private Long id;
	@Expose
	private String title;
	@Expose
	private String subtitle;
	@Expose
	private String channelLabel;
	@Expose
	private String imgUrl;
	@Expose
	private String levelStr;
	@Expose
	private String rawUrl;
	/**
	 * ReadDataMan.listArticle's detail reply fills this field. ReadDataMan clears it on every copy
	 * it stores, so a saved article needs that request again for its body.
	 */
	@Expose
	private String content;
	@Expose
	private long createTime;
	/**
	 * Boxed, so it is null when the reply has no word count, and unboxing it to int then throws
	 * NullPointerException.
	 */
	@Expose
	private Integer wordNum;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getChannelLabel() {
		return channelLabel;
	}

	public void setChannelLabel(String channelLabel) {
		this.channelLabel = channelLabel;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getLevelStr() {
		return levelStr;
	}

	public void setLevelStr(String levelStr) {
		this.levelStr = levelStr;
	}

	public String getRawUrl() {
		return rawUrl;
	}

	public void setRawUrl(String rawUrl) {
		this.rawUrl = rawUrl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public Integer getWordNum() {
		return wordNum;
	}

	public void setWordNum(Integer wordNum) {
		this.wordNum = wordNum;
	}
}
