// Stand-in for Umeng social SDK: the platforms added to the SDK and the SSO handlers by request code.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.sso.d;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SocializeConfig {
    private static final Set<SHARE_MEDIA> PLATFORMS = EnumSet.noneOf(SHARE_MEDIA.class);
    private static final Map<Integer, d> SSO_HANDLERS = new HashMap<Integer, d>();
    private String sinaCallbackUrl;
    private boolean toastClosed;

    public static synchronized void addPlatform(SHARE_MEDIA platform, UMSsoHandler handler) {
        PLATFORMS.add(platform);
        if (handler instanceof d) SSO_HANDLERS.put(handler.getRequestCode(), (d) handler);
    }

    public static synchronized boolean hasPlatform(SHARE_MEDIA platform) {
        return PLATFORMS.contains(platform);
    }

    public void setSsoHandler(UMSsoHandler handler) {
        handler.addToSocialSDK();
    }

    public void setSinaCallbackUrl(String url) {
        sinaCallbackUrl = url;
    }

    public void removePlatform(SHARE_MEDIA... platforms) {
        synchronized (SocializeConfig.class) {
            for (SHARE_MEDIA p : platforms) PLATFORMS.remove(p);
        }
    }

    public void closeToast() {
        toastClosed = true;
    }

    public d getSsoHandler(int requestCode) {
        synchronized (SocializeConfig.class) {
            return SSO_HANDLERS.get(requestCode);
        }
    }
}
