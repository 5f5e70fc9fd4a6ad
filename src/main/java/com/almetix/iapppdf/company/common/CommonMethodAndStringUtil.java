/*
 * Shared helpers and constants. The helpers cover MD5 hex digests, conversion between PDF date
 * strings and "yyyy-MM-dd HH:mm:ss", GMT-to-local time formatting, and overwriting bytes inside an
 * existing file. The integer constants 0x01 to 0x13 are distinct indexes, beside two port numbers
 * and two action strings.
 */
package com.almetix.iapppdf.company.common;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 一些公用函数
 */
public class CommonMethodAndStringUtil implements AlmetixConstant {

	/**
	 * 对字符串进行MD5处理的散列工具类
	 */
	public static class MD5EncodeUtil {

		/**
		 * Returns 32 lowercase hex characters for the UTF-8 bytes. Java platforms must support
		 * both MD5 and UTF-8, so the checked exceptions are rethrown as unchecked ones.
		 */
		public static String md5String(String originString) {
			byte[] hash;
			try {
				//md5给定数据构建新数字的散列
				hash = MessageDigest.getInstance("MD5")
						//digest--执行最终的数字更新操作，包括填充必要的位，数字执行数字更新操作
						.digest(originString.getBytes("UTF-8"));
						//getBytes —返回一个字节数组，其中包含此String的编码版本
			} catch (NoSuchAlgorithmException e) {
				throw new RuntimeException("Huh, MD5 should be supported?", e);
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("Huh, UTF-8 should be supported?", e);
			}

			StringBuilder hex = new StringBuilder(hash.length * 2);//每个字节对应两个十六进制字符
			for (byte b : hash) {
				// Integer.toHexString drops the leading zero, so byte 0x0A would give "a"; the
				// padding keeps it as "0a".
				if ((b & 0xFF) < 0x10)//不足两位时补0
					hex.append("0");
				hex.append(Integer.toHexString(b & 0xFF));
			}

			return hex.toString();
		}
	}


	public static final int FULLSIGNER_NUM = 0x01;
	/**
	 *单独签名
	 */
	public static final int SIGNER_NUM = 0x02;
	/**
	 * 删除单独签名所需要的广播属性索引
	 */
	public static final int DELETE_SIGNER_NUM = 0x03;
	/**
	 * 拍照所需要的广播属性索引
	 */
	public static final int CAMERA_NUM = 0x04;
	/**
	 * 删除图片所需要的广播属性索引
	 */
	public static final int DELETEPHOTO_NUM = 0x05;
	public static final int SYNC_NUM = 0x06;
	/**
	 * 手写批注所需要的广播属性索引
	 */
	public static final int NOTE_NUM = 0x07;
	/**
	 * 删除手写批注所需要的广播属性索引
	 */
	public static final int NOTE_DEL_NUM = 0x08;
	/**
	 * 手写批注列表广播属性
	 */
	public static final int NOTE_LIST = 0x09;
	/**
	 * 书签列表所需要的广播属性索引
	 */
	public static final int BOOKMARK_LIST = 0x0A;
	/**
	 * 删除手写签名所需要的广播属性索引
	 */
	public static final int DELETE_SIGNATURE_NUM = 0x0B;
	/**
	 * 保存文档
	 */
	public static final int SAVE_DOCUMENT = 0x0C;
	/**
	 * TEXT批注列表
	 */
	public static final int TEXT_LIST = 0x0D;
	/**
	 * 关闭文件发送状态
	 */
	public static final int FILE_CLOSE = 0x0E;
	/**
	 * 添加手写签名
	 */
	public static final int SIGNATURE_ADD = 0x0F;
	/**
	 * 删除手写签名
	 */
	public static final int SIGNATURE_DEL = 0x10;


	public static final int ANNOT_SOUND = 0x11;
	public static final int ANNOT_SOUND_DEL = 0x12;
	public static final int ANNOT_MANAGEMENT = 0x13;



	public static final int SYNC_PORT = 1112;


