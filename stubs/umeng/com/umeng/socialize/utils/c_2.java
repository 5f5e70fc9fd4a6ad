// Stand-in for Umeng social SDK (obfuscated name): listeners that do nothing.
package com.umeng.socialize.utils;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import java.util.Map;

public class c_2 {
    public static SocializeListeners.UMDataListener createDataListener() {
        return new SocializeListeners.UMDataListener() {
            public void onStart() { }
            public void onComplete(int status, Map<String, Object> info) { }
        };
    }

    public static SocializeListeners.SnsPostListener createSnsPostListener() {
        return new SocializeListeners.SnsPostListener() {
            public void onStart() { }
            public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) { }
        };
    }

    public static SocializeListeners.UMAuthListener creAuthListener() {
        return new SocializeListeners.UMAuthListener() {
            public void onStart(SHARE_MEDIA platform) { }
            public void onError(SocializeException e, SHARE_MEDIA platform) { }
            public void onComplete(Bundle value, SHARE_MEDIA platform) { }
            public void onCancel(SHARE_MEDIA platform) { }
        };
    }
}
