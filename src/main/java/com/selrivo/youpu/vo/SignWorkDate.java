package com.selrivo.youpu.vo;

/**
 * A special work date; status 0 means a working day.
 */
public class SignWorkDate implements java.io.Serializable {
    private String date;
    private int status;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
