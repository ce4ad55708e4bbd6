/*
 * Turns a content type key into its display label.
 */
package com.tormevex.etool.util;

public class EToolUtils {
	/**
	 * Matching ignores case, and listen and audio share one label. An unknown type, or null, comes
	 * back unchanged.
	 */
	public static String getTypeLabel(String type) {
		if ("listen".equalsIgnoreCase(type))
			type = "音频";
		else if ("audio".equalsIgnoreCase(type))
			type = "音频";
		else if ("read".equalsIgnoreCase(type))
			type = "阅读";
		else if ("radio".equalsIgnoreCase(type))
			type = "电台";
		else if ("book".equalsIgnoreCase(type))
			type = "图书";
		else if ("baike".equalsIgnoreCase(type))
			type = "百科";
		else if ("followread".equalsIgnoreCase(type))
			type = "跟读";
		else if ("person".equalsIgnoreCase(type))
			type = "留言板";
		else if ("friend".equalsIgnoreCase(type))
			type = "朋友";
		return type;
	}
}
