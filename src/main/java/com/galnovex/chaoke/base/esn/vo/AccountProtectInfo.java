package com.galnovex.chaoke.base.esn.vo;

import java.io.Serializable;

/**
 * Data of the app's server answers (fields named as the JSON keys).
 */
public class AccountProtectInfo implements Serializable {

    private String sn;
    private String mobile;
    private String access_token;

    public String getSn() {
        return sn;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAccess_token() {
        return access_token;
    }
}
