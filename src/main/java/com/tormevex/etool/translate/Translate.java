/*
 * Serializable Gson record of one translation: the source content, its meanings, a speech audio
 * url and time, a creation time and an image url. All fields are @Expose, so a Gson that requires
 * the annotation handles each of them. The fixed serialVersionUID keeps Java-serialised instances
 * readable after compatible field changes.
 */
package com.tormevex.etool.translate;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Translate implements Serializable {
	private static final long serialVersionUID = 1L;
	@Expose
	private String content;
	@Expose
	private String means;
	@Expose
	private String speakUrl;
	@Expose
	private long speakTime;
	@Expose
	private long createTime;
	@Expose
	private String imgUrl;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMeans() {
		return means;
	}

	public void setMeans(String means) {
		this.means = means;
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

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
