/*
 * Maps attendance codes to display labels and colors, copies a file while adding one to each byte,
 * and expands short weekday names. Every method is static, and the only shared state is the
 * LOGO_COLORS table. The label and color lookups return a default for unrecognised non-null codes
 * rather than throwing.
 */
package com.selrivo.youpu.app.checking.util;

import android.content.Context;
import android.graphics.Color;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CheckinUtil {

	/**
	 * Holds seven color resource ids, not color values, so valid indexes are 0 to 6. Each entry
	 * must be resolved through the resources to get an ARGB int.
	 */
	public static int[] LOGO_COLORS = new int[] {
		R.color.logo_0,
		R.color.logo_1,
		R.color.logo_2,
		R.color.logo_3,
		R.color.logo_4,
		R.color.logo_5,
		R.color.logo_6
	};

	/**
	 * Maps the string codes "01" to "14" to leave and exception labels. An unknown code returns
	 * the empty string, and a null type throws NullPointerException because a switch on a String
	 * calls hashCode.
	 */
	public static String getCheckTypeName(String type) {
		String checkTypeName = "";
		switch (type) {
		case "01":
			checkTypeName = "迟到";
			break;

		case "02":
			checkTypeName = "漏刷卡";
			break;

		case "03":
			checkTypeName = "事假";
			break;

		case "04":
			checkTypeName = "病假";
			break;

		case "05":
			checkTypeName = "产假";
			break;

		case "06":
			checkTypeName = "班车迟到";
			break;

		case "07":
			checkTypeName = "公事外出";
			break;

		case "08":
			checkTypeName = "外地出差";
			break;

		case "09":
			// Only code "09" is read from string resources through the application context, so
			// this branch needs the application context to be available.
			checkTypeName = ESNBaseApplication.getContext().getResources().getString(R.string.early_checking);
			break;

		case "10":
			checkTypeName = "哺乳期";
			break;

		case "11":
			checkTypeName = "婚假";
			break;

		case "12":
			checkTypeName = "丧假";
			break;

		case "13":
			checkTypeName = "年假";
			break;

		case "14":
			checkTypeName = "调休";
			break;
		}
		return checkTypeName;
	}

	/**
	 * Maps 1, 2 and 3 to pending, approved and rejected; 0 and every other value fall through to
	 * the absent label.
	 */
	public static String getApproveStatusName(int approveStatus) {
		String approveStatusName = "";
		switch (approveStatus) {
		case 1:
			approveStatusName = "待审批";
			break;

		case 2:
			approveStatusName = "已同意";
			break;

		case 3:
			approveStatusName = "已拒绝";
			break;

		default:
			approveStatusName = "缺勤";
			break;
		}
		return approveStatusName;
	}

	/**
	 * Uses the same 1/2/3 codes as getApproveStatusName, so each label has a matching color. The
	 * transparent starting value is always overwritten, because the default branch sets gray.
	 */
	public static int getApproveColor(Context context, int approveStatus) {
		int color = 0x00000000;
		switch (approveStatus) {
		case 1:
			color = context.getResources().getColor(R.color.checkin_approve_yellow);
			break;

		case 2:
			color = context.getResources().getColor(R.color.checking_green);
			break;

		case 3:
			// The rejected color is a fixed hex string parsed on each call instead of a resource.
			color = Color.parseColor("#FA6771");
			break;

		default:
			color = context.getResources().getColor(R.color.checkin_gray_text);
			break;
		}
		return color;
	}

	/**
	 * 加密(复制)文件：每个字节加1后写入目标文件
	 */
	public static void copyFileEncrypted(String originPath, String desPath) throws Exception {
		File originFile = new File(originPath);
		File desFile = new File(desPath);
		// Both streams are opened before the try, so a missing source file throws to the caller.
		// Errors while copying are printed and rethrown, so a partial target is not taken as done.
		InputStream is = new FileInputStream(originFile);
		OutputStream os;
		try {
			os = new FileOutputStream(desFile);
		} catch (IOException e) {
			is.close();
			throw e;
		}
		try {
			byte[] bytes = new byte[1024];
			byte[] copyBytes = new byte[1024];
			byte cacheByte;
			int cacheLength = 0;
			// Reads in 1024-byte chunks and transforms and writes only the first cacheLength
			// bytes, so a short final read writes no stale bytes from the previous chunk. For
			// example, a 2500-byte file takes reads of 1024, 1024 and 452.
			while ((cacheLength = is.read(bytes)) > 0) {
				for (int i = 0; i < cacheLength; i++) {
					if (bytes[i] == 0xFF) {
						cacheByte = (byte) 0x00;
					} else {
						// Adds one and narrows back to a byte, so the value wraps: 0x7F (127)
						// becomes 0x80 (-128).
						cacheByte = (byte) ((int) bytes[i] + 1);
					}
					copyBytes[i] = cacheByte;
				}
				os.write(copyBytes, 0, cacheLength);
				// Flushes after every chunk, so the written data is handed to the file before the
				// next read.
				os.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				os.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Expands the short labels 周一 to 周日 into the 星期 form. Any other input, null included, is
	 * returned unchanged, because equals is called on the constant.
	 */
	public static String getWeekdayName(String origin_name){
		String weekdayName = origin_name;
		if("周一".equals(origin_name)){
			weekdayName = "星期一";
		} else if("周二".equals(origin_name)){
			weekdayName = "星期二";
		} else if("周三".equals(origin_name)){
			weekdayName = "星期三";
		} else if("周四".equals(origin_name)){
			weekdayName = "星期四";
		} else if("周五".equals(origin_name)){
			weekdayName = "星期五";
		} else if("周六".equals(origin_name)){
			weekdayName = "星期六";
		} else if("周日".equals(origin_name)){
			weekdayName = "星期日";
		}
		return weekdayName;
	}
}
