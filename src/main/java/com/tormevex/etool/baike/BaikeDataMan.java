/*
 * A lazily created singleton that builds query URLs for the article handlers and passes each to
 * SuperDataMan.handle with an empty parameter map and a converter. Both converters parse the reply
 * with the shared Expose-only Gson into a raw HashMap, fill BaikeActicle objects by reflection,
 * and return null on any failure.
 */
package com.tormevex.etool.baike;

import com.tormevex.etool.EToolMan;
import com.tormevex.etool.common.dta.HttpModuleHandleListener;
import com.tormevex.etool.common.dta.IHttpJsonConvert;
import com.tormevex.etool.common.dta.SuperDataMan;
import com.tormevex.etool.util.ReflectionUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads encyclopedia articles: one by id, or a list by type and channel.
 */
public class BaikeDataMan extends SuperDataMan {
	private static BaikeDataMan baikeDataMan = null;

	private BaikeDataMan() {
	}

	public static synchronized BaikeDataMan getBaikeDataMan() {
		if (baikeDataMan == null) {
			baikeDataMan = new BaikeDataMan();
		}
		return baikeDataMan;
	}

	/**
	 * The article is nested under "data"; the listener gets null when it cannot be read.
	 */
	public void listArticle(Long id, HttpModuleHandleListener httpModuleHandleListener) {
		// id is appended as-is, so a null id gives "id=null".
		String url = "http://api.example/api/api.s?h=QueryDetailBaikeHandler&id=" + id;
		handle(url, new HashMap<String, String>(), httpModuleHandleListener, new IHttpJsonConvert() {
			@Override
			public Object convert(String json) {
				try {
					Map<String, Object> result = EToolMan.getMananger().getGson().fromJson(json, HashMap.class);
					Map<String, Object> temp = (Map<String, Object>) result.get("data");
					if (temp != null) {
						return ReflectionUtil.fillObjectByReflect(BaikeActicle.class, temp);
					}
				} catch (Exception e) {
				}
				return null;
			}
		});
	}

	/**
	 * The articles of one channel, from the list under "datas".
	 */
	public void pullData(int type, String channel, HttpModuleHandleListener httpModuleHandleListener) {
		// Values are concatenated as given. For example, type 2 and channel "news" end the URL
		// with "&type=2&channel=news".
		String url = "http://api.example/api/api.s?h=QueryBaikeHandler&type=" + type + "&channel=" + channel;
		handle(url, new HashMap<String, String>(), httpModuleHandleListener, new IHttpJsonConvert() {
			@Override
			public Object convert(String json) {
				try {
					Map<String, Object> result = EToolMan.getMananger().getGson().fromJson(json, HashMap.class);
					// The whole reply map is passed here, not a sub-map as in listArticle.
					return ReflectionUtil.fillMapByReflect(BaikeActicle.class, result);
				} catch (Exception e) {
				}
				return null;
			}
		});
	}
}
