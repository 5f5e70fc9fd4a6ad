/*
 * Wraps a single DES cipher in CBC mode with PKCS5 padding and a fixed 8-byte IV, keyed from the
 * UTF-8 bytes of a string. getInstance builds a new object on every call and stores it in inst.
 * encode and decode re-initialise the shared Cipher under the object's lock before each doFinal,
 * so calls on one instance cannot interleave.
 */
package com.galnovex.chaoke.base.esn.util;

import android.text.TextUtils;

import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesEncrypt {

	private static final String DES_KEY = "DES_KEY_PLACEHOLDER";
	private static volatile DesEncrypt inst = null;

	// 注意下面的IV必须是8字节长

	private static final byte[] DES_IV = { 0x12, 0x34, 0x56, 0x78, (byte) 0x90, (byte) 0xAB, (byte) 0xCD,
			(byte) 0xEF };

	private AlgorithmParameterSpec iv = null;
	private Key key = null;
	private Cipher cipher = null;
	

	private DesEncrypt() throws Exception {

		initCiper(DES_KEY);

	}

	private DesEncrypt(final String des_key) throws Exception{

		initCiper(des_key);

	}


	public synchronized byte[] encode(byte[] data) throws Exception {
		// 用密匙初始化Cipher对象
		cipher.init(Cipher.ENCRYPT_MODE, key, iv);

		// 正式执行加密操作
		return cipher.doFinal(data);

	}

	public synchronized byte[] decode(byte[] data) throws Exception {
		// 用密匙初始化Cipher对象
		cipher.init(Cipher.DECRYPT_MODE, key, iv);

		// 正式执行解密操作
		return cipher.doFinal(data);

	}

	private void initCiper(final String des_key) throws Exception {

		// DESKeySpec uses only the first 8 bytes of the key and throws InvalidKeyException if
		// fewer than 8 are supplied.
		DESKeySpec dks = new DESKeySpec(des_key.getBytes("UTF-8"));

		iv = new IvParameterSpec(DES_IV);

		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");

		key = keyFactory.generateSecret(dks);

		cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");

	}
	
	public static DesEncrypt getInstance() throws Exception {
		
		return getInstance("");
		
	}
	
	public static DesEncrypt getInstance(String des_key) throws Exception {

		// A null or empty key selects the DES_KEY constant; any other key is used as given.
		if (TextUtils.isEmpty(des_key)) {
			inst = new DesEncrypt();
		} else {			
			inst = new DesEncrypt(des_key);
		}

		return inst;

	}
}
