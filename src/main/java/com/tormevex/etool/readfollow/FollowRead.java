/*
 * Serializable record for one follow-read item, exposed to Gson. It holds a boxed id, content and
 * cnContent text, a speakUrl with its speakTime, a comment count, a source, the fromTitle and
 * fromId it came from, and a digest, each behind a getter and setter.
 */
package com.tormevex.etool.readfollow;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class FollowRead implements Serializable {
	/**
	 * A fixed version id keeps serialized copies readable as long as the field set stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	@Expose
	private Long id;
	@Expose
	private String content;
	@Expose
	private String cnContent;
	@Expose
	private String speakUrl;
	/**
	 * speakTime and commentNum are boxed Integers, so they are null when the JSON lacks them, and
	 * unboxing them then throws NullPointerException.
	 */
	@Expose
	private Integer speakTime;
	@Expose
	private Integer commentNum;
	@Expose
	private String source;
	@Expose
	private String fromTitle;
	@Expose
	private String fromId;
	@Expose
	private String digest;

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

	public String getCnContent() {
		return cnContent;
	}

	public void setCnContent(String cnContent) {
		this.cnContent = cnContent;
	}

	public String getSpeakUrl() {
		return speakUrl;
	}

	public void setSpeakUrl(String speakUrl) {
		this.speakUrl = speakUrl;
	}

	public Integer getSpeakTime() {
		return speakTime;
	}

	public void setSpeakTime(Integer speakTime) {
		this.speakTime = speakTime;
	}

	public Integer getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(Integer commentNum) {
		this.commentNum = commentNum;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getFromTitle() {
		return fromTitle;
	}

	public void setFromTitle(String fromTitle) {
		this.fromTitle = fromTitle;
	}

	public String getFromId() {
		return fromId;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

	public String getDigest() {
		return digest;
	}

	public void setDigest(String digest) {
		this.digest = digest;
	}
}
