package com.galnovex.sns.im.entity.esn;

import java.util.List;
import java.util.Map;
import java.io.Serializable;

public class ImAppRespBean implements Serializable {
    private String appid;
    private String redirectUrl;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }


    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }
}
