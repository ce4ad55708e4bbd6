package com.tormevex.gaokao.dta;

/**
 * A feedback message posted by FeedDataMan.
 */
public class Feed {

	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
