/*
 * Returns cached app extra data for a user from the local database. When the cache is missing or
 * dates from an earlier day, it asks the ESN API provider to load the data again, but it still
 * returns the stale or null value right away. The single instance is created eagerly.
 */
package com.galnovex.sns.im.core.manager.message;

import com.galnovex.sns.im.core.YYIMChatDBUtil;
import com.galnovex.sns.im.core.YYIMProviderHandler;
import com.galnovex.sns.im.entity.message.YYMessageAppExtra;
import com.galnovex.sns.im.util.JUMPHelper;

import java.util.Calendar;

/**
 * 消息拉取pc信息
 *
 */
public class MessageAppExtraManager {
    private static final MessageAppExtraManager manager = new MessageAppExtraManager();

    private MessageAppExtraManager() {

    }

    public static MessageAppExtraManager getInstance() {
        return manager;
    }


    public YYMessageAppExtra queryApp(String userId) {
        YYMessageAppExtra app = null;
        String userid = userId;
        int appid = JUMPHelper.getAppId(userid);
        // Ids whose app id is -100 or -110 skip both the lookup and the reload, and null is
        // returned.
        if (appid != -100 && appid != -110) {
            app = YYIMChatDBUtil.queryApp(userId);
            if (app == null
                    || isExpire(app)) {
                YYIMProviderHandler.getInstance().getEsnApiProvider()
                        .loadApp(userid);
            }
        }
        return app;

    }

    /**
     * Expiry works by calendar day, not by 24 hours: data cached at 23:59 expires at 00:00. Any
     * year change also expires it, which covers a Dec 31 cache read on Jan 1, where the day
     * difference is negative.
     */
    private boolean isExpire(YYMessageAppExtra app) {
        Calendar now = Calendar.getInstance();
        int today = now.get(Calendar.DAY_OF_YEAR);
        int thisYear = now.get(Calendar.YEAR);
        now.setTimeInMillis(app.getTs());
        int cache = now.get(Calendar.DAY_OF_YEAR);
        int cacheYear = now.get(Calendar.YEAR);
        if (thisYear != cacheYear || today - cache >= 1) {
            return true;
        }
        return false;
    }
}
