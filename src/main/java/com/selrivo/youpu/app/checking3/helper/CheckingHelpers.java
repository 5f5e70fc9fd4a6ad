/*
 * Maps between the attendance alarm actions and a 0 or 1 on-duty/off-duty type, and builds the
 * addresses of the attendance web pages with the user's token as the first query parameter.
 */
package com.selrivo.youpu.app.checking3.helper;

import com.galnovex.chaoke.base.esn.util.DateUtil;
import com.selrivo.youpu.app.checking3.url.AttendanceUrls;

import java.net.URLDecoder;

/**
 * @Description 考勤帮助
 */
public class CheckingHelpers {

    public static class AlarmActions {
        /**
         * 获取上下班闹钟广播Action的整型表示
         *
         * @param alarmType 闹钟广播Action
         * @return 0、上班；1、下班
         */
        public static int getAlarmType(String alarmType) {
            // Both the current and the legacy off-duty actions give 1; every other string, known
            // or not, gives 0, and a null action throws NullPointerException from the switch.
            int type = 0;
            switch (alarmType) {
                case "com.offduty.alarm.clock":
                case "com.diwork.offduty.alarm.clock":
                    type = 1;
                    break;
                case "com.sampledev.alarm.clock":
                case "com.diwork.onduty.alarm.clock":
                default:
                    break;
            }

            return type;
        }

        /**
         * 0 gives the on-duty action and any other value the off-duty one; getAlarmType reads both
         * this set and the legacy set, so either maps back to the same type.
         */
        public static String getAlarmAction(int type) {
            return type == 0 ?
                    "com.diwork.onduty.alarm.clock" : "com.diwork.offduty.alarm.clock";
        }

        public static String getLegacyAlarmAction(int type) {
            return type == 0 ?
                    "com.sampledev.alarm.clock" : "com.offduty.alarm.clock";
        }
    }

    public static class WebUrls {
        /**
         * 拼接帮助中心地址
         *
         * @param token token（URL编码）
         * @return Url字符串
         */
        public static String buildHelpCenterUrl(String token) {
            // The base address already ends in '?', so the token is the first parameter; it is
            // decoded with the platform default charset and appended without being encoded again.
            return new StringBuffer(AttendanceUrls.Pages.helpCenterUrl)
                    .append("token=").append(URLDecoder.decode(token))
                    .toString();
        }

        public static String buildOutsideAttendanceUrl(String token) {
            return new StringBuffer(AttendanceUrls.Pages.outsideAttendanceUrl)
                    .append("token=").append(URLDecoder.decode(token))
                    .toString();
        }

        public static String buildOutsideAttendanceDetailUrl(String token, long recordId) {
            return new StringBuffer(AttendanceUrls.Pages.outsideAttendanceDetailUrl)
                    .append("token=").append(URLDecoder.decode(token))
                    .append("&id=").append(recordId)
                    .toString();
        }

        public static String buildFillNoonAttendanceUrl(String token, String markTime, long signTime, int lateStatus) {
            // markTime is appended as given, date is the moment this URL is built in milliseconds,
            // and signTime is formatted by DateUtil.
            return new StringBuffer(AttendanceUrls.Pages.fillNoonAttendanceUrl)
                    .append("token=").append(URLDecoder.decode(token))
                    .append("&noonType=1")
                    .append("&markTime=").append(markTime)
                    .append("&date=").append(System.currentTimeMillis())
                    .append("&signTime=").append(DateUtil.getTimeFormat5(signTime))
                    .append("&signState=").append(lateStatus)
                    .toString();
        }

        public static String buildAnalysesUrl(String token) {
            return new StringBuffer(AttendanceUrls.Pages.analysesUrl)
                    .append("token=").append(URLDecoder.decode(token))
                    .toString();
        }
    }
}
