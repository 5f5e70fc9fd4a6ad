/*
 * Encrypts and decrypts with AES in ECB mode and PKCS5 padding, carrying ciphertext either as
 * Base64 (decrypt) or as uppercase hex (aesEncode, aesDecode). The key string's bytes are used
 * directly as the AES key, so they must be 16, 24 or 32 bytes long or cipher init throws. The hex
 * helpers convert between byte arrays and strings with two characters per byte.
 */
package com.galnovex.chaoke.base.esn.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {
	private static final String CipherMode = "AES/ECB/PKCS5Padding";// 算法/模式/补码方式
	public static final String CODE_TYPE_AES = "AES";//加密类型

	/**
	 * AES解密
	 * @param content
	 * @param key
	 * @return
	 * @throws Exception
	 */
	public static String decrypt(String content, String key) throws Exception {

		SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("utf-8"), CipherMode);
		Cipher cipher = Cipher.getInstance(CipherMode);
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		byte[] buffer = new BASE64Decoder().decodeBuffer(content);
		// The plaintext bytes become a String in the platform default charset.
		buffer = cipher.doFinal(buffer);
		return new String(buffer);
	}
	
	
	
	
	/**
	 * 加密/加签
	 * 
	 * @param digestKey
	 *            加密签名密钥
	 * @param content
	 *            待加密的字符串
	 * @return 加密后的字符串
	 */
	public static String aesEncode(String digestKey, String content) {
		String result = null;
		try {
			SecretKeySpec skeySpec = new SecretKeySpec(digestKey.getBytes(), "AES");// AES
			Cipher cipher = Cipher.getInstance(CipherMode);
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			// The result is the ciphertext as uppercase hex, or null if any step throws.
			result = parseByte2HexStr(cipher.doFinal(content.getBytes("utf-8")));
		} catch (Exception e) {
		    e.printStackTrace();
		}
		return result;
	}

	/**
	 * 解密
	 * 
	 * @param digestKey
	 *            解密签名密钥
	 * @param content
	 *            待解密的字符串
	 * @return 解密后的字符串
	 */
	public static String aesDecode(String digestKey, String content) {
		String result = null;
		try {
			SecretKeySpec skeySpec = new SecretKeySpec(digestKey.getBytes("utf-8"), CipherMode);
			Cipher cipher = Cipher.getInstance(CipherMode);
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			// Example: "4F0A" becomes bytes 0x4F and 0x0A before decryption; any failure returns
			// null.
			byte[] buffer = HexString2Bytes(content);
			result = new String(cipher.doFinal(buffer));
		} catch (Exception e) {
		    e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Maps one hex digit to its value: 'b' gives 11, 'F' gives 15, '7' gives 7; the 0x0f mask
	 * keeps every result in 0–15.
	 */
	private static int parse(char c) {
		if (c >= 'a')
			return (c - 'a' + 10) & 0x0f;
		if (c >= 'A')
			return (c - 'A' + 10) & 0x0f;
		return (c - '0') & 0x0f;
	}

	public static String parseByte2HexStr(byte buf[]) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < buf.length; i++) {
			// The & 0xFF turns a negative byte into 0–255, so -1 becomes "ff", not a sign-extended
			// string; single digits get a leading zero, so 10 becomes "0A".
			String hex = Integer.toHexString(buf[i] & 0xFF);
			if (hex.length() == 1) {
				hex = "0" + hex;
			}
			sb.append(hex.toUpperCase());
		}
		return sb.toString();
	}

	public static byte[] HexString2Bytes(String hexstr) {
		// Each character pair forms one byte, high digit first; with an odd length the last
		// character is dropped.
		byte[] b = new byte[hexstr.length() / 2];
		int j = 0;
		for (int i = 0; i < b.length; i++) {
			char c0 = hexstr.charAt(j++);
			char c1 = hexstr.charAt(j++);
			b[i] = (byte) ((parse(c0) << 4) | parse(c1));
		}
		return b;
	}
}
