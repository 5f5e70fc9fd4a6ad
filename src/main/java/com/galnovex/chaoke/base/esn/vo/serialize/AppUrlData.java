package com.galnovex.chaoke.base.esn.vo.serialize;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class AppUrlData implements Serializable {

    private String sdkType;
    private String url;
    private String androidDownloadUrl;
    private String maUrl;
    private String system;

    public String getSdkType() {
        return sdkType;
    }

    public String getUrl() {
        return url;
    }

    public String getAndroidDownloadUrl() {
        return androidDownloadUrl;
    }

    public String getMaUrl() {
        return maUrl;
    }

    public String getSystem() {
        return system;
    }
}
