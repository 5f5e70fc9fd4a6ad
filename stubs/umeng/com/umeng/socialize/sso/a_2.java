// Stand-in for Umeng social SDK (obfuscated name): QQ SSO handler.
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class a_2 extends d {
    private final String appId;
    private final String appKey;

    public a_2(Activity activity, String appId, String appKey) {
        super(SHARE_MEDIA.QQ, 5658);
        this.appId = appId;
        this.appKey = appKey;
    }
}
