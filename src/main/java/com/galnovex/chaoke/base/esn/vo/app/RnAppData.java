package com.galnovex.chaoke.base.esn.vo.app;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class RnAppData implements Serializable {

    private String bundleName;
    private String moduleName;
    private String extendInfo;
    private String appid;

    public String getBundleName() {
        return bundleName;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getExtendInfo() {
        return extendInfo;
    }

    public String getAppid() {
        return appid;
    }
}
