/*
 * Computes MD5 digests as lowercase hex for a string's bytes, for a single file read in fixed
 * chunks, and for every file in a directory, gathered into a path-to-digest map built on the file
 * method. The string and file methods print failures and return null rather than throwing.
 */
package com.galnovex.sns.im.util;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * @Description: MD5 工具类
 */
public class MD5Util2 {
	/**
	 * Chunk size for streaming file reads, so a large file is never held in memory whole.
	 */
	private static final int BUFFER_LENGTH = 1024;

	/**
	 * Encodes the string with the platform default charset, so the same text can hash differently
	 * under other charsets; a null argument fails inside the try and yields null.
	 */
	public final static String getMd5Str(String s) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F' };
		try {
			byte[] btInput = s.getBytes();
			// 获得MD5摘要算法的 MessageDigest 对象
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			// 使用指定的字节更新摘要
			mdInst.update(btInput);
			// 获得密文
			byte[] md = mdInst.digest();
			// 把密文转换成十六进制的字符串形式
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// The byte is sign-extended to int, so the mask after the shift is required; byte
				// 0xAB gives high nibble A and low nibble B.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			// The table is uppercase, so lowercasing here makes the output match toHex.
			return new String(str).toLowerCase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static void main(String[] args) {
		for (int i = 0; i < 10; i++) {
			long st = System.currentTimeMillis();
			System.out.println(MD5Util2.getFileMD5(new File("/Users/sampleuser/Downloads/用户数据清单.xlsx")));
			System.out.println(System.currentTimeMillis() - st);
		}
	}

	/**
	 * Returns null for directories or missing paths and on any read failure.
	 */
	public static String getFileMD5(File file) {
		if (!file.isFile()) {
			return null;
		}
		MessageDigest digest = null;
		FileInputStream in = null;
		byte buffer[] = new byte[BUFFER_LENGTH];
		int len;
		try {
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			while ((len = in.read(buffer, 0, BUFFER_LENGTH)) != -1) {
				digest.update(buffer, 0, len);
			}
			// The stream is closed here on success; the catch block closes it on failure.
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (in != null) {
				try {
					in.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			return null;
		}
		return toHex(digest.digest());
	}

	private static String toHex(byte[] bytes) {
		String str = "";
		for (byte b : bytes) {
			// Masking removes the sign, so negative bytes map to 0x80–0xFF; values below 0x10 get
			// a leading zero, e.g. 0x0A becomes "0a", which keeps the result at 32 characters.
			int tmp = b & 0xFF;
			if (tmp < 0x10 && tmp >= 0x00) {
				str += "0";
				str += (Integer.toHexString(tmp));
			} else {
				str += (Integer.toHexString(tmp));
			}
		}
		return str;
	}

	/**
	 * Keys are file paths. Subdirectories are merged in when recursive is true; otherwise they
	 * reach getFileMD5, return null and are skipped.
	 */
	public static Map<String, String> getDirMD5(File folder, boolean recursive) {
		Map<String, String> map = null;
		if (!folder.isDirectory()) {
			return null;
		}
		map = new HashMap<String, String>();
		File files[] = folder.listFiles();
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (file.isDirectory() && recursive) {
				Map<String, String> m = getDirMD5(file, recursive);
				map.putAll(m);
			} else {
				String md5 = getFileMD5(file);
				if (md5 != null) {
					map.put(file.getPath(), md5);
				}
			}
		}
		return map;

	}

}
