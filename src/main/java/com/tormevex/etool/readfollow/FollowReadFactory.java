package com.tormevex.etool.readfollow;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Builds a follow-read for a sentence taken from another screen. One sentence gives one digest
 * (MD5 of the content) and one id derived from it, so the same sentence always has the same
 * comment thread.
 */
public class FollowReadFactory {

	public static FollowRead createFollowRead(String content, String source, String fromTitle, String fromId) {
		FollowRead fr = new FollowRead();
		fr.setContent(content);
		fr.setSource(source);
		fr.setFromTitle(fromTitle);
		fr.setFromId(fromId);
		fr.setCommentNum(0);
		String digest = md5(content == null ? "" : content);
		fr.setDigest(digest);
		fr.setId(new BigInteger(digest.substring(0, 15), 16).longValue());
		return fr;
	}

	private static String md5(String s) {
		try {
			byte[] b = MessageDigest.getInstance("MD5").digest(s.getBytes("utf-8"));
			return String.format("%032x", new BigInteger(1, b));
		} catch (Exception e) {
			return String.format("%032x", s.hashCode() & 0x7fffffffL);
		}
	}
}
