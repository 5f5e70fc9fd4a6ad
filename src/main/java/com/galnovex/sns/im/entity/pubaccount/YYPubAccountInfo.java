package com.galnovex.sns.im.entity.pubaccount;

import java.util.List;
import java.util.Map;
import java.io.Serializable;

public class YYPubAccountInfo implements Serializable {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean implements java.io.Serializable {

    }

}
