package com.galnovex.sns.im.entity.pubaccount;

import java.util.List;
import java.util.Map;
import java.io.Serializable;

public class YYPubAccounDetailInfo implements Serializable {
    private DetailInfo result;

    public DetailInfo getResult() {
        return result;
    }

    public void setResult(DetailInfo result) {
        this.result = result;
    }

    public static class DetailInfo implements java.io.Serializable {

    }

}
