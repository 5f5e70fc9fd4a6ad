/*
 * Encrypts and decrypts byte arrays with DES in CBC mode with PKCS5 padding, using a key and IV
 * fixed in the code, through one lazily created shared instance. encrypt and decrypt share a
 * single Cipher and re-initialise it on every call. They are synchronized so that one thread
 * cannot switch the cipher's mode while another is in doFinal.
 */
package com.selrivo.youpu.app.checking.http;

import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesCipher {
	
	private static final byte iv[] = { 0x12, 0x34, 0x56, 0x78, (byte) 0x90,
		(byte) 0xAB, (byte) 0xCD, (byte) 0xEF };
	
	private AlgorithmParameterSpec ivSpec = null;
	private Key key = null;

	private Cipher cipher = null;
	
	private DesCipher() throws Exception {
		DESKeySpec keySpec = new DESKeySpec("CHANGEME".getBytes("UTF-8"));
		ivSpec = new IvParameterSpec(iv);

		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		key = keyFactory.generateSecret(keySpec);
		
		cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		
	}
	
	public synchronized byte[] encrypt(byte[] data) throws Exception {
		cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);
		return cipher.doFinal(data);
	}
	
	public synchronized byte[] decrypt(byte[] data) throws Exception {
		cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
		return cipher.doFinal(data);
	}
	
	////////////// singleton ////////////////
	private volatile static DesCipher instance = null;

	/**
	 * Double-checked locking on the volatile field builds the instance once. If construction
	 * throws, the exception reaches the caller, instance stays null and the next call tries again.
	 */
	public static DesCipher getInstance() throws Exception {
		if (instance == null) {
			synchronized (DesCipher.class) {
				if (instance == null) {
					instance = new DesCipher();
				}
			}
		}
		return instance;
	}

}