	public static final String SYNCPAGEACTION = "action_com.almetix.iAppPDF.syncPage";
	public static final String UPDATEPAGEACTION = "action_com.almetix.iAppPDF.updatePage";
	public static final int UPDATE_PORT = 1111;


	/**
	 * 将PDF日期格式化为 yyyy-MM-dd HH:mm:ss
	 * @return 格式化后的时间，空串时返回null
	 */
	public static String formatDateTime(String str){
		String newStr=null;
		if(str.length()!=0){
			// Skips the two-character prefix and takes the next 14 digits as yyyyMMddHHmmss,
			// dropping any zone suffix; a string shorter than 16 characters throws
			// StringIndexOutOfBoundsException.
			String time=str.substring(2,16);
			newStr=time.substring(0, 4)+"-"+time.substring(4, 6)+"-"+time.substring(6, 8)+" "+time.substring(8,10)+":"+time.substring(10,12)+":"+time.substring(12,14);
		}
		return newStr;
	}
	/**
	 * 将 yyyy-MM-dd HH:mm:ss 格式的时间转换为PDF日期格式
	 * @return PDF日期字符串
	 */
	public static String formatDateTimeToPDF(String str){
		String newStr="";
		if(str.length()!=0){
			// Copies digits from fixed positions, dropping the separators, and appends a fixed
			// +08'00' offset; empty input gives an empty string, not null.
			newStr="D:"+str.substring(0, 4)+str.substring(5, 7)+str.substring(8, 10)+str.substring(11, 13)
					+str.substring(14, 16)+str.substring(17, 19)+"+08'00'";
		}
		return newStr;
	}
	/**
	 * GMT时间转换为本地时间
	 * @return 本地时间
	 */
	public static String GMT2LocalTime(String gmtDateTime){
		String str=null;
		try {
			// The parser reads the text as GMT, while nowFormat uses the device default zone, so
			// the printed time is shifted by the local offset; on a parse failure it returns null.
			SimpleDateFormat gmtDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			gmtDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
			Date gmtDate = gmtDateFormat.parse(gmtDateTime);
			// 转换为本地时间
			SimpleDateFormat nowFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			str = nowFormat.format(gmtDate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}


	/**
	 * 将文件中pos之后的字节替换为字符串的UTF-8字节，并写回文件
	 */
	public static void replace(String ridPath, String PASValue, int pos) {
		// The file keeps its length. Bytes at indexes pos+1 through pos+kbdLen are replaced and
		// all other bytes are kept. For a 10-byte file, pos 2 and the value "ab", bytes 0–2 stay,
		// bytes 3–4 become a and b, and bytes 5–9 stay. The new bytes must fit inside the file. A
		// missing file is skipped.
		File file = new File(ridPath);
		if (file.exists()) {// 存在
			try {
				// 将要输入的串转化为字节数组
				byte[] kbdByte = PASValue.getBytes("UTF-8");
				int kbdLen = kbdByte.length;// 实际字节长度
				// 先转换为字节数据
				FileInputStream input = new FileInputStream(file);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] b = new byte[1024];
				int n;
				try {
					while ((n = input.read(b)) != -1) {
						bos.write(b, 0, n);
					}
				} finally {
					input.close();
				}
				byte[] rb = bos.toByteArray();// 源字节数组
				byte[] nb = new byte[rb.length];// 总字节长度
				// 复制替换位置之前的字节
				System.arraycopy(rb, 0, nb, 0, pos + 1);
				// 复制进替换的数据
				System.arraycopy(kbdByte, 0, nb, pos + 1, kbdLen);
				// 后续的数据
				System.arraycopy(rb, pos + kbdLen + 1, nb, pos + kbdLen + 1,nb.length - pos - kbdLen - 1);
				// 输出
				if (file.exists()) {// 存在，删掉重建
					// The file is recreated empty before getFile writes the whole new array.
					file.delete();
					file.createNewFile();
				}
				getFile(nb, file);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 将字节数组转换成文件
	 */
	private static void getFile(byte[] bfile, File file) {
		// Closing bos also closes fos; a second close on a FileOutputStream does nothing. Write
		// errors are printed, not thrown.
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			bos.write(bfile);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
