package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class ResPatch implements Serializable {

    private boolean update;
    private String patchMd5;
    private String patchUrl;
    private String latestVersion;
    private boolean fullUpdate;

    public boolean isUpdate() {
        return update;
    }

    public String getPatchMd5() {
        return patchMd5;
    }

    public String getPatchUrl() {
        return patchUrl;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public boolean isFullUpdate() {
        return fullUpdate;
    }
}
