package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class ResPatchError implements Serializable {

    private String category;
    private String stage;
    private String message;
    private long timestamp;
    private String url;
    private String versionOld;
    private String appVersion;
    private String deviceType;
    private String systemVersion;

    public void setCategory(String category) {
        this.category = category;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersionOld(String versionOld) {
        this.versionOld = versionOld;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }
}
