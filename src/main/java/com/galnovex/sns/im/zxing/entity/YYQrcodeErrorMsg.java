package com.galnovex.sns.im.zxing.entity;

import java.util.List;
import java.util.Map;
import java.io.Serializable;

public class YYQrcodeErrorMsg implements Serializable {
    private int detailCode;

    public int getDetailCode() {
        return detailCode;
    }

    public void setDetailCode(int detailCode) {
        this.detailCode = detailCode;
    }

}
