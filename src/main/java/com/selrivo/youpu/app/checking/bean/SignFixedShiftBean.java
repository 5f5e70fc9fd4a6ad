/*
 * Holds one punch on a fixed shift: a numeric id, the punch time as a long, a location, a display
 * time string, and int codes for type, state, highlight and Wi-Fi. The nested SignType and
 * SignState classes list the codes meant for signType and signState. The setters do not check
 * values against them.
 */
package com.selrivo.youpu.app.checking.bean;

public class SignFixedShiftBean {

    private long signinId;
    private long signTime;
    private String location;
    private String markTime;
    private int signType;
    private int signState;
    private int isHighted;
    private int isWifi;

    public long getSigninId() {
        return signinId;
    }

    public void setSigninId(long signinId) {
        this.signinId = signinId;
    }

    /**
     * Only the stored value 1 reads as true; 0, 2 or any other int reads as false. The same rule
     * applies to isWifi.
     */
    public boolean isHighted() {
        return isHighted == 1;
    }

    public void setIsHighted(int isHighted) {
        this.isHighted = isHighted;
    }

    public boolean isWifi() {
        return isWifi == 1;
    }

    public void setIsWifi(int isWifi) {
        this.isWifi = isWifi;
    }

    public long getSignTime() {
        return signTime;
    }

    public void setSignTime(long signTime) {
        this.signTime = signTime;
    }

    public int getSignType() {
        return signType;
    }

    public void setSignType(int signType) {
        this.signType = signType;
    }

    public int getSignState() {
        return signState;
    }

    public void setSignState(int signState) {
        this.signState = signState;
    }

    public String getMarkTime() {
        return markTime;
    }

    public void setMarkTime(String markTime) {
        this.markTime = markTime;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * Values for signType: 0 normal sign-in or sign-out, 1 outing and 2 make-up.
     */
    public static class SignType {
        public static final int NORMAL = 0; //签到或签退
        public static final int OUT_CHECK = 1; // 外出考勤
        public static final int ADD_CHECK = 2; // 补签
    }

    /**
     * Values for signState: 0 on time, 1 late and 2 left early.
     */
    public static class SignState {
        public static final int NORMAL = 0; //正常
        public static final int LATE = 1; //迟到
        public static final int EARLY = 2; //早退
    }
}
