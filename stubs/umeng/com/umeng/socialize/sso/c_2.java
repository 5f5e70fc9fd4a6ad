// Stand-in for Umeng social SDK (obfuscated name): QQ zone SSO handler.
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class c_2 extends d {
    private final String appId;
    private final String appKey;
    private String targetUrl;

    public c_2(Activity activity, String appId, String appKey) {
        super(SHARE_MEDIA.QZONE, 5657);
        this.appId = appId;
        this.appKey = appKey;
    }

    public void setTargetUrl(String url) {
        targetUrl = url;
    }
}
