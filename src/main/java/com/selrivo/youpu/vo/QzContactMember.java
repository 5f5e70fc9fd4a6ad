package com.selrivo.youpu.vo;

/**
 * The server's contacts time stamp and whether contacts may be searched locally.
 */
public class QzContactMember implements java.io.Serializable {
    private String time;
    private boolean canSearchFromLocal;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean canSearchFromLocal() {
        return canSearchFromLocal;
    }

    public void setCanSearchFromLocal(boolean canSearchFromLocal) {
        this.canSearchFromLocal = canSearchFromLocal;
    }
}
