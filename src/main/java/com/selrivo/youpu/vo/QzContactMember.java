package com.selrivo.youpu.vo;

/**
 * The server's contacts time stamp and whether contacts may be searched locally.
 */
public class QzContactMember implements java.io.Serializable {
    private long time;
    private boolean canSearchFromLocal;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean canSearchFromLocal() {
        return canSearchFromLocal;
    }

    public void setCanSearchFromLocal(boolean canSearchFromLocal) {
        this.canSearchFromLocal = canSearchFromLocal;
    }
}
