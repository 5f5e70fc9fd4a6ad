package com.selrivo.youpu.vo;

/**
 * A sign-in reminder: type 0 is on duty, 1 off duty; noticeswitch 1 is on; time is HH:mm.
 */
public class SignRemindBean implements java.io.Serializable {
    private int type;
    private int noticeswitch;
    private String time;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getNoticeswitch() {
        return noticeswitch;
    }

    public void setNoticeswitch(int noticeswitch) {
        this.noticeswitch = noticeswitch;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
