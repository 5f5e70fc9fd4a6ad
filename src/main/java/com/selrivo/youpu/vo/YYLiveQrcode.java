package com.selrivo.youpu.vo;

/**
 * The state of a live-video QR code; status 1 is valid.
 */
public class YYLiveQrcode implements java.io.Serializable {
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
