package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class AppGrayUpdate implements Serializable {

    private boolean update;
    private String packageUrl;
    private String releaseNote;

    public boolean isUpdate() {
        return update;
    }

    public String getPackageUrl() {
        return packageUrl;
    }

    public String getReleaseNote() {
        return releaseNote;
    }
}
