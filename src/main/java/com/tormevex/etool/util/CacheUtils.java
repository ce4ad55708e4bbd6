/*
 * Thin String wrapper over CacheService's disk cache. Puts encode with the platform default
 * charset and are written asynchronously. getCache returns an empty string when nothing is stored
 * under the key.
 */
package com.tormevex.etool.util;

import android.content.Context;

import com.tormevex.etool.common.CacheService;

public class CacheUtils {

	public static void initialCache(Context context) {
		CacheService.initialize(context);
	}

	public static void putCache(String key, String content) {
		CacheService.putToDiskCacheAsync(key, content.getBytes());
	}

	public static String getCache(String key) {
		byte[] datas = CacheService.getFromDiskCache(key);
		return datas == null ? "" : new String(datas);
	}

}
