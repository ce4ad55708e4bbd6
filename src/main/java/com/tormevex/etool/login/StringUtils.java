/*
 * Small string helpers: an emptiness test that treats null as empty, and an MD5 hex digest.
 */
package com.tormevex.etool.login;

import java.security.MessageDigest;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * The 32-character lower-case MD5 hex of s (utf-8).
     */
    public static String convertStringToMD5Format(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                // Masking with 0xff reads the byte as unsigned, so -1 prints as ff, and %02x pads
                // 10 to 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
