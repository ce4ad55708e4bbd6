/*
 * Sends user feedback text to the server through one lazily created instance.
 */
package com.tormevex.gaokao.dta;

public class FeedDataMan extends SuperDataMan {

	private static FeedDataMan feedDataMan;

	private FeedDataMan() {
	}

	public synchronized static FeedDataMan getFeedDataMan() {
		if (feedDataMan == null) {
			feedDataMan = new FeedDataMan();
		}
		return feedDataMan;
	}

	public void addFeed(String content,
			final HttpModuleHandleListener httpModuleHandleListener) {
		Feed feed = new Feed();
		feed.setContent(content);
		// Module feed with view feed_main_insert; Feed's fields form the body, and the reply is
		// mapped against Feed's class.
		handle("feed", "feed_main_insert", feed, httpModuleHandleListener);
	}

}
