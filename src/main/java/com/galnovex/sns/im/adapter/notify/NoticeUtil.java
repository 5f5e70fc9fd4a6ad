/*
 * Returns true only when the key is non-empty and equals the value of one of seven
 * ESNNoticeDetailEnum entries; any other key, including null or empty, gives false.
 */
package com.galnovex.sns.im.adapter.notify;

import android.text.TextUtils;

import com.galnovex.sns.im.manager.ESNNoticeDetailEnum;

public class NoticeUtil {
    public static boolean showOperateButton(String key) {
        return !TextUtils.isEmpty(key) && (ESNNoticeDetailEnum.GROUP_INVITE_APPLY.getValue().equals(key) ||
                ESNNoticeDetailEnum.GROUP_APPLY.getValue().equals(key) ||  ESNNoticeDetailEnum.GROUP_NEW_APPLY.getValue().equals(key) ||
                ESNNoticeDetailEnum.QZ_APPLY_NEW.getValue().equals(key) || ESNNoticeDetailEnum.SCHEDULE_INVITE.getValue().equals(key) ||
                ESNNoticeDetailEnum.TAG_REQUEST_APPROVE_NOTICE.getValue().equals(key) || ESNNoticeDetailEnum.CALENDAR_SHARE_INVITE.getValue().equals(key));
    }
}
