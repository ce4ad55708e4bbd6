/*
 * Serializable holder of one video item. It is filled only through its constructor, read through
 * getters, and has no setters.
 */
package com.tormevex.etool.video;

import java.io.Serializable;

/**
 * 百科视频条目: 视频地址 (landpage), 封面, 标题, id, 作者.
 */
public class VideoActicle implements Serializable {

	/**
	 * A fixed version id keeps earlier serialized forms readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String videoUrl;
	private String imgUrl;
	private String title;
	/**
	 * Boxed, so an item may have no id.
	 */
	private Long id;
	private String userName;

	/**
	 * Stores every argument exactly as given, and accepts null for any of them.
	 */
	public VideoActicle(String videoUrl, String imgUrl, String title, Long id, String userName) {
		this.videoUrl = videoUrl;
		this.imgUrl = imgUrl;
		this.title = title;
		this.id = id;
		this.userName = userName;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getTitle() {
		return title;
	}

	public Long getId() {
		return id;
	}

	public String getUserName() {
		return userName;
	}
}
