// Stand-in for Umeng social SDK (obfuscated name): WeChat handler (moments when set to circle).
package com.umeng.socialize.a.a;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

public class a_2 {
    private final String appId;
    private final String appSecret;
    private boolean toCircle;

    public a_2(Context context, String appId, String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
    }

    public void setToCircle(boolean toCircle) {
        this.toCircle = toCircle;
    }

    public void addToSocialSDK() {
        SocializeConfig.addPlatform(toCircle ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN, null);
    }
}
