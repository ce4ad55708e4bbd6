/*
 * Provides RSA public-key encryption and lowercase hex conversion of byte arrays. A caller
 * hex-decodes a key, encrypts with it, and hex-encodes the ciphertext so it can travel as text.
 */
package com.tormevex.etool.login;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 加密算法实体类。
 */
public class EncryptUtil {
	private final static String HEX_DIGITS_STR = "0123456789abcdef";
	private final static byte[] HEX_DIGITS = HEX_DIGITS_STR.getBytes();

	/**
	 * 使用公钥加密。
	 * 
	 * @param content
	 *            待加密的内容
	 * @param key
	 *            公钥
	 * @return 加密后的内容
	 */
	public static byte[] rsa(byte[] content, byte[] key) throws Exception {
		// key must hold DER bytes of an X.509 public key. With NoPadding, content may be no longer
		// than the key's modulus in bytes.
		X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(key);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		PublicKey publicKey = keyFactory.generatePublic(publicKeySpec);
		Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		return cipher.doFinal(content);
	}

	/**
	 * 二进制数据转hex编码。
	 */
	public static byte[] hexEncode(byte[] src) {
		int length = src.length;
		// The output is twice the input length. Each byte becomes its high nibble, then its low
		// nibble, as lowercase digits; 0x3F becomes "3f".
		byte[] des = new byte[length << 1];

		for (int i = 0, j = 0; i < length; i++) {
			des[j++] = HEX_DIGITS[(src[i] & 0xf0) >>> 4];
			des[j++] = HEX_DIGITS[src[i] & 0xf];
		}

		return des;
	}

	/**
	 * Hex转二进制数据。
	 */
	public static byte[] hexDecode(byte[] src) {
		int length = src.length;
		byte[] des = new byte[length >> 1];

		// Only lowercase 0-9a-f is recognised; a trailing odd character is ignored. "3f" gives
		// b1=3 and b2=15, which makes 0x3F. A character outside that set gives -1 from indexOf,
		// and that value sets every bit of the resulting byte.
		for (int i = 0; i < length / 2; i++) {
			byte b1 = (byte) HEX_DIGITS_STR.indexOf(src[i * 2]);
			byte b2 = (byte) HEX_DIGITS_STR.indexOf(src[i * 2 + 1]);
			des[i] = (byte) ((b1 << 4) | b2);
		}

		return des;
	}

}
