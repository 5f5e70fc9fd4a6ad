/*
 * Decides, from a notice's detail type, whether its row offers an action button to the user.
 */
package com.galnovex.sns.im.adapter.oldnotify;

import android.text.TextUtils;

import com.galnovex.sns.im.manager.ESNNoticeDetailEnum;

/**
 * 加入群邀请、加入群申请，群新申请、加入空间申请、日程提醒、审批流程、日程邀请
 *
 */
public class NoticeUtil {
	/**
	 * Returns true only for a non-empty value equal to one of the seven listed enum values, so
	 * null gives false. TeamNotifyRow also requires the message's pending state to be 0 before it
	 * shows the button.
	 */
	public static boolean showOperateButton(String type_detail) {
		return !TextUtils.isEmpty(type_detail) && (ESNNoticeDetailEnum.GROUP_INVITE_APPLY.getValue().equals(type_detail)
				|| ESNNoticeDetailEnum.GROUP_APPLY.getValue().equals(type_detail) 
				|| ESNNoticeDetailEnum.GROUP_NEW_APPLY.getValue().equals(type_detail)
				|| ESNNoticeDetailEnum.QZ_APPLY_NEW.getValue().equals(type_detail)
				|| ESNNoticeDetailEnum.SCHEDULE_INVITE.getValue().equals(type_detail) 
				|| ESNNoticeDetailEnum.TAG_REQUEST_APPROVE_NOTICE.getValue().equals(type_detail) 
				|| ESNNoticeDetailEnum.CALENDAR_SHARE_INVITE.getValue().equals(type_detail));
	}
}
