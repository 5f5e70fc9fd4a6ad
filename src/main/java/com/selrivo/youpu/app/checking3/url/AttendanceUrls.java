/*
 * Holds the addresses of the attendance web pages, each the sign base URL plus a hash route on
 * distup/index.html.
 */
package com.selrivo.youpu.app.checking3.url;

import com.galnovex.chaoke.base.esn.contants.ESNConstants;

public class AttendanceUrls {

	/**
	 * Routes that take parameters end in '?', so callers append "token=" directly; shareUrl takes
	 * none.
	 */
	public static class Pages {
		// 外勤考勤
		public static final String outsideAttendanceUrl = ESNConstants.URL_SIGN + "distup/index.html#/OutsideAttendance?";
		// 外勤考勤详情
		public static final String outsideAttendanceDetailUrl = ESNConstants.URL_SIGN + "distup/index.html#/OutsideAttendanceDetail?";
		// 补录中午考勤
		public static final String fillNoonAttendanceUrl = ESNConstants.URL_SIGN + "distup/index.html#FillNoonAttendance?";
		// 分享
		public static final String shareUrl = ESNConstants.URL_SIGN + "distup/index.html#share";
		// 帮助中心
		public static final String helpCenterUrl = ESNConstants.URL_SIGN + "distup/index.html#HelpCenter?";
		// 考勤报表
		public static final String analysesUrl = ESNConstants.URL_SIGN + "distup/index.html#Analyses?";
	}
}
