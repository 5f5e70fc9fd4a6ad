/*
 * Maps a message to a row-type ordinal: app ids -110 and -100 from its app key give dynamic (0),
 * and any other id gives app (1).
 */
package com.galnovex.sns.im.adapter.notify;

import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.util.JUMPHelper;

public enum AppNotifyEnum {
    dynamic, app;

    public static int getType(YYMessage msg) {
        int appId = JUMPHelper.getAppId(msg.getAppKey());
        int type;
        if (appId == -110 || appId == -100) { // 动态
            type = dynamic.ordinal();
        } else {
            type = app.ordinal();
        }
        return type;
    }
}
