/*
 * DES-encrypts and decrypts strings with a key built from a fixed literal, and Base64-encodes the
 * results. strToDes chains encrypt and getBase64 and turns every failure into a null result.
 * decrypt takes raw bytes, so Base64 text must go through decodeBase64 first.
 */
package com.tormevex.etool.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 对一个字符串进行DES加密
 * 
 */
public class EncryptUtil {

	/**
	 * 加密，结果为Base64字符串，失败时返回null
	 */
	public static String strToDes(String s) {
		String now = null;
		try {
			now = getBase64((encrypt(s)));
		} catch (Exception e) {
		}
		return now;
	}

	public static String getBase64(byte[] bts) {
		// Base64.DEFAULT wraps long output and ends it with a line break; the StringBuffer round
		// trip returns the same text.
		String now = Base64.encodeToString(bts, Base64.DEFAULT);
		return new StringBuffer(now).toString();
	}

	public static byte[] decodeBase64(String data) {
		return Base64.decode(data, Base64.DEFAULT);
	}

	public static String getReverseBase64(byte[] bts) {
		String now = Base64.encodeToString(bts, Base64.DEFAULT);
		// The reversed text is not valid input for decodeBase64 until it is reversed back.
		return new StringBuffer(now).reverse().toString();
	}

	/**
	 * 使用默认的key，对参数str进行DES加密
	 * 
	 * @param str
	 * @return
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 * @throws InvalidKeyException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws InvalidKeySpecException
	 * @throws UnsupportedEncodingException
	 */
	public static byte[] encrypt(String str)
			throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException, IllegalBlockSizeException,
			BadPaddingException, InvalidKeySpecException,
			UnsupportedEncodingException {

		// DES算法要求有一个可信任的随机数源
		SecureRandom sr = new SecureRandom();
		// The key is rebuilt on every call, so encrypt and decrypt match only while getPrivetKey
		// yields the same bytes.
		SecretKey key = getPrivetKey();

		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.ENCRYPT_MODE, key, sr);

		byte[] datas = str.getBytes("utf-8");
		byte[] encryptedData = cipher.doFinal(datas);

		return encryptedData;

	}

	/**
	 * 使用默认的key，对参数encryptedData进行DES解密
	 * 
	 * @param encryptedData
	 * @return
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 * @throws InvalidKeySpecException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws InvalidKeyException
	 */
	public static String decrypt(byte[] encryptedData)
			throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException, IllegalBlockSizeException,
			BadPaddingException, InvalidKeySpecException {
		SecretKey key = getPrivetKey();
		SecureRandom sr = new SecureRandom(); // 随机数
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.DECRYPT_MODE, key, sr);
		// Data made with a different key, or corrupted bytes, usually fails here with
		// BadPaddingException.
		byte[] decryptedData = cipher.doFinal(encryptedData);
		return new String(decryptedData);
	}

	// 从原始密钥数据创建一个DESKeySpec对象，再用密匙工厂转换成SecretKey
	private static SecretKey getPrivetKey() throws InvalidKeyException,
			InvalidKeySpecException, NoSuchAlgorithmException {
		// DESKeySpec uses the first 8 bytes of the array and throws InvalidKeyException if there
		// are fewer.
		DESKeySpec dks = new DESKeySpec("PLACEHOLDER_DES_KEY".getBytes());
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey key = keyFactory.generateSecret(dks);
		return key;
	}
}
