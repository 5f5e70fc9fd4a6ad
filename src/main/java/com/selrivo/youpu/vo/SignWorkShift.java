/*
 * Holds one work shift's attendance rules: start, end and statement times as "HH:mm" strings,
 * flextime minutes, a face-detection flag and lists of allowed addresses and Wi-Fi networks.
 * Getters turn the minute counts into milliseconds and the time strings into epoch milliseconds,
 * either on 1 January 1970 or on the current date in GMT+8. A string that fails to parse yields 0
 * after its stack trace is printed.
 */
package com.selrivo.youpu.vo;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class SignWorkShift implements Serializable {
    private long updateTime;

    private String startWorkAttendance;
    private String endWorkAttendance;
    private int totalWorkMin;

    private int accountId;
    private int szId;

    private List<SignWorkAddress> workAddress;
    private List<SignWorkWifi> workWifis;

    private String statementInTime;

    /**
     * Starts at 1, so face detection reads as on until setFaceDetect stores another value.
     */
    private int isFaceDetect = 1;

    /**
     * 人脸识别功能已启动
     */
    private static final int FACE_DETECT_ON = 1;

    /**
     * Both flextimes are stored in minutes and only handed out as milliseconds.
     */
    private int leaveFlextime;
    private int lateFlextime;

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getStartWorkAttendance() {
        return startWorkAttendance;
    }

    public void setStartWorkAttendance(String startWorkAttendance) {
        this.startWorkAttendance = startWorkAttendance;
    }

    public String getEndWorkAttendance() {
        return endWorkAttendance;
    }

    public void setEndWorkAttendance(String endWorkAttendance) {
        this.endWorkAttendance = endWorkAttendance;
    }

    public int getTotalWorkMin() {
        return totalWorkMin;
    }

    public void setTotalWorkMin(int totalWorkMin) {
        this.totalWorkMin = totalWorkMin;
    }

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public int getSzId() {
        return szId;
    }

    public void setSzId(int szId) {
        this.szId = szId;
    }

    public List<SignWorkAddress> getWorkAddress() {
        return workAddress;
    }

    public void setWorkAddress(List<SignWorkAddress> workAddress) {
        this.workAddress = workAddress;
    }

    public List<SignWorkWifi> getWorkWifis() {
        return workWifis;
    }

    public void setWorkWifis(List<SignWorkWifi> workWifis) {
        this.workWifis = workWifis;
    }

    public String getStatementInTime() {
        return statementInTime;
    }

    public void setStatementInTime(String statementInTime) {
        this.statementInTime = statementInTime;
    }

    /**
     * True only for exactly 1; 0, 2 or any other stored value reads as off.
     */
    public boolean isFaceDetect() {
        return isFaceDetect == FACE_DETECT_ON;
    }

    public void setFaceDetect(int faceDetect) {
        isFaceDetect = faceDetect;
    }

    /**
     * Minutes times 60,000 in int arithmetic, e.g. 5 gives 300,000; values up to 35,791 minutes
     * fit without overflow.
     */
    public int getLeaveFlextimeInMillis() {
        return leaveFlextime * 60 * 1000;
    }

    public int getLateFlextimeInMillis() {
        return lateFlextime * 60 * 1000;
    }

    /**
     * Parses in the default time zone, giving milliseconds for that time on 1 January 1970 there;
     * in a GMT+8 zone "09:00" gives 3,600,000. Returns 0 if the text fails to parse.
     */
    public long getStartWorkAttendanceMs() {
        long startMs;
        try {
            startMs = new SimpleDateFormat("HH:mm", Locale.CHINA).parse(startWorkAttendance).getTime();
        } catch (ParseException e) {
            startMs = 0;
            e.printStackTrace();
        }
        return startMs;
    }

    public long getStartWorkAttendance1970Ms() {
        // The current instant, read in GMT+8, so the date kept after the hour and minute are
        // replaced is today's date in that zone, whatever the device zone.
        Calendar instance = Calendar.getInstance();
        instance.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));

        long nowMs;
        try {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.CHINA);
            format.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
            nowMs = format.parse(startWorkAttendance).getTime();
            // The parse uses GMT+8, so the 8-hour shift gives back the written hour.
            // For example, "09:00" becomes 3,600,000 + 28,800,000 = 32,400,000, which is hour 9,
            // minute 0.
            nowMs = nowMs + (long) 1000 * 60 * 60 * 8;
            // Whole hours and leftover minutes of the time of day; seconds and milliseconds are
            // cleared below so the result lands exactly on the minute.
            int hour = (int) (nowMs / (1000 * 60 * 60));
            int minute = (int) (nowMs / (1000 * 60) % 60);
            instance.set(Calendar.HOUR_OF_DAY, hour);
            instance.set(Calendar.MINUTE, minute);
            instance.set(Calendar.SECOND, 0);
            instance.set(Calendar.MILLISECOND, 0);
            // Today's date in GMT+8 at the shift start, as epoch milliseconds.
            nowMs = instance.getTimeInMillis();
        } catch (ParseException e) {
            nowMs = 0;
            e.printStackTrace();
        }
        return nowMs;
    }

    /**
     * Same as getStartWorkAttendanceMs: default-zone parse on 1 January 1970, 0 on failure.
     */
    public long getEndWorkAttendanceMs() {
        long endMs;
        try {
            endMs = new SimpleDateFormat("HH:mm", Locale.CHINA).parse(endWorkAttendance).getTime();
        } catch (ParseException e) {
            endMs = 0;
            e.printStackTrace();
        }
        return endMs;
    }

    /**
     * Same steps as getStartWorkAttendance1970Ms on endWorkAttendance: "18:30" parses to
     * 37,800,000, plus 28,800,000 gives 66,600,000, so hour 18 and minute 1,110 % 60 = 30.
     */
    public long getEndWorkAttendance1970Ms() {
        Calendar instance = Calendar.getInstance();
        instance.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));

        long nowMs;
        try {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.CHINA);
            format.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
            nowMs = format.parse(endWorkAttendance).getTime();
            nowMs = nowMs + (long) 1000 * 60 * 60 * 8;
            int hour = (int) (nowMs / (1000 * 60 * 60));
            int minute = (int) (nowMs / (1000 * 60) % 60);
            instance.set(Calendar.HOUR_OF_DAY, hour);
            instance.set(Calendar.MINUTE, minute);
            instance.set(Calendar.SECOND, 0);
            instance.set(Calendar.MILLISECOND, 0);
            nowMs = instance.getTimeInMillis();
        } catch (ParseException e) {
            nowMs = 0;
            e.printStackTrace();
        }
        return nowMs;
    }

    /**
     * Same conversion applied to statementInTime, returning today's date in GMT+8 at that time, or
     * 0 if the text fails to parse.
     */
    public long getStatementInTime1970Ms() {
        Calendar instance = Calendar.getInstance();
        instance.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));

        long nowMs;
        try {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.CHINA);
            format.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
            nowMs = format.parse(statementInTime).getTime();
            nowMs = nowMs + (long) 1000 * 60 * 60 * 8;
            int hour = (int) (nowMs / (1000 * 60 * 60));
            int minute = (int) (nowMs / (1000 * 60) % 60);
            instance.set(Calendar.HOUR_OF_DAY, hour);
            instance.set(Calendar.MINUTE, minute);
            instance.set(Calendar.SECOND, 0);
            instance.set(Calendar.MILLISECOND, 0);
            nowMs = instance.getTimeInMillis();
        } catch (ParseException e) {
            nowMs = 0;
            e.printStackTrace();
        }
        return nowMs;
    }
}
