/*
 * Holds a single attendance record: its id, date, time, subject, content, address, an int type
 * code, an int report flag and a proof photo reference. All are plain fields with getters and
 * setters. Date and time are kept as separate strings and are not parsed or checked here.
 */
package com.selrivo.youpu.app.checking.bean;

import java.io.Serializable;

/**
 * 一条考勤记录
 * 
 */
public class SignBean implements Serializable {

    /**
     * Kept fixed so Java serialization does not derive an id from the class shape; it must be
     * changed by hand if a field change breaks old serialized records.
     */
    private static final long serialVersionUID = 1L;
    /**
     * These codes are the values stored in signType. setSignType accepts any int, so values
     * outside 0 to 3 are neither rejected nor mapped to a constant.
     */
    public static final int TYPE_SIGN = 0; // 签到
    public static final int TYPE_SIGN_OUT = 1; // 签退
    public static final int TYPE_SIGN_ACTIVITY = 2; // 互动考勤
    public static final int TYPE_SIGN_EXPECTION = 3; // 异常考勤
    // 考勤id
    private String signId;
    // 考勤日期
    private String signDate;
    // 考勤时间
    private String signTime;
    // 考勤主题
    private String signSubject;
    // 考勤内容
    private String signContent;
    // 考勤地点
    private String signAddress;
    // 考勤类型,取值见TYPE_SIGN等常量
    private int signType;
    // 是否已报备
    private int ispass;
    // 出勤证明照片
    private String outPhoto;

    public String getSignId() {
        return signId;
    }

    public void setSignId(String signId) {
        this.signId = signId;
    }

    public String getSignDate() {
        return signDate;
    }

    public void setSignDate(String signDate) {
        this.signDate = signDate;
    }

    public String getSignTime() {
        return signTime;
    }

    public void setSignTime(String signTime) {
        this.signTime = signTime;
    }

    public String getSignSubject() {
        return signSubject;
    }

    public void setSignSubject(String signSubject) {
        this.signSubject = signSubject;
    }

    public String getSignContent() {
        return signContent;
    }

    public void setSignContent(String signContent) {
        this.signContent = signContent;
    }

    public String getSignAddress() {
        return signAddress;
    }

    public void setSignAddress(String signAddress) {
        this.signAddress = signAddress;
    }

    public int getSignType() {
        return signType;
    }

    public void setSignType(int signType) {
        this.signType = signType;
    }

    /**
     * Returns the raw int rather than a boolean, so callers decide which values count as reported.
     */
    public int getIspass() {
        return ispass;
    }

    public void setIspass(int ispass) {
        this.ispass = ispass;
    }

    /**
     * Returns the stored text as given; this class does not load or check the photo.
     */
    public String getOutPhoto() {
        return outPhoto;
    }

    public void setOutPhoto(String outPhoto) {
        this.outPhoto = outPhoto;
    }

}
