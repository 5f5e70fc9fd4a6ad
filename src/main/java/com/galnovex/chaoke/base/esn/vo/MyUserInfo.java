package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;
import java.util.List;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class MyUserInfo implements Serializable {

    private String firstQzInfo;
    private List<QZInfo> qzList;
    private BaseInfo baseInfo;

    public String getFirstQzInfo() {
        return firstQzInfo;
    }

    public List<QZInfo> getQzList() {
        return qzList;
    }

    public BaseInfo getBaseInfo() {
        return baseInfo;
    }

    public void setBaseInfo(BaseInfo baseInfo) {
        this.baseInfo = baseInfo;
    }

    public static class QZInfo implements Serializable {
    }

    public static class BaseInfo implements Serializable {
    }
}
