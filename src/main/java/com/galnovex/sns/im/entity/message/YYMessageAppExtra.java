package com.galnovex.sns.im.entity.message;

import java.util.List;
import java.util.Map;
import java.io.Serializable;

public class YYMessageAppExtra implements Serializable {
    private String appIcon;
    private String appName;
    private String appkey;
    private String ts;

    public String getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public String getTs() {
        return ts;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

}
