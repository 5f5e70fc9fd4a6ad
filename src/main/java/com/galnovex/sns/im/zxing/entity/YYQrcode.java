package com.galnovex.sns.im.zxing.entity;

import java.util.List;
import java.util.Map;
import java.io.Serializable;

public class YYQrcode implements Serializable {
    private String mucqr_id;
    private android.graphics.Bitmap qrcode;
    private String uri;

    public String getMucqr_id() {
        return mucqr_id;
    }

    public void setMucqr_id(String mucqr_id) {
        this.mucqr_id = mucqr_id;
    }

    public android.graphics.Bitmap getQrcode() {
        return qrcode;
    }

    public void setQrcode(android.graphics.Bitmap qrcode) {
        this.qrcode = qrcode;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

}
