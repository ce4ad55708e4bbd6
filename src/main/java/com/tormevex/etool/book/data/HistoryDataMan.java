/*
 * Keeps search keyword histories in preferences as JSON string arrays, using the inherited getPref
 * and savePref, behind one lazily created shared instance. Each history has its own key, and a
 * missing key reads as an empty array. The add methods move a repeated keyword to the end and drop
 * the oldest one once the list passes ten. The query getters return the list reversed, so the
 * newest keyword comes first.
 */
package com.tormevex.etool.book.data;

import com.tormevex.etool.EToolMan;
import com.tormevex.etool.common.dta.SuperDataMan;

import java.util.ArrayList;
import java.util.List;

public class HistoryDataMan extends SuperDataMan {
	private HistoryDataMan() {
	}

	private static HistoryDataMan historyDataMan;

	/**
	 * synchronized, so two threads cannot each create an instance on their first call.
	 */
	public static synchronized HistoryDataMan getHistoryDataMan() {
		if (historyDataMan == null) {
			historyDataMan = new HistoryDataMan();
		}
		return historyDataMan;
	}

	
	private final static String CONFIG_HISTORY_HOTKEYWORDS = "config_history_hotkeywords";
	public void saveHistoryHotkeywords(List<String> keywords) {
		String result = EToolMan.getMananger().getGson().toJson(keywords);
		savePref(CONFIG_HISTORY_HOTKEYWORDS, result);
	}

	/**
	 * Returns the list in stored order, without the reversal or the ten-item cap that the query
	 * histories use.
	 */
	public List<String> getHistoryHotkeywords() {
		String default_hotkeywords = "[]";
		String keywords = getPref(CONFIG_HISTORY_HOTKEYWORDS,
				default_hotkeywords);
		List<String> list = EToolMan.getMananger().getGson().fromJson(keywords, List.class);
		return list;
	}
	
	private final static String CONFIG_QUERY_KEYWORDS = "config_querykeywords";
	public List<String> getHistoryQueryKeywords(){
		String default_querykeywords = "[]";
		String querykeywords = getPref(CONFIG_QUERY_KEYWORDS, default_querykeywords);
		List<String> list = EToolMan.getMananger().getGson().fromJson(querykeywords, List.class);
		List<String> keywords = new ArrayList<String>();
		int cout = list.size();
		// Walks from the end, so the last keyword added comes first: stored [a, b, c] returns [c,
		// b, a].
		for(int i = cout-1;i>=0;i--){
			keywords.add(list.get(i));
		}
		return keywords;
	}
	
	private final static String CONFIG_QUERY_BOOK_KEYWORDS = "config_querybookkeywords";
	public List<String> getHistoryBookQueryKeywords(){
		String default_querykeywords = "[]";
		String querykeywords = getPref(CONFIG_QUERY_BOOK_KEYWORDS, default_querykeywords);
		List<String> list = EToolMan.getMananger().getGson().fromJson(querykeywords, List.class);
		List<String> keywords = new ArrayList<String>();
		int cout = list.size();
		for(int i = cout-1;i>=0;i--){
			keywords.add(list.get(i));
		}
		return keywords;
	}
	public void addHistoryBookQueryKeyword(String keyword){
		String default_querykeywords = "[]";
		String querykeywords = getPref(CONFIG_QUERY_BOOK_KEYWORDS, default_querykeywords);
		List<String> keywords = EToolMan.getMananger().getGson().fromJson(querykeywords, List.class);
		// remove deletes an earlier equal entry, so each keyword appears once. With [a, b, c],
		// adding a gives [b, c, a]. With ten entries and a new keyword, the list reaches eleven
		// and index 0, the oldest, is removed.
		keywords.remove(keyword);
		keywords.add(keyword);
		if(keywords.size()>10){
			keywords.remove(0);
		}
		querykeywords = EToolMan.getMananger().getGson().toJson(keywords);
		savePref(CONFIG_QUERY_BOOK_KEYWORDS,querykeywords);
	}
	public void clearHistoryBookQueryKeyword(){
		savePref(CONFIG_QUERY_BOOK_KEYWORDS,"[]");
	}
	public void addHistoryQueryKeyword(String keyword){
		String default_querykeywords = "[]";
		String querykeywords = getPref(CONFIG_QUERY_KEYWORDS, default_querykeywords);
		List<String> keywords = EToolMan.getMananger().getGson().fromJson(querykeywords, List.class);
		// Same dedupe-and-cap steps as addHistoryBookQueryKeyword, but under the general query
		// key.
		keywords.remove(keyword);
		keywords.add(keyword);
		if(keywords.size()>10){
			keywords.remove(0);
		}
		querykeywords = EToolMan.getMananger().getGson().toJson(keywords);
		savePref(CONFIG_QUERY_KEYWORDS,querykeywords);
	}
	public void clearHistoryQueryKeyword(){
		savePref(CONFIG_QUERY_KEYWORDS, "[]");
	}
	

}
