package com.galnovex.chaoke.base.esn.vo.app;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class SummerAppDetail implements Serializable {

    private String appId;
    private String homepage;
    private boolean update;
    private String version;
    private String downloadURL;

    public String getAppId() {
        return appId;
    }

    public String getHomepage() {
        return homepage;
    }

    public void setHomepage(String homepage) {
        this.homepage = homepage;
    }

    public boolean isUpdate() {
        return update;
    }

    public String getVersion() {
        return version;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }
}
