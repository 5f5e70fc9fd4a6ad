// Stand-in for Umeng social SDK: share and sign-in controller. No platform app (WeChat, QQ, ...) is installed on this host: a share reports "client missing" (40002 for QQ/QZone) or failure, the share board closes at once (cancel, 40000), and sign-in and user info fail.
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMediaObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UMSocialService {
    private static final int ST_CANCEL = 40000;
    private static final int ST_QQ_CLIENT_MISSING = 40002;
    private static final int ST_FAILED = -1;

    private final SocializeEntity entity;
    private final SocializeConfig config = new SocializeConfig();
    private final List<SocializeListeners.SnsPostListener> listeners = new ArrayList<SocializeListeners.SnsPostListener>();
    private final List<UMediaObject> media = new ArrayList<UMediaObject>();
    private String shareContent;

    UMSocialService(String descriptor) {
        entity = new SocializeEntity(descriptor);
    }

    public SocializeConfig getConfig() {
        return config;
    }

    public void setShareContent(String content) {
        shareContent = content;
    }

    public void setShareMedia(UMediaObject object) {
        media.add(object);
    }

    public void registerListener(SocializeListeners.SnsPostListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void unregisterListener(SocializeListeners.SnsPostListener listener) {
        listeners.remove(listener);
    }

    private void report(SHARE_MEDIA platform, int code, SocializeListeners.SnsPostListener listener) {
        List<SocializeListeners.SnsPostListener> all = new ArrayList<SocializeListeners.SnsPostListener>(listeners);
        if (listener != null && !all.contains(listener)) all.add(listener);
        for (SocializeListeners.SnsPostListener l : all) l.onStart();
        for (SocializeListeners.SnsPostListener l : all) l.onComplete(platform, code, entity);
    }

    private static int shareCode(SHARE_MEDIA platform) {
        boolean qq = platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.QZONE;
        return qq && SocializeConfig.hasPlatform(platform) ? ST_QQ_CLIENT_MISSING : ST_FAILED;
    }

    public void postShare(Activity activity, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        report(platform, shareCode(platform), listener);
    }

    public void directShare(Activity activity, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        report(platform, shareCode(platform), listener);
    }

    public void openShare(Activity activity, boolean forceLogin) {
        report(null, ST_CANCEL, null);
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
        if (listener == null) return;
        listener.onStart(platform);
        listener.onError(new SocializeException(platform + " sign-in is not available: its app is not installed"), platform);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
        if (listener == null) return;
        listener.onStart();
        listener.onComplete(ST_FAILED, new HashMap<String, Object>());
    }
}
