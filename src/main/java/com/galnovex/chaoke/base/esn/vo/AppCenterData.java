package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class AppCenterData implements Serializable {

    private String name;
    private String isvName;
    private String logo;
    private int isAuthorized;
    private String btnName;
    private String btnUrl;

    public String getName() {
        return name;
    }

    public String getIsvName() {
        return isvName;
    }

    public String getLogo() {
        return logo;
    }

    public int getIsAuthorized() {
        return isAuthorized;
    }

    public String getBtnName() {
        return btnName;
    }

    public String getBtnUrl() {
        return btnUrl;
    }
}
