/*
 * Sends user feedback text to the server through the shared handle method; the class is a lazily
 * created singleton.
 */
package com.tormevex.etool.settings;

import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.IHttpJsonConvert;
import com.tormevex.etool.common.dta.SuperDataMan;

public class FeedDataMan extends SuperDataMan {

	private FeedDataMan() {
	}

	private static FeedDataMan feedDataMan;

	public static synchronized FeedDataMan getFeedDataMan() {
		if (feedDataMan == null) {
			feedDataMan = new FeedDataMan();
		}
		return feedDataMan;
	}

	public void addFeed(String content, HttpModuleHandleListener httpModuleHandleListener) {

		String url = "http://api.example/app/api.s?h=FeedBackHandler";

		Feed feed = new Feed();
		feed.setContent(content);

		// The converter returns "ok" for any reply body, so the reply content is never read.
		this.handle(url, feed, httpModuleHandleListener, new IHttpJsonConvert() {
			@Override
			public Object convert(String jsonString) {
				return "ok";
			}
		});
	}
}
