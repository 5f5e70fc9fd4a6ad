package com.galnovex.uap.um.security;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * The encodings of the service protocol by "tp": "base64", and "des" (DES/ECB/PKCS5 over Base64)
 * with the key of the system property "um.des.key". Null for "none", an unknown tp, or "des"
 * without a key.
 */
public class UMProtocolManager {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static UMEncrypt getEncryption(String tp) {
		if ("base64".equalsIgnoreCase(tp)) {
			return new UMEncrypt() {
				@Override
				public String encode(String plain) {
					return Base64.encodeToString(plain.getBytes(UTF8), Base64.NO_WRAP);
				}

				@Override
				public String decode(String text) {
					try {
						return new String(Base64.decode(text, Base64.DEFAULT), UTF8);
					} catch (IllegalArgumentException e) {
						throw new Error("bad base64 data", e);
					}
				}
			};
		}
		if ("des".equalsIgnoreCase(tp)) {
			final String key = System.getProperty("um.des.key");
			if (key == null || key.length() < 8) {
				return null;
			}
			return new UMEncrypt() {
				@Override
				public String encode(String plain) {
					return Base64.encodeToString(run(Cipher.ENCRYPT_MODE, plain.getBytes(UTF8)), Base64.NO_WRAP);
				}

				@Override
				public String decode(String text) {
					return new String(run(Cipher.DECRYPT_MODE, Base64.decode(text, Base64.DEFAULT)), UTF8);
				}

				private byte[] run(int mode, byte[] data) {
					try {
						Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
						cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(UTF8))));
						return cipher.doFinal(data);
					} catch (Exception e) {
						throw new Error("des failed: " + e.getMessage(), e);
					}
				}
			};
		}
		return null;
	}
}
