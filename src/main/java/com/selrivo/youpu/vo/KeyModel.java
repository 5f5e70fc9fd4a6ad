package com.selrivo.youpu.vo;

/**
 * One key of the random digit keyboard: its key code and its label.
 */
public class KeyModel {
    private int code;
    private String lable;

    public KeyModel(int code, String lable) {
        this.code = code;
        this.lable = lable;
    }

    public int getCode() {
        return code;
    }

    public String getLable() {
        return lable;
    }
}
