/*
 * Defines the kinds of recent session, and getType classifies a recent chat and returns its
 * constant's ordinal, so reordering the constants changes the returned numbers.
 */
package com.galnovex.sns.im.adapter;

import android.text.TextUtils;

import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYRecentChat;
import com.galnovex.sns.im.util.JUMPHelper;

/**
 * 会话类型
 */

public enum RecentTypeEnum {
	/**
	 * 聊天
	 */
	CHAT,
	/**
	 * 群组
	 */
	GROUP_CHAT,
	/**
	 * 系统会话
	 */
	SYS_CHAT,
	/**
	 * 公共账号会话
	 */
	PUB_ACCOUNT_CHAT,

	/**
	 * 以 group 开头的群组
	 */
	TEAM,

	/**
	 * 公共账号通知
	 */
	NOTIFY,
	/**
	 * 待办
	 */
	TODO_CENTER,
	/**
	 * 文件助手
	 */
	FILE_ASSISTANT,;
	public static int getType(YYRecentChat recentChat) {

		// The peer id is the sender for received messages and the recipient otherwise.
		final String chatId = recentChat.getDirection().equals(YYMessage.DIRECTION_RECEIVE) ? recentChat.getFromId() : recentChat.getToId();
		int type;
		type = chatId.equals("todo_center_message_id") ? TODO_CENTER.ordinal()
				: recentChat.getChat_type().equals("groupchat") ?
				//群组
				(chatId.startsWith("group") ? TEAM : GROUP_CHAT).ordinal()
				//系统会话
				: (recentChat.getChat_type().equals("systemchat") ?
				SYS_CHAT :
				//公共账号
				recentChat.getChat_type().equals("pubaccountchat") ?
						(chatId.startsWith("pubaccount") || !TextUtils.isEmpty(recentChat.getGroup()) ?
								NOTIFY :
								PUB_ACCOUNT_CHAT) : (JUMPHelper.isOwn(chatId) ?
						FILE_ASSISTANT : CHAT)).ordinal();
		return type;
	}

}
