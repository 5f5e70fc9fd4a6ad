package com.selrivo.youpu.vo;

/**
 * Whether the sport (pedometer) function is open: enable is "1" when on.
 */
public class OpenSport implements java.io.Serializable {
    private String enable;

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }
}
