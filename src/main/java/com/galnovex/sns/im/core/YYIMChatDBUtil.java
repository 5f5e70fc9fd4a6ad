/*
 * Static helpers that read and write the per-account IM tables through
 * YYIMDBHandler.getInstance(). Most queries are scoped by the logged-in user's full id from
 * YYIMSessionManager, and many readers switch to the fixed anonymous id when the session is
 * anonymous. Message writes feed the recent-chat table: addMessageToDB inserts a row and then
 * calls insertOrUpdateRecentChat, which derives the unread, @ and session-version counters, while
 * the revoke and delete paths walk those counters back. Most writers finish with a YYIMDBNotifier
 * call so observers reload; batch variants pass notify=false for each row and notify once at the
 * end. Bulk sync methods run inside excuteTransaction or excuteTransactionSync and stop early once
 * JUMPManager.isInited() turns false.
 */
package com.galnovex.sns.im.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import com.galnovex.sns.im.cache.YYIMEntityCacheManager;
import com.galnovex.sns.im.core.manager.todocenter.ToDoCenterHandler;
import com.galnovex.sns.im.db.BannedBlackListDBTable;
import com.galnovex.sns.im.db.BannedWhiteListDBTable;
import com.galnovex.sns.im.db.ChatExtraDBTable;
import com.galnovex.sns.im.db.ChatGroupDBTable;
import com.galnovex.sns.im.db.ChatGroupExtraDBTable;
import com.galnovex.sns.im.db.ChatGroupMemberDBTable;
import com.galnovex.sns.im.db.ChatGroupTagDBTable;
import com.galnovex.sns.im.db.CloudFileDBTable;
import com.galnovex.sns.im.db.CombineMessageDBTable;
import com.galnovex.sns.im.db.FileDBTable;
import com.galnovex.sns.im.db.FileHttpDBTable;
import com.galnovex.sns.im.db.MessageAppExtraDBTable;
import com.galnovex.sns.im.db.MessageDBTable;
import com.galnovex.sns.im.db.MucMessageReadStateDBTable;
import com.galnovex.sns.im.db.NetMeetingRecordDBTable;
import com.galnovex.sns.im.db.OrgStructDBTable;
import com.galnovex.sns.im.db.PubAccountDBTable;
import com.galnovex.sns.im.db.PubAccountTagDBTable;
import com.galnovex.sns.im.db.RecentMessageDBTable;
import com.galnovex.sns.im.db.TodoCenterDBTable;
import com.galnovex.sns.im.db.UserDBTable;
import com.galnovex.sns.im.db.UserTagDBTable;
import com.galnovex.sns.im.entity.BannedListEntity;
import com.galnovex.sns.im.entity.YYChatExtra;
import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.entity.YYChatGroupExtra;
import com.galnovex.sns.im.entity.YYChatGroupMember;
import com.galnovex.sns.im.entity.YYCloudFile;
import com.galnovex.sns.im.entity.YYFile;
import com.galnovex.sns.im.entity.YYFileHttpEntity;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYMessageContent;
import com.galnovex.sns.im.entity.YYOrgStruct;
import com.galnovex.sns.im.entity.YYPubAccount;
import com.galnovex.sns.im.entity.YYRecentChat;
import com.galnovex.sns.im.entity.YYUser;
import com.galnovex.sns.im.entity.chatgroup.YYChatGroupList;
import com.galnovex.sns.im.entity.content.YYVoipPubAccountContent;
import com.galnovex.sns.im.entity.message.YYCombineMessage;
import com.galnovex.sns.im.entity.message.YYMessageAppExtra;
import com.galnovex.sns.im.entity.message.YYMucMessageReadState;
import com.galnovex.sns.im.entity.todocenter.YYToDoList;
import com.galnovex.sns.im.entity.todocenter.YYTodoHistory;
import com.galnovex.sns.im.entity.todocenter.YYTodoItem;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.YMDbUtil;
import com.galnovex.sns.im.util.common.YMStorageUtil;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.MucMemberItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jump.util.StringUtils;

/**
 * IM数据库帮助类
 *
 */
public class YYIMChatDBUtil {
    /**
     * Log tag; the public-account bulk sync passes it to YYIMLogger when a single account fails
     * and is skipped.
     */
    private static final String TAG = YYIMChatDBUtil.class.getSimpleName();

    /**
     * 添加消息至数据库
     *
     * @param message 消息对象
     * @return Uri    ID
     */
    public static Uri addMessageToDB(final YYMessage message) {
        // Defaults to notifying observers and to updating the conversation's recent-chat row.
        return addMessageToDB(message, true);
    }

    /**
     * 添加消息至数据库
     *
     * @param message 消息对象
     * @param notify
     * @Return Uri ID
     */
    public static Uri addMessageToDB(final YYMessage message, boolean notify) {
        // Keeps the caller's notify choice and always updates the recent-chat row.
        return addMessageToDB(message, notify, true);
    }

    /**
     * 添加消息至数据库
     *
     * @param message 消息对象
     * @return Uri ID
     */
    public static Uri addMessageToDB(final YYMessage message, boolean notify, boolean updateRecent) {
        // The message row is inserted first. The follow-up steps run only when the insert returns
        // a Uri, so a failed insert leaves the notification, the combined children and the
        // recent-chat list untouched.
        Uri uri = YYIMDBHandler.getInstance().insert(MessageDBTable.CONTENT_URI, message.toContentValues());
        if (uri != null) {
            if (notify) {
                // Re-reads the row by pid and hands that stored message to the insert
                // notification, rather than the caller's object.
                YYIMDBNotifier.getInstance().notifyMessageInsert(queryMessageByPid(message.getPid()));
            }
            // 合并消息
            if (message.getType() == YYMessage.CONTENT_COMBINED) {
                // The child messages of a combined message go into the combine table keyed by the
                // parent's pid, which is where queryCombineMessages reads them back.
                insertCombineMessages(message.getChatContent(), message.getPid());
            }
            if (updateRecent) {
                // Passes notify through, so a silent insert also updates the recent-chat row
                // silently.
                insertOrUpdateRecentChat(message, notify);
            }
        }
        return uri;
    }

    /**
     * 添加或更新数据
     *
     * @param message 消息对象
     */
    public static synchronized void insertOrUpdateRecentChat(final YYMessage message, final boolean isNotify) {
        // Creates or refreshes the recent-chat row for the message's conversation. The method is
        // synchronized, so callers of it enter excuteTransactionSync one at a time and two of them
        // cannot interleave this read-modify-write of the counters. Exceptions thrown while the
        // row is read or written are caught by the inner try and swallowed, so a failure there
        // leaves the row unchanged and the caller is not told.
        YYIMDBHandler.getInstance().excuteTransactionSync(new Runnable() {
            @Override
            public void run() {
                String fullLoginId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
                String chatId;
                // The conversation key is the peer: the recipient for sent messages and the sender
                // for received ones, normalized to a full id. The revoke and delete paths use the
                // same rule to find the row again.
                if (message.getDirection() == YYMessage.DIRECTION_SEND) {
                    chatId = JUMPHelper.getFullId(message.getToId());
                } else {
                    chatId = JUMPHelper.getFullId(message.getFromId());
                }
                // Starts from the message's own recent-chat columns and then adds the pin,
                // do-not-disturb and group-assistant flags taken from the per-chat settings
                // tables, so the list row mirrors those settings.
                ContentValues cv = message.toRCContentValues();
                int isTop = YYChatGroupExtra.SETTING_OFF;
                int isNodistub = YYChatGroupExtra.SETTING_OFF;
                int collectToAssistant = YYChatGroupExtra.SETTING_OFF;

                // Group chats read YYChatGroupExtra, which also carries the collect-to-assistant
                // flag. Other chat types read YYChatExtra and leave that flag at SETTING_OFF. When
                // no settings row exists, every flag stays SETTING_OFF.
                if (message.getChat_type().equals("groupchat")) {
                    YYChatGroupExtra extra = queryChatGroupExtra(chatId);
                    isTop = extra != null ? extra.getChatTop() : YYChatGroupExtra.SETTING_OFF;
                    isNodistub = extra != null ? extra.getChatDisturb() : YYChatGroupExtra.SETTING_OFF;
                    collectToAssistant = (extra != null) ? extra.getCollectToAssistant() : YYChatGroupExtra.SETTING_OFF;
                } else {
                    YYChatExtra chatExtra = queryChatExtra(chatId);
                    isTop = chatExtra != null ? chatExtra.getChatTop() : YYChatExtra.SETTING_OFF;
                    isNodistub = chatExtra != null ? chatExtra.getChatDisturb() : YYChatExtra.SETTING_OFF;
                }
                cv.put("is_top", isTop);
                cv.put("is_nodistub", isNodistub);
                cv.put("is_collect_to_assistant", collectToAssistant);

                Cursor cursor = null;
                try {
                    // Reads the existing row through the join with the public-account table, so
                    // the agroup column is available in the update branch below.
                    cursor = YYIMDBHandler.getInstance().query(RecentMessageDBTable.CONTENT_JOIN_RECENTCHAT_URI,
                            RecentMessageDBTable.LEFT_JOIN_PUBACCOUNT_COLUMNS,
                            "self_id =? and group_chat_id =?",
                            new String[]{fullLoginId, chatId}, null);

                    // No row yet: this message creates the conversation entry, and its counters
                    // are set from scratch.
                    if (!cursor.moveToNext()) {
                        // An unread incoming message (status 0, direction receive) starts the
                        // unread count at 1 and sets last_readed_session_version one below its own
                        // version, so exactly this message counts as unread. For example, session
                        // version 5 stores 4, and version 0 stores 0 instead of -1.
                        if (message.getStatus() != null && message.getStatus() == 0 && message.getDirection() == YYMessage.DIRECTION_RECEIVE) {
                            // For a public account with a non-empty agroup, the per-group 'viewed'
                            // flag in YYIMSettings is reset to false. Errors are ignored so the
                            // row is still inserted.
                            if (message.getChat_type().equals("pubaccountchat")) {
                                try {
                                    YYPubAccount account = queryPubAccount(chatId);
                                    if (account != null && !TextUtils.isEmpty(account.getGroup())) {
                                        YYIMSettings.getInstance().setUserViewedSubsribed(YYIMSessionManager.getInstance().getUserId(), account.getGroup(), false);
                                    }
                                } catch (Exception e) {
                                }

                            } else if (message.getChat_type().equals("groupchat")) {
                                try {
                                    // A group collected to the assistant resets the assistant's
                                    // 'viewed' flag so the aggregate entry shows new content.
                                    if (collectToAssistant == YYChatGroupExtra.SETTING_ON) {
                                        YYIMSettings.getInstance().setUserViewedGroupAssistant(YYIMSessionManager.getInstance().getUserId(), false);
                                    }
                                } catch (Exception e) {
                                }
                            }
                            cv.put("newmsg_count", 1);
                            cv.put("ISAT", message.isAT() ? 1 : 0);
                            cv.put("last_readed_session_version", message.getSessionVersion() >= 1 ? message.getSessionVersion() - 1 : 0);
                        } else {
                            // Sent messages and messages already read start with zero counters and
                            // mark their own session version as read.
                            cv.put("newmsg_count", 0);
                            cv.put("ISAT", 0);
                            cv.put("last_readed_session_version", message.getSessionVersion());
                        }
                        // The @ marker is recorded even when the message is not counted as unread.
                        if (message.isAT()) {
                            cv.put("last_at_session_version", message.getSessionVersion());
                        }
                        YYIMDBHandler.getInstance().insert(RecentMessageDBTable.CONTENT_URI, cv);
                        if (isNotify) {
                            YYIMDBNotifier.getInstance().notifyRecentChatChange();
                        }
                    } else {
                        // An existing row: its counters are read back and adjusted rather than
                        // replaced by the message's own values.
                        long lastReadedVersion = YMDbUtil.getLong(cursor, "last_readed_session_version");
                        long lastAtVersion = YMDbUtil.getLong(cursor, "last_at_session_version");
                        long sessionVersion = YMDbUtil.getLong(cursor, "SESSION_VERSION");

                        int unreadCount = YMDbUtil.getInt(cursor, "newmsg_count");
                        int atCount = YMDbUtil.getInt(cursor, "ISAT");
                        // A negative stored count is treated as 0 before it is incremented. The
                        // net-meeting path below writes newmsg_count minus one and can leave such
                        // a value.
                        if (unreadCount < 0) {
                            unreadCount = 0;
                        }

                        long lastDate = YMDbUtil.getLong(cursor, "date");

                        // Only unread incoming messages that are not prompts move the counters.
                        // The unread count rises only when the message's session version is above
                        // the row's, so a repeated or older delivery is not counted twice. For
                        // example, stored 7 with incoming 8 adds one, while incoming 7 adds
                        // nothing.
                        if (message.getChatContent().getType() != YYMessage.CONTENT_PROMPT &&
                                message.getStatus() != null && message.getStatus() == 0 && message.getDirection() == YYMessage.DIRECTION_RECEIVE) {
                            if (message.getSessionVersion() > sessionVersion) {
                                unreadCount++;
                            }
                            if (message.getChat_type().equals("pubaccountchat")) {
                                try {
                                    // The agroup comes from the joined public-account columns of
                                    // the cursor, so no extra query is needed here.
                                    String agroup = YMDbUtil.getString(cursor, "agroup");
                                    if (!TextUtils.isEmpty(agroup)) {
                                        YYIMSettings.getInstance().setUserViewedSubsribed(YYIMSessionManager.getInstance().getUserId(), agroup, false);
                                    }
                                } catch (Exception e) {
                                }

                            } else if (message.getChat_type().equals("groupchat")) {
                                // The assistant flag is reset only when the conversation has
                                // unread messages after the increment above.
                                if (unreadCount > 0) {
                                    try {
                                        if (collectToAssistant == YYChatGroupExtra.SETTING_ON) {
                                            YYIMSettings.getInstance().setUserViewedGroupAssistant(YYIMSessionManager.getInstance().getUserId(), false);
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }
                            // Every qualifying @ message adds one to the @ count, but
                            // last_at_session_version only ever moves forward to a larger version.
                            if (message.isAT()) {
                                atCount++;
                                if (message.getSessionVersion() > lastAtVersion) {
                                    lastAtVersion = message.getSessionVersion();
                                }
                            }
                        }
                        // 已有更新的会话记录时只更新计数信息
                        if (lastDate > message.getDate()) {
                            // Clearing drops the message's text, date, sender and the settings
                            // flags, so an older message does not replace the newer preview. For
                            // example, a row dated 2000 and a message dated 1500 keep the row's
                            // preview, and only the counters and versions written next are stored.
                            cv.clear();
                        }
                        cv.put("newmsg_count", unreadCount);
                        cv.put("ISAT", atCount);
                        // The read marker is written back unchanged; this method never advances it
                        // on an existing row.
                        cv.put("last_readed_session_version", lastReadedVersion);
                        cv.put("last_at_session_version", lastAtVersion);
                        // SESSION_VERSION becomes the larger of the stored and incoming values,
                        // ignoring non-positive incoming versions, so it never decreases. For
                        // example, stored 7 with incoming 0 keeps 7.
                        if (message.getSessionVersion() > 0 && message.getSessionVersion() > sessionVersion) {
                            cv.put("SESSION_VERSION", message.getSessionVersion());
                        } else {
                            cv.put("SESSION_VERSION", sessionVersion);
                        }

                        // Passes isNotify through, so the update fires the recent-chat
                        // notification only when the caller asked for it.
                        YYIMChatDBUtil.updateRecentChat(chatId, cv, isNotify);
                    }
                } catch (Exception e) {
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        });
    }

    /**
     * 添加或更新数据
     *
     * @param message
     */
    public static void insertOrUpdateRecentChat(final YYMessage message) {
        // Defaults to notifying observers.
        insertOrUpdateRecentChat(message, true);
    }

    /**
     * 更新数据
     *
     * @param groupChatId
     * @param cv
     * @param notify      是否通知最近会话数据更新
     * @return int
     */
    public static int updateRecentChat(String groupChatId, ContentValues cv, boolean notify) {
        // Matches the row by the logged-in user and the normalized conversation id. It returns the
        // number of rows changed, which is 0 when the conversation has no recent-chat row. The
        // notification is still sent in that case.
        String fullLoginId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        int count = YYIMDBHandler.getInstance()
                .update(RecentMessageDBTable.CONTENT_URI,
                        cv,
                        "self_id =? and group_chat_id =?"
                        , new String[]{fullLoginId, JUMPHelper.getFullId(groupChatId)});
        if (notify) {
            YYIMDBNotifier.getInstance().notifyRecentChatChange();
        }
        return count;
    }

    /**
     * 更新数据
     *
     * @param groupChatId
     * @param cv
     */
    public static void updateRecentChat(String groupChatId, ContentValues cv) {
        // Always sends the recent-chat notification.
        updateRecentChat(groupChatId, cv, true);
    }


    /**
     * 获取消息列表
     *
     * @param groupChatId
     * @return List<YYMessage>
     */
    static List<YYMessage> queryMessages(String groupChatId) {
        // Returns every message of the conversation for the current account, oldest first, with
        // _id breaking ties on equal dates. Rows are read through the join with the extra table,
        // and each message is built with the constructor flag true. The list is empty, not null,
        // when nothing matches, and the cursor is closed even if the query throws.
        List<YYMessage> list = null;
        String strLoginId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        // Anonymous sessions store their rows under this fixed self_id, so reads must use it too.
        if (YYIMSessionManager.getInstance().isAnonymous()) {
            strLoginId = "anonymousUserId/ANONYMOUS";
        }
        list = new ArrayList<YYMessage>();

        Cursor cursor = null;
        try {

            cursor = YYIMDBHandler.getInstance().query(MessageDBTable.CONTENT_URI_JOIN_EXTRA,
                    MessageDBTable.ALL_COLUMNS_JOIN_EXTRA,
                    "self_id=? and " + MessageDBTable.tableColumn("group_chat_id") + "=?",
                    new String[]{strLoginId, JUMPHelper.getFullId(groupChatId)}, MessageDBTable.tableColumn("date") + "," + MessageDBTable.tableColumn("_id"));
            while (cursor.moveToNext()) {
                list.add(new YYMessage(cursor, true));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 获取消息列表
     *
     * @param groupChatId
     * @param status      为"desc"时按时间倒序
     * @return List<YYMessage>
     */
    static List<YYMessage> queryMessages(final String groupChatId, final String status) {
        List<YYMessage> list = null;
        String strLoginId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        if (YYIMSessionManager.getInstance().isAnonymous()) {
            strLoginId = "anonymousUserId/ANONYMOUS";
        }
        list = new ArrayList<YYMessage>();

        Cursor cursor = null;
        try {
            // Only the exact string "desc" reverses the order to newest first, with _id descending
            // as the tie-break; null, empty or any other value gives oldest first.
            if (!TextUtils.isEmpty(status) && status.equals("desc")) {
                cursor = YYIMDBHandler.getInstance().query(MessageDBTable.CONTENT_URI_JOIN_EXTRA,
                        MessageDBTable.ALL_COLUMNS_JOIN_EXTRA,
                        "self_id=? and " + MessageDBTable.tableColumn("group_chat_id") + "=?",
                        new String[]{strLoginId, JUMPHelper.getFullId(groupChatId)}, MessageDBTable.tableColumn("date") + " desc" + "," + MessageDBTable.tableColumn("_id") + " desc");
            } else {
                cursor = YYIMDBHandler.getInstance().query(MessageDBTable.CONTENT_URI_JOIN_EXTRA,
                        MessageDBTable.ALL_COLUMNS_JOIN_EXTRA,
                        "self_id=? and " + MessageDBTable.tableColumn("group_chat_id") + "=?",
                        new String[]{strLoginId, JUMPHelper.getFullId(groupChatId)}, MessageDBTable.tableColumn("date") + "," + MessageDBTable.tableColumn("_id"));
            }

            while (cursor.moveToNext()) {
                list.add(new YYMessage(cursor, true));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 获取会话对象
     *
     * @param groupChatId
     * @return YYRecentChat
     */
    public static YYRecentChat queryRecentChat(String groupChatId) {
        // Reads one recent-chat row joined with the public-account columns and returns null when
        // the conversation has none. Unlike most readers here it does not switch to the anonymous
        // id.
        YYRecentChat rc = null;
        String fullLoginId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        Cursor cursor = null;
        try {
            cursor = YYIMDBHandler.getInstance().query(RecentMessageDBTable.CONTENT_JOIN_RECENTCHAT_URI, RecentMessageDBTable.LEFT_JOIN_PUBACCOUNT_COLUMNS,
                    "group_chat_id =? and self_id =?",
                    new String[]{JUMPHelper.getFullId(groupChatId), fullLoginId}, null);

            if (cursor.moveToNext()) {
                rc = new YYRecentChat(cursor, false);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rc;
    }

    /**
     * 获取消息列表
     *
     * @param groupChatId
     * @param date
     * @return
     */
    static List<YYMessage> queryMessages(String groupChatId, long date) {
        // Messages dated at or after the given date, so the bound is inclusive, oldest first with
        // _id as the tie-break.
        List<YYMessage> list = null;
        String strLoginId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        if (YYIMSessionManager.getInstance().isAnonymous()) {
            strLoginId = "anonymousUserId/ANONYMOUS";
        }
        list = new ArrayList<YYMessage>();

        Cursor cursor = null;
        try {
            cursor = YYIMDBHandler.getInstance().query(MessageDBTable.CONTENT_URI_JOIN_EXTRA,
                    MessageDBTable.ALL_COLUMNS_JOIN_EXTRA,
                    "self_id=? and " + MessageDBTable.tableColumn("group_chat_id") + "=? and date >=?",
                    new String[]{strLoginId, JUMPHelper.getFullId(groupChatId), String.valueOf(date)}, MessageDBTable.tableColumn("date") + "," + MessageDBTable.tableColumn("_id"));
            while (cursor.moveToNext()) {
                list.add(new YYMessage(cursor, true));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 获取消息列表
     *
     * @param chatGroupId
     * @param pid
     * @return
     */
    public static List<YYMessage> queryMessagesAfter(String chatGroupId, String pid) {
        // Uses the anchor message's date as the lower bound, so the anchor itself and any messages
        // sharing its date are included. It returns null, not an empty list, when the pid is not
        // stored.
        YYMessage message = queryMessageByPid(pid, false);
        return message == null ? null : queryMessages(chatGroupId, message.getDate());
    }

    /**
     * 查询所有图片消息
     *
     * @param groupChatId
     * @return
     */
    static List<YYMessage> queryImageMessage(String groupChatId) {
        // Filters on the fixed type value 8 and reads plain message columns without the
        // extra-table join, sorted by date ascending. Messages are built with the constructor flag
        // false.
        List<YYMessage> list = null;
        String strLoginId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        if (YYIMSessionManager.getInstance().isAnonymous()) {
            strLoginId = "anonymousUserId/ANONYMOUS";
        }
        list = new ArrayList<YYMessage>();

        Cursor cursor = null;
        try {
            cursor = YYIMDBHandler.getInstance().query(MessageDBTable.CONTENT_URI,
                    MessageDBTable.ALL_COLUMNS,
                    "self_id=? and group_chat_id=? and type=?",
                    new String[]{strLoginId, JUMPHelper.getFullId(groupChatId), String.valueOf(8)}, MessageDBTable.tableColumn("date"));
            while (cursor.moveToNext()) {
                list.add(new YYMessage(cursor, false));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 根据消息类型查询消息列表
     *
     * @param groupChatId
     * @param type        消息类型
     * @return
     */
    static List<YYMessage> queryMessageByType(String groupChatId, int type) {
        // Same query as the one above but with a caller-chosen type, so any message type can be
        // listed for the conversation.
        List<YYMessage> list = null;
        String strLoginId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        if (YYIMSessionManager.getInstance().isAnonymous()) {
            strLoginId = "anonymousUserId/ANONYMOUS";
        }
        list = new ArrayList<>();

        Cursor cursor = null;
        try {
            cursor = YYIMDBHandler.getInstance().query(MessageDBTable.CONTENT_URI,
                    MessageDBTable.ALL_COLUMNS,
                    "self_id=? and group_chat_id=? and type=?",
                    new String[]{strLoginId, JUMPHelper.getFullId(groupChatId), String.valueOf(type)}, MessageDBTable.tableColumn("date"));
            while (cursor.moveToNext()) {
                list.add(new YYMessage(cursor, false));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 获取分页获取消息列表(倒序)
     *
     * @param groupChatId
     * @param start
     * @param limit       条数
     * @return
     */
    static List<YYMessage> queryMessages(String groupChatId, int start, int limit) {
        // Pages backwards from the newest message. The SQL sorts by date and _id descending and
        // applies 'limit start,limit', which is appended to the sort-order argument, and the page
        // is then re-sorted ascending for display. For example, start 20 and limit 20 fetch the
        // 21st to 40th newest messages and return them oldest first.
        String strLoginId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        if (YYIMSessionManager.getInstance().isAnonymous()) {
            strLoginId = "anonymousUserId/ANONYMOUS";
        }
        List<YYMessage> list = new ArrayList<YYMessage>();

        Cursor cursor = null;
        try {

            cursor = YYIMDBHandler.getInstance().query(MessageDBTable.CONTENT_URI_JOIN_EXTRA,
                    MessageDBTable.ALL_COLUMNS_JOIN_EXTRA,
                    "self_id=? and group_chat_id=?",
                    new String[]{strLoginId, JUMPHelper.getFullId(groupChatId)}, MessageDBTable.tableColumn("date") + " desc" + "," + MessageDBTable.tableColumn("_id") + " desc limit " + String.valueOf(start) + "," + String.valueOf(limit));

            while (cursor.moveToNext()) {
                list.add(new YYMessage(cursor, true));
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Collections.sort(list, new Comparator<YYMessage>() {

            @Override
            public int compare(YYMessage lhs, YYMessage rhs) {
                // Same keys as the SQL order but ascending; compareTo on getDate and get_id
                // expects both to be non-null.
                int compareValue = lhs.getDate().compareTo(rhs.getDate());
                if (compareValue == 0) {
                    compareValue = lhs.get_id().compareTo(rhs.get_id());
                }
                return compareValue;
            }
        });
        return list;
    }

    /**
     * 根据SessionVersion获取消息
     *
     * @param chatGroupId
     * @param sessionVersion
     * @return
     */
    static YYMessage queryMessagesByVersion(String chatGroupId, long sessionVersion) {
        // Returns the message with exactly this session version in the conversation, or null. No
        // sort order is given, so when several rows share a version any one of them may come back.
        YYMessage message = null;
        Cursor cursor = null;
        String strLoginId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        if (YYIMSessionManager.getInstance().isAnonymous()) {
            strLoginId = "anonymousUserId/ANONYMOUS";
        }
        try {
            cursor = YYIMDBHandler.getInstance().query(MessageDBTable.CONTENT_URI,
                    MessageDBTable.ALL_COLUMNS,
                    "self_id=? and SESSION_VERSION=? and group_chat_id =?"
                    , new String[]{strLoginId, String.valueOf(sessionVersion), JUMPHelper.getFullId(chatGroupId)}, null);
            if (cursor.moveToNext()) {
                message = new YYMessage(cursor, true);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return message;
    }

    /**
     * 获取分页行业消息列表
     *
     * @param start   起始位置
     * @param limit   分页条数
     * @param appKey
     * @param groupId
     * @return
     */
    static List<YYMessage> queryMessages(String groupId, String appKey, int start, int limit) {
        // Pages one app_key of the conversation, newest first in SQL, then re-sorts the page
        // ascending by date only. Messages with equal dates are not ordered by _id here.
        String strLoginId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        if (YYIMSessionManager.getInstance().isAnonymous()) {
            strLoginId = "anonymousUserId/ANONYMOUS";
        }
        List<YYMessage> list = new ArrayList<YYMessage>();

        Cursor cursor = null;
        try {

            cursor = YYIMDBHandler.getInstance().query(MessageDBTable.CONTENT_URI_JOIN_EXTRA,
                    MessageDBTable.ALL_COLUMNS_JOIN_EXTRA,
                    "self_id=? and " + MessageDBTable.tableColumn("group_chat_id") + "=? and app_key =?",
                    new String[]{strLoginId, JUMPHelper.getFullId(groupId), appKey}, MessageDBTable.tableColumn("date") + " desc limit " + String.valueOf(start) + "," + String.valueOf(limit));

            while (cursor.moveToNext()) {
                list.add(new YYMessage(cursor, true));
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Collections.sort(list, new Comparator<YYMessage>() {

            @Override
            public int compare(YYMessage lhs, YYMessage rhs) {
                return lhs.getDate().compareTo(rhs.getDate());
            }
        });
        return list;
    }

    /**
     * 获取分页行业消息列表
     *
     * @param start   起始位置
     * @param limit   分页条数
     * @param appKeys
     * @param groupId
     * @return
     */
    static List<YYMessage> queryMessages(String groupId, List<String> appKeys, int start, int limit) {
        String strLoginId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        if (YYIMSessionManager.getInstance().isAnonymous()) {
            strLoginId = "anonymousUserId/ANONYMOUS";
        }
        List<YYMessage> list = new ArrayList<YYMessage>();

        Cursor cursor = null;
        try {
            // One '?' is written per key so the keys are bound as arguments rather than inlined.
            // For example, three keys yield 'in (?,?,?)' with args [self, chat, k1, k2, k3].
            StringBuilder strAppKeys = new StringBuilder();
            List<String> args = new ArrayList<String>();
            args.add(strLoginId);
            args.add(JUMPHelper.getFullId(groupId));
            for (String appKey : appKeys) {
                if (strAppKeys.length() > 0) {
                    strAppKeys.append(",");
                }
                strAppKeys.append("?");
                args.add(appKey);
            }
            cursor = YYIMDBHandler.getInstance().query(MessageDBTable.CONTENT_URI_JOIN_EXTRA,
                    MessageDBTable.ALL_COLUMNS_JOIN_EXTRA,
                    "self_id=? and " + MessageDBTable.tableColumn("group_chat_id") + "=? and app_key in (" + strAppKeys + ")",
                    args.toArray(new String[args.size()]), MessageDBTable.tableColumn("date") + " desc limit " + String.valueOf(start) + "," + String.valueOf(limit));

            while (cursor.moveToNext()) {
                list.add(new YYMessage(cursor, true));
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Collections.sort(list, new Comparator<YYMessage>() {

            @Override
            public int compare(YYMessage lhs, YYMessage rhs) {
                return lhs.getDate().compareTo(rhs.getDate());
            }
        });
        return list;
    }

    /**
     * 分页获取网络会议记录
     *
     * @param chatgroupid
     * @param start
     * @param limit
     * @return
     */
    static List<YYVoipPubAccountContent> queryNetMeetingRecords(String chatgroupid, int start, int limit) {
        // Pages the conversation's net-meeting records, newest message_date first. Each row is
        // wrapped in a new YYVoipPubAccountContent whose content entity is read straight from the
        // cursor.
        String strLoginId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        if (YYIMSessionManager.getInstance().isAnonymous()) {
            strLoginId = "anonymousUserId/ANONYMOUS";
        }
        List<YYVoipPubAccountContent> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = YYIMDBHandler.getInstance().query(NetMeetingRecordDBTable.CONTENT_URI, NetMeetingRecordDBTable.QUERY_NET_MEETING_RECORD_PROJECTION,
                    "userId=? and chatgroup_id=?",
                    new String[]{strLoginId, JUMPHelper.getFullId(chatgroupid)},
                    NetMeetingRecordDBTable.tableColumn("message_date") + " desc limit " + String.valueOf(start) + "," + String.valueOf(limit));
            while (cursor.moveToNext()) {
                YYVoipPubAccountContent content = new YYVoipPubAccountContent();

                content.setContent(new YYVoipPubAccountContent.ContentEntity(cursor));
                list.add(content);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 删除当前用户的网络会议记录
     *
     * @return
     */
    static int delVoipNotifyMessage() {
        // Deletes every net-meeting record of the logged-in user, across all conversations, and
        // returns the number of rows removed.
        String strLoginId = YYIMSessionManager.getInstance().getUserId();
        int delete = YYIMDBHandler.getInstance().delete(NetMeetingRecordDBTable.CONTENT_URI, "userId =?",
                new String[]{JUMPHelper.getFullId(strLoginId)});
        return delete;
    }

    /**
     * 消息是否已存在于本地数据库
     *
     * @param pid
     * @return
     */
    public static boolean isMessageReceived(String pid) {
        // Counts rows with this pid for the current account. Any exception is logged and reported
        // as 'not received'. The cursor is closed in finally, including after the early return.
        String strLoginId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        Cursor cursor = null;
        try {
            cursor = YYIMDBHandler.getInstance().query(MessageDBTable.CONTENT_URI, new String[]{"count(_id)"},
                    "pid=? and self_id =?", new String[]{pid, strLoginId}, MessageDBTable.tableColumn("_id"));
            if (cursor.moveToFirst()) {
                int value = cursor.getInt(0);
                if (value > 0) {
                    return true;
                }
            }
        } catch (Exception e) {
            YYIMLogger.d(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * @param id
     * @return
     */
    static YYMessage queryMessageById(Integer id) {
        // Looks up the row through the id-specific content URI but still filters by the current
        // account, so an id stored under another account yields null.
        YYMessage message = null;
        String strLoginId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        Cursor cursor = null;
        try {
            cursor = YYIMDBHandler.getInstance().query(MessageDBTable.getContentURI(id),
                    MessageDBTable.ALL_COLUMNS,
                    "self_id =?",
                    new String[]{strLoginId},
                    null);

            if (cursor.moveToFirst()) {
                message = new YYMessage(cursor, false);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return message;
    }

    /**
     * 根据msgPacketId获取消息
     *
     * @param packetId
     * @return
     */
    public static YYMessage queryMessageByPid(String packetId) {
        // Defaults the YYMessage constructor flag to true.
        return queryMessageByPid(packetId, true);
    }

    /**
     * 根据msgPacketId获取消息
     *
     * @param packetId
     * @return
     */
    public static YYMessage queryMessageByPid(String packetId, boolean is_sysNextFile) {
        // Finds the message by packet id for the current account and passes the flag unchanged to
        // the YYMessage constructor; returns null when the pid is absent.
        YYMessage message = null;
        String strLoginId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        Cursor cursor = null;
        try {
            cursor = YYIMDBHandler.getInstance().query(MessageDBTable.CONTENT_URI,
                    MessageDBTable.ALL_COLUMNS,
                    "pid =? and self_id =?",
                    new String[]{packetId, strLoginId},
                    null);

            if (cursor.moveToFirst()) {
                message = new YYMessage(cursor, is_sysNextFile);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return message;
    }

    /**
     * 获取消息数目
     *
     * @return
     */
    static int queryNewMessageCount() {
        // Sums newmsg_count over the account's recent chats. It skips rows whose joined public
        // account has a non-null agroup and rows with do-not-disturb at SETTING_ON, so grouped
        // public accounts and muted chats do not add to the total.
        String strLoginId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        if (YYIMSessionManager.getInstance().isAnonymous()) {
            strLoginId = "anonymousUserId/ANONYMOUS";
        }
        Cursor cursor = null;
        int count = 0;
        String sb = "sum(" + RecentMessageDBTable.tableColumn("newmsg_count") + ") count";
        String[] columns = {sb};
        try {
            cursor = YYIMDBHandler.getInstance().query(RecentMessageDBTable.CONTENT_JOIN_RECENTCHAT_URI, columns,
                    RecentMessageDBTable.tableColumn("self_id") + " =? and " + PubAccountDBTable.tableColumn("agroup") + " is null and " + RecentMessageDBTable.tableColumn("is_nodistub") + " !=?",
                    new String[]{strLoginId, String.valueOf(YYChatExtra.SETTING_ON)}, null);
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * 获取消息数目
     *
     * @param groupChatId
     * @return
     */
    static int queryNewMessageCount(String groupChatId) {
        // Unread count of a single conversation, read from its recent-chat row through a sum
        // aggregate that returns one row.
        String strLoginId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        if (YYIMSessionManager.getInstance().isAnonymous()) {
            strLoginId = "anonymousUserId/ANONYMOUS";
        }
        Cursor cursor = null;
        int count = 0;
        String[] columns = {"sum(newmsg_count) count"};
        try {
            cursor = YYIMDBHandler.getInstance().query(RecentMessageDBTable.CONTENT_URI, columns,
                    "self_id =? and group_chat_id=?",
                    new String[]{strLoginId, JUMPHelper.getFullId(groupChatId)}, null);
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * 获取新消息的联系个数
     *
     * @return
     */
    static int queryNewNotifyUserCount() {
        // Counts conversations rather than messages: recent rows with at least one unread message,
        // under the same agroup and do-not-disturb exclusions as the total above. getCount is read
        // only when a first row exists, so an empty result stays 0.
        String strLoginId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        if (YYIMSessionManager.getInstance().isAnonymous()) {
            strLoginId = "anonymousUserId/ANONYMOUS";
        }
        Cursor cursor = null;
        int count = 0;
        String[] columns = {"pid"};
        String selection = RecentMessageDBTable.tableColumn("self_id") + " =? and " + PubAccountDBTable.tableColumn("agroup") + " is null and " + RecentMessageDBTable.tableColumn("is_nodistub") + " !=? and " + RecentMessageDBTable.tableColumn("newmsg_count") + " >0";
        try {
            cursor = YYIMDBHandler.getInstance().query(RecentMessageDBTable.CONTENT_JOIN_RECENTCHAT_URI, columns,
                    selection,
                    new String[]{strLoginId, String.valueOf(YYChatExtra.SETTING_ON)}, null);
            if (cursor.moveToFirst()) {
                count = cursor.getCount();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * 获取与自己的会话中状态为0的接收消息个数
     *
     * @return
     */
    static int queryOwnNewMsgCount() {
        // Counts unread incoming messages (direction 0, status 0) in the conversation whose id is
        // the user's own id; the same id is bound to both group_chat_id and self_id.
        String strLoginId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        if (YYIMSessionManager.getInstance().isAnonymous()) {
            strLoginId = "anonymousUserId/ANONYMOUS";
        }
        Cursor cursor = null;
        int count = 0;
        String[] columns = {"count(_id) _count"};
        String selection = "direction=0 and status=0 and "
                + MessageDBTable.tableColumn("group_chat_id") + " =?" + " and " + MessageDBTable.tableColumn("self_id") + "=?";
        try {
            cursor = YYIMDBHandler.getInstance().query(MessageDBTable.CONTENT_URI,
                    columns, selection, new String[]{strLoginId, strLoginId}, null);
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * 获取最近聊天列表
     *
     * @return List<YYRecentChat>
     */
    static List<YYRecentChat> queryRecentChat() {
        // Passing null skips the special-follow column, so the plain joined column set is used.
        return queryRecentChatWithMembers(null);
    }

    /**
     * 获取最近聊天列表
     *
     * @param specialFollowIds 特别关注Ids
     * @return List<YYRecentChat>
     */
    static List<YYRecentChat> queryRecentChatWithMembers(List<String> specialFollowIds) {
        // Returns an empty list when nobody is logged in.
        if (TextUtils.isEmpty(YYIMSessionManager.getInstance().getUserId())) {
            return new ArrayList<YYRecentChat>();
        }
        String strLoginId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        if (YYIMSessionManager.getInstance().isAnonymous()) {
            strLoginId = "anonymousUserId/ANONYMOUS";
        }
        List<YYRecentChat> list = null;
        // Pinned rows first, with a NULL is_top treated as SETTING_OFF, then the most recent date
        // first.
        String orderBy = "ifnull(" + RecentMessageDBTable.tableColumn("is_top") + "," + YYChatExtra.SETTING_OFF + ") DESC,"
                + RecentMessageDBTable.tableColumn("date") + " DESC";
        String[] columns = RecentMessageDBTable.RECENT_CHAT_JOIN_All_COLUMNS;
        // With special-follow ids, a correlated sub-query column named special_follow_count is
        // added. For each recent row it counts the account's messages in that conversation with a
        // session version above the row's last read version and an opposite_id among the given
        // ids. The ids are inlined rather than bound, so each is quoted with
        // DatabaseUtils.sqlEscapeString; two ids become two quoted literals joined by a comma.
        if (specialFollowIds != null && specialFollowIds.size() > 0) {

            StringBuilder specialFollowCondition = new StringBuilder();
            String strIds = "";
            for (String itemId : specialFollowIds) {
                String quotedId = DatabaseUtils.sqlEscapeString(JUMPHelper.getFullId(itemId));
                strIds = TextUtils.isEmpty(strIds) ? strIds + quotedId : strIds + "," + quotedId;
            }

            // 统计特别关注人员的未读消息数
            specialFollowCondition.append("(select count(")
                    .append(MessageDBTable.tableColumn("_id"))
                    .append(")  from ")
                    .append("chats")
                    .append(" where  ")
                    .append(RecentMessageDBTable.tableColumn("SESSION_VERSION"))
                    .append(">")
                    .append(RecentMessageDBTable.tableColumn("last_readed_session_version"))
                    .append(" and ")
                    .append(MessageDBTable.tableColumn("self_id"))
                    .append("=")
                    .append(RecentMessageDBTable.tableColumn("self_id"))
                    .append(" and ")
                    .append(MessageDBTable.tableColumn("group_chat_id"))
                    .append("=")
                    .append(RecentMessageDBTable.tableColumn("group_chat_id"))
                    .append(" and ")
                    .append(MessageDBTable.tableColumn("SESSION_VERSION"))
                    .append(">")
                    .append(RecentMessageDBTable.tableColumn("last_readed_session_version"))
                    .append(" and ")
                    .append(MessageDBTable.tableColumn("opposite_id"))
                    .append(" in (" + strIds + ")) as special_follow_count");

            // Copies the shared column array before adding the sub-query, so
            // RECENT_CHAT_JOIN_All_COLUMNS itself stays unchanged for other callers.
            columns = Arrays.copyOf(RecentMessageDBTable.RECENT_CHAT_JOIN_All_COLUMNS, RecentMessageDBTable.RECENT_CHAT_JOIN_All_COLUMNS.length + 1);
            columns[columns.length - 1] = specialFollowCondition.toString();
        }

        list = new ArrayList<YYRecentChat>();
        Cursor cursor = null;
        try {
            cursor = YYIMDBHandler.getInstance().query(RecentMessageDBTable.CONTENT_JOIN_ALL_URI,
                    columns,
                    "self_id =? ",
                    new String[]{strLoginId}, orderBy);
            while (cursor.moveToNext()) {
                YYRecentChat rc = new YYRecentChat(cursor);
                // Rows whose peer (receiver for sent, sender for received) equals a fixed reserved
                // id string are left out of the list.
                if (!"xiaoyou_ai_bot_pre".equals(rc.getDirection() == YYMessage.DIRECTION_SEND ? rc.getToId() : rc.getFromId())) {
                    list.add(rc);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 获取最近聊天列表
     *
     * @return List<YYRecentChat>
     */
    static List<YYRecentChat> queryRecentChatByGroup(String appKey) {
        // Recent chats whose joined public account has the given agroup, pinned first and then
        // newest. Returns an empty list when nobody is logged in.
        if (TextUtils.isEmpty(YYIMSessionManager.getInstance().getUserId())) {
            return new ArrayList<YYRecentChat>();
        }
        String strLoginId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        if (YYIMSessionManager.getInstance().isAnonymous()) {
            strLoginId = "anonymousUserId/ANONYMOUS";
        }
        List<YYRecentChat> list = null;
        String orderBy = "ifnull(" + RecentMessageDBTable.tableColumn("is_top") + "," + YYChatExtra.SETTING_OFF + ") DESC,"
                + RecentMessageDBTable.tableColumn("date") + " DESC";
        list = new ArrayList<YYRecentChat>();
        Cursor cursor = null;
        try {
            cursor = YYIMDBHandler.getInstance().query(RecentMessageDBTable.CONTENT_JOIN_ALL_URI,
                    RecentMessageDBTable.RECENT_CHAT_JOIN_All_COLUMNS,
                    RecentMessageDBTable.tableColumn("self_id") + " =? and " + PubAccountDBTable.tableColumn("agroup") + " =?",
                    new String[]{strLoginId, appKey}, orderBy);
            while (cursor.moveToNext()) {
                YYRecentChat rc = new YYRecentChat(cursor);
                list.add(rc);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 查询最近联系的联系人
     *
     * @return
     */
    static List<YYRecentChat> queryRecentUsers() {
        // Only one-to-one ('chat') and group ('groupchat') conversations are listed, pinned first
        // and then newest.
        if (TextUtils.isEmpty(YYIMSessionManager.getInstance().getUserId())) {
            return new ArrayList<YYRecentChat>();
        }
        String strLoginId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        if (YYIMSessionManager.getInstance().isAnonymous()) {
            strLoginId = "anonymousUserId/ANONYMOUS";
        }
        String orderBy = "ifnull(" + RecentMessageDBTable.tableColumn("is_top") + "," + YYChatExtra.SETTING_OFF + ") DESC,"
                + RecentMessageDBTable.tableColumn("date") + " DESC";
        List<YYRecentChat> list = new ArrayList<YYRecentChat>();
        Cursor cursor = null;
        try {
            cursor = YYIMDBHandler.getInstance().query(RecentMessageDBTable.CONTENT_JOIN_ALL_URI,
                    RecentMessageDBTable.RECENT_CHAT_JOIN_All_COLUMNS, RecentMessageDBTable.tableColumn("self_id") + " =? and (" + RecentMessageDBTable.tableColumn("chat_type") + " =? or " + RecentMessageDBTable.tableColumn("chat_type") + " =? ) ",
                    new String[]{strLoginId, "chat", "groupchat"}, orderBy);
            while (cursor.moveToNext()) {
                YYRecentChat rc = new YYRecentChat(cursor);
                list.add(rc);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 获取最近会话数据
     *
     * @param groupId
     * @return YYRecentChat
     */
    static YYRecentChat queryRecentChatById(String groupId) {
        // Returns null when nobody is logged in or no row matches. The early return inside try
        // still runs the finally block, so the cursor is closed.
        Cursor cursor = null;
        YYRecentChat rc = null;
        if (TextUtils.isEmpty(YYIMSessionManager.getInstance().getUserId())) {
            return rc;
        }
        String strLoginId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        if (YYIMSessionManager.getInstance().isAnonymous()) {
            strLoginId = "anonymousUserId/ANONYMOUS";
        }
        try {
            cursor = YYIMDBHandler.getInstance().query(RecentMessageDBTable.CONTENT_JOIN_ALL_URI,
                    RecentMessageDBTable.RECENT_CHAT_JOIN_All_COLUMNS,
                    RecentMessageDBTable.tableColumn("self_id") + " =? and " + RecentMessageDBTable.tableColumn("group_chat_id") + " =?",
                    new String[]{strLoginId, JUMPHelper.getFullId(groupId)}, null);
            if (cursor.moveToNext()) {
                rc = new YYRecentChat(cursor, false);
                return rc;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rc;
    }

    // UPDATE---

    /**
     * 更新消息
     *
     * @param uri
     * @param cv
     * @return
     */
    public static int updateMessage(Uri uri, ContentValues cv) {
        // Updates through an explicit Uri with no selection and notifies only if some row changed.
        return updateMessage(uri, cv, null, null, true);
    }

    /**
     * 更新消息
     *
     * @param uri
     * @param cv
     * @param selection
     * @param selectionArgs
     * @return
     */
    public static int updateMessage(Uri uri, ContentValues cv, String selection, String[] selectionArgs, boolean notify) {
        // The message-update notification is sent only when notify is true and at least one row
        // changed.
        int result = YYIMDBHandler.getInstance().update(uri, cv, selection, selectionArgs);
        if (notify && result > 0) {
            YYIMDBNotifier.getInstance().notifyMessageUpdate();
        }
        return result;
    }


    /**
     * 更新消息
     *
     * @param pid
     * @param cv
     * @return
     */
    public static int updateMessage(String pid, ContentValues cv) {
        // Matches by pid alone, with no self_id condition, and notifies when at least one row
        // changed.
        int result = YYIMDBHandler.getInstance().update(MessageDBTable.CONTENT_URI, cv, "pid=?", new String[]{pid});
        if (result > 0) {
            YYIMDBNotifier.getInstance().notifyMessageUpdate();
        }
        return result;
    }

    /**
     * 更新消息
     *
     * @param pid
     * @param cv
     * @param notify
     * @return
     */
    public static int updateMessage(String pid, ContentValues cv, boolean notify) {
        int result = YYIMDBHandler.getInstance().update(MessageDBTable.CONTENT_URI, cv, "pid=?", new String[]{pid});
        if (notify && result > 0) {
            YYIMDBNotifier.getInstance().notifyMessageUpdate();
        }
        return result;
    }

    /**
     * 更新消息状态
     *
     * @param pid
     * @param status
     * @return
     */
    public static int updateMessageState(String pid, Integer status) {
        // Writes only the status column; a null Integer is stored as SQL NULL by ContentValues.
        ContentValues cv = new ContentValues();
        cv.put("status", status);
        return updateMessage(pid, cv);
    }

    /**
     * 获取消息对象
     *
     * @param pid
     * @return YYMessage
     */
    public static YYMessage getMessageId(String pid) {
        // Returns the whole message for the pid under the current account, or the anonymous id,
        // built with the constructor flag false; null when absent.
        YYMessage message = null;
        String fullLoginId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        String strLoginId = fullLoginId;
        if (YYIMSessionManager.getInstance().isAnonymous()) {
            strLoginId = "anonymousUserId/ANONYMOUS";
        }
        Cursor cursor = null;
        try {
            cursor = YYIMDBHandler.getInstance().query(MessageDBTable.CONTENT_URI, MessageDBTable.ALL_COLUMNS,
                    "self_id=? and pid=?", new String[]{strLoginId, pid}, null);
            if (cursor.moveToFirst()) {
                message = new YYMessage(cursor, false);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return message;
    }

    public static List<YYMessage> getAppTypeList() {
        // Returns one message row per app_key for the current account, with no sort order.
        String strLoginId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        List<YYMessage> list = new ArrayList<>();
        Cursor cursor = null;
        // 借助selection拼接实现按app_key分组
        String selection = "self_id=? ) group by ( app_key";
        try {
            // The stray ')' and '(' in the selection only balance when the selection ends up
            // inside parentheses in the final SQL, which turns its tail into GROUP BY (app_key).
            // Which row represents each group is left to SQLite.
            cursor = YYIMDBHandler.getInstance().query(MessageDBTable.CONTENT_URI, MessageDBTable.ALL_COLUMNS,
                    selection,
                    new String[]{strLoginId}, null);
            while (cursor.moveToNext()) {
                list.add(new YYMessage(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    // DELETE---

    /**
     * 删除最近会话及对应的消息
     *
     * @param groupChatId
     * @return int
     */
    public static int deleteChat(String groupChatId) {
        // Defaults to notifying observers.
        return deleteChat(groupChatId, true);
    }

    /**
     * 删除最近会话及对应的消息
     *
     * @param groupChatId
     * @param notify      是否通知最近会话数据更新
     * @return
     */
    public static int deleteChat(String groupChatId, boolean notify) {
        // Deletes the conversation's messages, then its recent-chat row, then the cached files for
        // the id through YMStorageUtil. It returns only the number of messages deleted. With
        // notify false both notifications are skipped, which lets batch callers notify once.
        String fullLoginId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        int count = YYIMDBHandler.getInstance().delete(
                MessageDBTable.CONTENT_URI,
                "group_chat_id=? and self_id=?",
                new String[]{JUMPHelper.getFullId(groupChatId),
                        fullLoginId});
        if (notify) {
            YYIMDBNotifier.getInstance().notifyMessageUpdate();
        }
        YYIMDBHandler.getInstance().delete(RecentMessageDBTable.CONTENT_URI, "self_id=? and group_chat_id =?",
                new String[]{fullLoginId, JUMPHelper.getFullId(groupChatId)});
        if (notify) {
            YYIMDBNotifier.getInstance().notifyRecentChatChange();
        }
        YMStorageUtil.clearCache(groupChatId);
        return count;
    }


    public static void deleteChatByGroup(String chartroupId) {
        // The argument is matched against the public-account agroup through
        // queryRecentChatByGroup. Each matched conversation is deleted silently, and one pair of
        // notifications follows even when nothing matched.
        List<YYRecentChat> list = queryRecentChatByGroup(chartroupId);
        if (list != null) {
            for (YYRecentChat recent : list) {
                deleteChat(recent.getChatGroupId(), false);
            }
        }
        YYIMDBNotifier.getInstance().notifyMessageUpdate();
        YYIMDBNotifier.getInstance().notifyRecentChatChange();
    }

    /**
     * 批量删除最近会话及对应的消息
     *
     * @param localChatGroupIds
     */
    public static void batchDeleteChat(final List<String> localChatGroupIds, final boolean isNotify) {
        // Deletes each conversation without per-item notifications inside a single
        // excuteTransaction call, then sends one recent-chat notification if asked. No
        // message-update notification is sent here.
        YYIMDBHandler.getInstance().excuteTransaction(new Runnable() {
            @Override
            public void run() {
                for (String localChatId : localChatGroupIds) {
                    deleteChat(localChatId, false);
                }
                if (isNotify) {
                    YYIMDBNotifier.getInstance().notifyRecentChatChange();
                }
            }
        });
    }

    /**
     * 删除最近会话及对应的消息
     *
     * @param oppId
     * @return int
     */
    public static int deleteChatByOppId(String oppId) {
        // Deletes the messages whose opposite_id is the peer and the recent row whose
        // group_chat_id is that same id, then always sends both notifications. Returns the number
        // of messages deleted.
        String fullLoginId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        int count = YYIMDBHandler.getInstance().delete(
                MessageDBTable.CONTENT_URI,
                "opposite_id=? and self_id=?",
                new String[]{JUMPHelper.getFullId(oppId), fullLoginId});
        YYIMDBNotifier.getInstance().notifyMessageUpdate();
        YYIMDBHandler.getInstance().delete(RecentMessageDBTable.CONTENT_URI, "self_id=? and group_chat_id =?",
                new String[]{fullLoginId, JUMPHelper.getFullId(oppId)});
        YYIMDBNotifier.getInstance().notifyRecentChatChange();
        return count;
    }

    /**
     * 将消息更新为撤回消息
     *
     * @param pid
     * @param senderUserId
     */
    public static void updateMessageToRevoke(final String pid, final String senderUserId) {
        // The revoke runs as one excuteTransactionSync body. It rewrites the message row to type
        // 13 and, when the conversation still has a recent-chat row, corrects that row's preview
        // and counters. setRevokeType records the original type in the content before it is
        // serialized again.
        YYIMDBHandler.getInstance().excuteTransactionSync(new Runnable() {
            @Override
            public void run() {
                String strLoginId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
                Cursor curTop = null;
                Cursor recentChat = null;
                try {
                    ContentValues cv = new ContentValues();
                    cv.put("type", 13);
                    // A null sender is stored as an empty string, so revoke_user_id is never NULL.
                    cv.put("revoke_user_id", senderUserId == null ? "" : senderUserId);

                    String where = "self_id=? and pid=?";
                    curTop = YYIMDBHandler.getInstance().query(MessageDBTable.CONTENT_URI, MessageDBTable.ALL_COLUMNS,
                            where,
                            new String[]{strLoginId, pid}, "date DESC");
                    if (curTop.moveToNext()) {
                        YYMessage message = new YYMessage(curTop, false);
                        message.getChatContent().setRevokeType(message.getType());


                        int type = message.getType();
                        if (type != YYMessage.CONTENT_REVOKE) {
                            // An already revoked message keeps its stored content; any other type
                            // gets its content re-serialized with the recorded original type.
                            cv.put("message", YYMessageContent.parseContent(message.getChatContent()));
                        }

                        // The conversation id comes from the message's peer, the same rule
                        // insertOrUpdateRecentChat uses to create the row.
                        String chatGroupId;
                        if (message.getDirection() == YYMessage.DIRECTION_SEND) {//直接获取message中的toId即可
                            chatGroupId = message.getToId();
                        } else {
                            chatGroupId = message.getFromId();
                        }


                        recentChat = YYIMDBHandler.getInstance().query(RecentMessageDBTable.CONTENT_URI, RecentMessageDBTable.ALL_COLUMNS,
                                "group_chat_id=? and self_id=?",
                                new String[]{JUMPHelper.getFullId(chatGroupId), strLoginId},
                                null);

                        if (recentChat.moveToNext()) {
                            YYRecentChat rcTop = new YYRecentChat(recentChat);
                            boolean isAt = message.isAT();
                            boolean isNew = message.getStatus() == 0 && message.getDirection() == YYMessage.DIRECTION_RECEIVE;
                            ContentValues cv1 = new ContentValues();

                            // The recent row's preview is rewritten only when the revoked message
                            // is the one it currently shows.
                            if (message.getPid().equals(rcTop.getPid())) {
                                cv1.put("type", 13);
                                if (type != YYMessage.CONTENT_REVOKE) {
                                    cv1.put("message", YYMessageContent.parseContent(message.getChatContent()));
                                }
                            }
                            // An unread or @ message that is revoked lowers the matching counter
                            // by one, never below 0. For example, newmsg_count 3 becomes 2 and 0
                            // stays 0.
                            if (isNew) {
                                cv1.put("newmsg_count", rcTop.getNewmsg_count() > 0 ? rcTop.getNewmsg_count() - 1 : 0);
                            }
                            if (isAt) {
                                cv1.put("ISAT", rcTop.getAtCount() > 0 ? rcTop.getAtCount() - 1 : 0);
                                // If this message held the latest @ marker, the marker falls back
                                // to the newest earlier @ message, or to 0 if there is none.
                                if (message.getSessionVersion() == rcTop.getLastAtSessionVersion()) {
                                    long sessionVersion = getLastAtMessage(chatGroupId, rcTop.getLastAtSessionVersion());
                                    cv1.put("last_at_session_version", sessionVersion);
                                }
                            }
                            // The revoker is written to the recent row even when its preview is
                            // not replaced.
                            cv1.put("revoke_user_id", senderUserId == null ? "" : senderUserId);

                            if (cv1.size() > 0) {
                                updateRecentChat(chatGroupId, cv1);
                            }
                        }
                    }

                    // The message row is updated after the recent row, and also when no recent row
                    // exists; if the pid is not stored this changes nothing.
                    updateMessage(pid, cv);
                } finally {
                    if (curTop != null) {
                        curTop.close();
                    }
                    if (recentChat != null) {
                        recentChat.close();
                    }
                }
            }
        });
    }


    private static long getLastAtMessage(String chatGroupId, long sessionVersion) {
        // Walks earlier messages (session version strictly below the input), newest date first,
        // and returns the session version of the first @ message found, or 0 when none. For
        // example, with @ messages at versions 3 and 9, input 10 returns 9 and input 9 returns 3.
        long where = 0;
        String strLoginId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        Cursor cursor = null;
        try {
            cursor = YYIMDBHandler.getInstance().query(MessageDBTable.CONTENT_URI, MessageDBTable.ALL_COLUMNS,
                    "self_id=? and group_chat_id=? and SESSION_VERSION<?",
                    new String[]{strLoginId, JUMPHelper.getFullId(chatGroupId), String.valueOf(sessionVersion)}, MessageDBTable.tableColumn("date") + " DESC," + MessageDBTable.tableColumn("_id"));
            while (cursor.moveToNext()) {
                YYMessage message = new YYMessage(cursor, true);
                if (message.isAT()) {
                    where = message.getSessionVersion();
                    break;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return where;
    }

    /**
     * 获取消息中@自己的消息
     */
    public static YYMessage getFirstUnreadAtMessage(String chatGroupId, long sessionVersion) {
        // Scans forward from the given session version, exclusive, oldest first by date and then
        // _id, and returns the first @ message or null. For example, with @ messages at 4 and 6,
        // input 4 returns the one at 6.
        Cursor cursor = null;
        String strLoginId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        YYMessage message = null;
        try {
            cursor = YYIMDBHandler.getInstance().query(MessageDBTable.CONTENT_URI, MessageDBTable.ALL_COLUMNS,
                    "self_id=? and group_chat_id=? and SESSION_VERSION>?",
                    new String[]{strLoginId, JUMPHelper.getFullId(chatGroupId), String.valueOf(sessionVersion)}, MessageDBTable.tableColumn("date") + "," + MessageDBTable.tableColumn("_id"));
            while (cursor.moveToNext()) {
                YYMessage item = new YYMessage(cursor, true);
                if (item.isAT()) {
                    message = item;
                    break;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return message;
    }

    /**
     * 删除消息
     *
     * @param pid
     */
    static int deleteSingleChat(String pid) {
        // Deletes one message while keeping the recent list consistent. The recent row is touched
        // only when it currently shows this pid: if the conversation has two or more messages, the
        // second newest becomes the preview and the counters drop where the deleted message was
        // unread or an @; otherwise the recent row is removed. The message row is deleted
        // afterwards and both notifications always fire.
        Cursor curTop = null;
        String strLoginId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        Cursor recentChat = null;
        int result = 0;
        try {
            curTop = YYIMDBHandler.getInstance().query(RecentMessageDBTable.CONTENT_URI, RecentMessageDBTable.ALL_COLUMNS,
                    "pid=? and self_id=?",
                    new String[]{pid, strLoginId},
                    null);

            if (curTop.moveToNext()) {
                YYRecentChat rcTop = new YYRecentChat(curTop);
                String chatGroupId;
                if (rcTop.getDirection() == YYMessage.DIRECTION_SEND) {
                    chatGroupId = rcTop.getToId();
                } else {
                    chatGroupId = rcTop.getFromId();
                }
                recentChat = YYIMDBHandler.getInstance().query(MessageDBTable.CONTENT_URI, MessageDBTable.ALL_COLUMNS,
                        "self_id=? and group_chat_id=?",
                        new String[]{strLoginId, JUMPHelper.getFullId(chatGroupId)}, "date DESC");
                // Two rows are needed: the newest by date is the message being deleted, and the
                // next one becomes the new preview.
                if (recentChat.getCount() >= 2) {

                    recentChat.moveToFirst();
                    YYMessage topMessage = new YYMessage(recentChat, false);
                    boolean isAt = topMessage.isAT();
                    boolean isNew = topMessage.getStatus() == 0 && topMessage.getDirection() == YYMessage.DIRECTION_RECEIVE;

                    // 用上一条消息更新最近会话
                    recentChat.moveToNext();
                    YYMessage message = new YYMessage(recentChat, false);

                    // The new preview's columns come from the earlier message, while the counters
                    // are based on the stored row.
                    ContentValues cv1 = message.toRCContentValues();
                    if (isNew) {
                        cv1.put("newmsg_count", rcTop.getNewmsg_count() > 0 ? rcTop.getNewmsg_count() - 1 : 0);
                    }
                    if (isAt) {
                        cv1.put("ISAT", rcTop.getAtCount() > 0 ? rcTop.getAtCount() - 1 : 0);
                        // Unlike the revoke path, the @ marker is recomputed whenever the deleted
                        // message was an @, whatever version it had.
                        long sessionVersion = getLastAtMessage(chatGroupId, rcTop.getLastAtSessionVersion());
                        cv1.put("last_at_session_version", sessionVersion);
                    }
                    updateRecentChat(chatGroupId, cv1);
                } else {

                    YYIMDBHandler.getInstance().delete(RecentMessageDBTable.CONTENT_URI,
                            "pid=? and self_id=?",
                            new String[]{pid, strLoginId});
                }
            }

            // The message row is deleted whether or not the recent row showed it, and the method
            // returns this count.
            result = YYIMDBHandler.getInstance().delete(MessageDBTable.CONTENT_URI,
                    "pid=? and self_id=?",
                    new String[]{pid, strLoginId});

            YYIMDBNotifier.getInstance().notifyMessageUpdate();
            YYIMDBNotifier.getInstance().notifyRecentChatChange();
        } finally {
            if (recentChat != null) {
                recentChat.close();
            }
            if (curTop != null) {
                curTop.close();
            }
        }
        return result;
    }


    /**
     * 删除所有消息列表及消息实体
     *
     * @return int
     */
    static int deleteAllChat() {
        // Wipes all messages and recent-chat rows of the current account and returns the message
        // count.
        String strLoginId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        int result = YYIMDBHandler.getInstance().delete(MessageDBTable.CONTENT_URI, "self_id=?", new String[]{strLoginId});
        YYIMDBNotifier.getInstance().notifyMessageUpdate();
        YYIMDBHandler.getInstance().delete(RecentMessageDBTable.CONTENT_URI, "self_id=?", new String[]{strLoginId});
        YYIMDBNotifier.getInstance().notifyRecentChatChange();
        return result;
    }


    // 群

    /**
     * 删除单个聊天室
     *
     * @param chatGroupId
     */
    public static void deleteChatGroup(String chatGroupId, boolean notify) {
        // Removes the group row, its tags and the cached group entity keyed by the bare id. The
        // notification is optional so batch deletes stay silent.
        YYIMDBHandler.getInstance().delete(ChatGroupDBTable.CONTENT_URI,
                "chat_group_id=? and jid=?",
                new String[]{JUMPHelper.getFullId(chatGroupId), JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId())});
        delChatGroupTag(chatGroupId);
        YYIMEntityCacheManager.getInstance().clear(YYIMEntityCacheManager.CacheType.chatgroup, JUMPHelper.getBareId(chatGroupId));
        if (notify) {
            YYIMDBNotifier.getInstance().notifyChatGroup(chatGroupId);
        }
    }

    /**
     * 删除聊天室标签
     *
     * @param chatGroupId
     */
    public static void delChatGroupTag(String chatGroupId) {
        // Deletes every tag of the group stored for the current user.
        YYIMDBHandler.getInstance().delete(ChatGroupTagDBTable.CONTENT_URI,
                "chat_group_id =? and jid =?",
                new String[]{JUMPHelper.getFullId(chatGroupId), JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId())});
    }

    private static ContentValues buildChatGroupTagValue(String chatGroupId, String tag) {
        // Tag rows are keyed by the full group id and the current user's full id.
        ContentValues cv = new ContentValues();
        cv.put("chat_group_id", JUMPHelper.getFullId(chatGroupId));
        cv.put("jid", JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()));
        cv.put("chatgroup_tag", tag);
        return cv;
    }

    /**
     * 添加聊天室标签
     *
     * @param chatGroupId
     * @param tag
     */
    public static void addChatGroupTag(String chatGroupId, String tag) {
        // A plain insert with no duplicate check. insertorUpdateChatGroup calls delChatGroupTag
        // first so the tags are replaced rather than added twice.
        YYIMDBHandler.getInstance().insert(ChatGroupTagDBTable.CONTENT_URI, buildChatGroupTagValue(chatGroupId, tag));
    }

    /**
     * 批量删除聊天室
     *
     * @param localChatGroupIds
     */
    public static void batchDeleteChatGroup(final List<String> localChatGroupIds) {
        // Each group is deleted with notify false inside one excuteTransaction call, and no
        // notification follows.
        YYIMDBHandler.getInstance().excuteTransaction(new Runnable() {
            @Override
            public void run() {
                for (String localChatGroupId : localChatGroupIds) {
                    deleteChatGroup(localChatGroupId, false);
                }
            }
        });
    }

    /**
     * 根据ID删除聊天室的全部人
     *
     * @param chatGroupId
     */
    public static void deleteMembersById(String chatGroupId, boolean notify) {
        // Deletes every member row of the group stored for the current account; member rows are
        // scoped by user_id, the owning account.
        String loginId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        YYIMDBHandler.getInstance().delete(ChatGroupMemberDBTable.CONTENT_URI,
                "chat_group_id=? and user_id=?",
                new String[]{JUMPHelper.getFullId(chatGroupId), loginId});
        if (notify) {
            YYIMDBNotifier.getInstance().notifyMemberDel(chatGroupId);
        }
    }

    /**
     * 批量删除聊天室的全部成员
     *
     * @param localChatGroupIds
     */
    public static void batchDeleteMemberById(final List<String> localChatGroupIds) {
        // Each group's members are removed with notify false, so no member-delete notification is
        // sent.
        YYIMDBHandler.getInstance().excuteTransaction(new Runnable() {
            @Override
            public void run() {
                for (String localChatGroupId : localChatGroupIds) {
                    deleteMembersById(localChatGroupId, false);
                }
            }
        });
    }

    /**
     * 根据聊天室与联系人id删除一个人
     *
     * @param id
     * @param chatgroupid
     */
    public static void deleteMember(String id, String chatgroupid, boolean notify) {
        // Deletes one member row of the group for the current account, matching group, member and
        // owner ids in full form.
        String loginId = YYIMSessionManager.getInstance().getUserId();
        YYIMDBHandler.getInstance().delete(ChatGroupMemberDBTable.CONTENT_URI, "chat_group_id=? and id=? and user_id=?", new String[]{JUMPHelper.getFullId(chatgroupid), JUMPHelper.getFullId(id), JUMPHelper.getFullId(loginId)});
        if (notify) {
            YYIMDBNotifier.getInstance().notifyMemberDel(chatgroupid);
        }
    }

    /**
     * 根据聊天室与联系人id删除人员
     *
     * @param chatgroupid
     */
    public static void batchDeleteMember(final List<String> localMemberIds, final String chatgroupid) {
        // Each member is removed silently inside one excuteTransaction call.
        YYIMDBHandler.getInstance().excuteTransaction(new Runnable() {
            @Override
            public void run() {
                for (String localMemberId : localMemberIds) {
                    deleteMember(localMemberId, chatgroupid, false);
                }
            }
        });
    }

    /**
     * 搜索聊天室
     *
     * @param GroupNameKey
     * @param limit
     * @return
     */
    static List<YYChatGroup> getChatGroupByKey(String GroupNameKey, int limit) {
        // Searches groups by substring in the pinyin or display name, skipping ids that start with
        // 'group'. A positive limit caps the results through a LIMIT appended to the sort order; 0
        // or less returns all matches by name. The key is placed into the LIKE pattern unescaped,
        // so % and _ in it act as wildcards. Each result gets its tags loaded.
        List<YYChatGroup> list = null;
        String strLoginId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        list = new ArrayList<YYChatGroup>();
        Cursor cursor = null;
        try {
            if (limit > 0) {
                cursor = YYIMDBHandler.getInstance().query(ChatGroupDBTable.CONTENT_URI,
                        ChatGroupDBTable.ALL_COLUMS,
                        "(GROUP_NAME_PINYIN like ? or chat_group_name like ? ) and jid =? and chat_group_id not like \"group%\"",
                        new String[]{"%" + GroupNameKey + "%", "%" + GroupNameKey + "%", strLoginId}, "chat_group_name limit " + String.valueOf(0) + " , " + String.valueOf(limit));
            } else {
                cursor = YYIMDBHandler.getInstance().query(ChatGroupDBTable.CONTENT_URI,
                        ChatGroupDBTable.ALL_COLUMS,
                        "(GROUP_NAME_PINYIN like ? or chat_group_name like ? ) and jid =? and chat_group_id not like \"group%\"",
                        new String[]{"%" + GroupNameKey + "%", "%" + GroupNameKey + "%", strLoginId}, "chat_group_name");
            }
            while (cursor.moveToNext()) {
                YYChatGroup chatGroup = new YYChatGroup(cursor);
                addChatGroupTag(chatGroup);
                list.add(chatGroup);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 搜索聊天室成员/群名 下部分
     *
     * @param memberNameKey
     * @param limit
     * @return
     */
    static List<YYChatGroup> getChatGroupMemberAndGroupInfo(String memberNameKey, int limit) {
        // Finds groups in which a member's fn equals the key exactly, not as a substring, again
        // excluding ids that start with 'group' and ordered by the user's jid. Rows are built with
        // the two-argument YYChatGroup constructor and no tags are loaded.
        List<YYChatGroup> list = null;
        String strLoginId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        list = new ArrayList<YYChatGroup>();
        Cursor cursor = null;

        try {
            if (limit > 0) {
                cursor = YYIMDBHandler.getInstance().query(UserDBTable.CONTENT_JOIN_GROUP_ALL_URI, UserDBTable.USER_JOIN_MERMBER_JOIN_GROUPS_TABLE_COLUMNS,
                        UserDBTable.tableColumn("fn") + " = ? and " + ChatGroupMemberDBTable.tableColumn("user_id") + " = ?  and " + ChatGroupDBTable.tableColumn("jid") + " = ? and " + ChatGroupDBTable.tableColumn("chat_group_id") + " not like \"group%\"" , new String[]{String.valueOf(memberNameKey), strLoginId, strLoginId},
                        UserDBTable.tableColumn("jid") + " limit " + String.valueOf(0) + " , " + String.valueOf(limit));
            } else {
                cursor = YYIMDBHandler.getInstance().query(UserDBTable.CONTENT_JOIN_GROUP_ALL_URI, UserDBTable.USER_JOIN_MERMBER_JOIN_GROUPS_TABLE_COLUMNS,
                        UserDBTable.tableColumn("fn") + " = ? and " + ChatGroupMemberDBTable.tableColumn("user_id") + " = ?  and " + ChatGroupDBTable.tableColumn("jid") + " = ? and " + ChatGroupDBTable.tableColumn("chat_group_id") + " not like \"group%\"" , new String[]{String.valueOf(memberNameKey), strLoginId, strLoginId},
                        UserDBTable.tableColumn("jid"));
            }
            while (cursor.moveToNext()) {
                YYChatGroup chatGroup = new YYChatGroup(cursor,0);
                list.add(chatGroup);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 搜索聊天室
     *
     * @param GroupNameKey
     * @param limit
     * @return
     */
    static List<YYChatGroup> getTeamGroupByKey(String GroupNameKey, int limit) {
        // Same search as getChatGroupByKey, but it keeps only the ids that start with 'group'.
        List<YYChatGroup> list = null;
        String strLoginId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        list = new ArrayList<YYChatGroup>();
        Cursor cursor = null;
        try {
            if (limit > 0) {
                cursor = YYIMDBHandler.getInstance().query(ChatGroupDBTable.CONTENT_URI,
                        ChatGroupDBTable.ALL_COLUMS,
                        "(GROUP_NAME_PINYIN like ? or chat_group_name like ? ) and jid =? and chat_group_id like \"group%\"",
                        new String[]{"%" + GroupNameKey + "%", "%" + GroupNameKey + "%", strLoginId}, "chat_group_name limit " + String.valueOf(0) + " , " + String.valueOf(limit));
            } else {
                cursor = YYIMDBHandler.getInstance().query(ChatGroupDBTable.CONTENT_URI,
                        ChatGroupDBTable.ALL_COLUMS,
                        "(GROUP_NAME_PINYIN like ? or chat_group_name like ? ) and jid =? and chat_group_id like \"group%\"",
                        new String[]{"%" + GroupNameKey + "%", "%" + GroupNameKey + "%", strLoginId}, "chat_group_name");
            }
            while (cursor.moveToNext()) {
                YYChatGroup chatGroup = new YYChatGroup(cursor);
                addChatGroupTag(chatGroup);
                list.add(chatGroup);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 搜索聊天室成员/讨论组名
     *
     * @param memberNameKey
     * @param limit
     * @return
     */
    static List<YYChatGroup> getTeamGroupMemberAndGroupInfo(String memberNameKey, int limit) {
        // Same as getChatGroupMemberAndGroupInfo, but only for groups whose id starts with
        // 'group'.
        List<YYChatGroup> list = null;
        String strLoginId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        list = new ArrayList<YYChatGroup>();
        Cursor cursor = null;

        try {
            if (limit > 0) {
                cursor = YYIMDBHandler.getInstance().query(UserDBTable.CONTENT_JOIN_GROUP_ALL_URI, UserDBTable.USER_JOIN_MERMBER_JOIN_GROUPS_TABLE_COLUMNS,
                        UserDBTable.tableColumn("fn") + " = ? and " + ChatGroupMemberDBTable.tableColumn("user_id") + " = ?  and " + ChatGroupDBTable.tableColumn("jid") + " = ? and " + ChatGroupDBTable.tableColumn("chat_group_id") + " like \"group%\"" , new String[]{String.valueOf(memberNameKey), strLoginId, strLoginId},
                        UserDBTable.tableColumn("jid") + " limit " + String.valueOf(0) + " , " + String.valueOf(limit));
            } else {
                cursor = YYIMDBHandler.getInstance().query(UserDBTable.CONTENT_JOIN_GROUP_ALL_URI, UserDBTable.USER_JOIN_MERMBER_JOIN_GROUPS_TABLE_COLUMNS,
                        UserDBTable.tableColumn("fn") + " = ? and " + ChatGroupMemberDBTable.tableColumn("user_id") + " = ?  and " + ChatGroupDBTable.tableColumn("jid") + " = ? and " + ChatGroupDBTable.tableColumn("chat_group_id") + " like \"group%\"" , new String[]{String.valueOf(memberNameKey), strLoginId, strLoginId},
                        UserDBTable.tableColumn("jid"));
            }
            while (cursor.moveToNext()) {
                YYChatGroup chatGroup = new YYChatGroup(cursor,0);
                list.add(chatGroup);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 添加聊天室标签
     *
     * @param chatGroup
     */
    public static void addChatGroupTag(YYChatGroup chatGroup) {
        // Loads the group's tags for the group's own user id, sorted by tag text, and replaces the
        // tag list on the object; the list is empty when there are none.
        Cursor cursorTag = null;
        try {
            cursorTag = YYIMDBHandler.getInstance().query(ChatGroupTagDBTable.CONTENT_URI,
                    ChatGroupTagDBTable.REQUIRED_COLUMNS, "chat_group_id =? and jid =? ",
                    new String[]{JUMPHelper.getFullId(chatGroup.getChatGroupId()), JUMPHelper.getFullId(chatGroup.getUserId())}, "chatgroup_tag");
            List<String> tagList = new ArrayList<String>();
            while (cursorTag.moveToNext()) {
                String tag = YMDbUtil.getString(cursorTag, "chatgroup_tag");
                tagList.add(tag);
            }
            chatGroup.setTags(tagList);
        } finally {
            if (cursorTag != null) {
                cursorTag.close();
            }
        }

    }

    // 联系人
    /**
     * 删除联系人的全部标签
     *
     * @param userid
     */
    public static void delUserTag(String userid) {
        // Removes every tag of a contact. User tags are keyed by contact id only, with no column
        // for the logged-in account.
        YYIMDBHandler.getInstance().delete(UserTagDBTable.CONTENT_URI, "jid =?", new String[]{JUMPHelper.getFullId(userid)});
    }

    /**
     * 根据联系人id删除联系人标签
     *
     * @param userid
     */
    public static void delUserTag(String userid, String userTag) {
        // Removes one named tag of the contact.
        YYIMDBHandler.getInstance().delete(UserTagDBTable.CONTENT_URI, "jid =? and user_tag =?",
                new String[]{JUMPHelper.getFullId(userid), userTag});
    }

    private static ContentValues buildUserTagValue(String userid, String tag) {
        ContentValues cv = new ContentValues();
        cv.put("jid", JUMPHelper.getFullId(userid));
        cv.put("user_tag", tag);
        return cv;
    }

    /**
     * 添加联系人标签
     *
     * @param userId
     * @param tag
     */
    public static void addUserTag(String userId, String tag) {
        // A plain insert with no duplicate check.
        YYIMDBHandler.getInstance().insert(UserTagDBTable.CONTENT_URI, buildUserTagValue(userId, tag));
    }

    /**
     * 增加联系人标签
     *
     * @param user
     */
    public static void addUserTag(YYUser user) {
        // Loads the contact's tags sorted by tag text and replaces the list on the user object.
        Cursor cursorTag = null;
        try {
            cursorTag = YYIMDBHandler.getInstance().query(UserTagDBTable.CONTENT_URI,
                    UserTagDBTable.REQUIRED_COLUMNS, "jid =?",
                    new String[]{JUMPHelper.getFullId(user.getUserId())}, "user_tag");
            List<String> tagList = new ArrayList<String>();
            while (cursorTag.moveToNext()) {
                String tag = YMDbUtil.getString(cursorTag, "user_tag");
                tagList.add(tag);
            }
            user.setTags(tagList);
        } finally {
            if (cursorTag != null) {
                cursorTag.close();
            }
        }

    }

    // Message

    /**
     * 搜索消息
     *
     * @param
     */
    static List<YYMessage> queryMessageBykey(String chatUserId, String MessageKey) {
        // Searches one conversation's KEYINFO by substring, excluding type 13, newest first.
        List<YYMessage> list = null;
        String strLoginId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        if (YYIMSessionManager.getInstance().isAnonymous()) {
            strLoginId = "anonymousUserId/ANONYMOUS";
        }
        list = new ArrayList<YYMessage>();

        Cursor cursor = null;
        try {
            cursor = YYIMDBHandler.getInstance().query(MessageDBTable.CONTENT_URI,
                    MessageDBTable.ALL_COLUMNS, "self_id = ? and group_chat_id = ? and type != ? and KEYINFO like ?",
                    new String[]{strLoginId, JUMPHelper.getFullId(chatUserId), String.valueOf(13), "%" + MessageKey + "%"}, "date DESC ");
            while (cursor.moveToNext()) {
                list.add(new YYMessage(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 搜索群组消息
     *
     * @param
     */
    static List<YYMessage> queryGroupMessageBykey(String chatUserId, String fromId) {
        // Selects by sender: messages in the conversation whose opposite_id is fromId, excluding
        // revoked messages and type 1001, newest first.
        List<YYMessage> list = null;
        String strLoginId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        if (YYIMSessionManager.getInstance().isAnonymous()) {
            strLoginId = "anonymousUserId/ANONYMOUS";
        }
        list = new ArrayList<YYMessage>();

        Cursor cursor = null;
        try {
            cursor = YYIMDBHandler.getInstance().query(MessageDBTable.CONTENT_URI,
                    MessageDBTable.ALL_COLUMNS, "self_id = ? and group_chat_id = ? and type != ? and opposite_id = ? and type !=1001",
                    new String[]{strLoginId, JUMPHelper.getFullId(chatUserId), String.valueOf(YYMessage.CONTENT_REVOKE), JUMPHelper.getFullId(fromId)}, "date DESC ");
            while (cursor.moveToNext()) {
                list.add(new YYMessage(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 按会话分组搜索消息
     *
     * @param MessageKey
     * @param limit
     * @return
     */
    static List<YYMessage> queryMessageBykey(String MessageKey, int limit) {
        List<YYMessage> list = null;
        String strLoginId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        if (YYIMSessionManager.getInstance().isAnonymous()) {
            strLoginId = "anonymousUserId/ANONYMOUS";
        }
        // An explicit column list so the aggregate count(*) can be read back under the name
        // 'count'.
        String[] columns = {"UUID", "_id", "pid", "self_id", "opposite_id", "group_chat_id", "direction", "message",
                "status", "res_status", "specific_status", "type", "chat_type", "res_local", "res_thumb_local", "date",
                "res", "res_original_local", "ISAT", "COMMON_VERSION", "BIG_GROUP_VERSION", "KEYINFO",
                " count(*) count"};
        list = new ArrayList<YYMessage>();
        Cursor cursor = null;
        try {
            if (limit > 0) {
                // Uses the same parenthesis trick as getAppTypeList to group matches by
                // conversation, giving one row per conversation. A positive limit caps the number
                // of conversations.
                cursor = YYIMDBHandler.getInstance().query(MessageDBTable.CONTENT_URI,
                        columns,
                        "self_id = ? and type != ? and KEYINFO like ? ) group by ( group_chat_id",
                        new String[]{strLoginId, String.valueOf(13), "%" + MessageKey + "%"}, "date DESC limit " + String.valueOf(0) + " , " + String.valueOf(limit));
            } else {
                cursor = YYIMDBHandler.getInstance().query(MessageDBTable.CONTENT_URI,
                        columns,
                        "self_id = ? and type != ? and KEYINFO like ? ) group by ( group_chat_id",
                        new String[]{strLoginId, String.valueOf(13), "%" + MessageKey + "%"}, "date DESC ");
            }
            while (cursor.moveToNext()) {
                YYMessage message = new YYMessage(cursor);
                // Stores the number of matching messages in that conversation on the message as
                // the 'count' extend value.
                message.setExtendValue("count", YMDbUtil.getInt(cursor, "count"));
                list.add(message);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 搜索所有消息
     *
     * @param MessageKey
     * @return
     */
    static List<YYMessage> queryMessageBykey(String MessageKey) {
        // All messages of the account whose KEYINFO contains the key, newest first, built with the
        // constructor flag true.
        List<YYMessage> list = null;
        String strLoginId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        if (YYIMSessionManager.getInstance().isAnonymous()) {
            strLoginId = "anonymousUserId/ANONYMOUS";
        }
        list = new ArrayList<YYMessage>();

        Cursor cursor = null;
        try {
            cursor = YYIMDBHandler.getInstance().query(MessageDBTable.CONTENT_URI,
                    MessageDBTable.ALL_COLUMNS,
                    "self_id = ? and KEYINFO like ?",
                    new String[]{strLoginId, "%" + MessageKey + "%"},
                    "date DESC");
            while (cursor.moveToNext()) {
                list.add(new YYMessage(cursor, true));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 文件类型查看
     *
     * @param direction
     * @return
     */
    static List<YYFile> queryFileByType(int direction) {
        String strLoginId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        // Direction is inlined as an int, while the account id, or the anonymous id for anonymous
        // sessions, is bound.
        String selection = "direction=" + direction + " and jid=?";
        String[] selectionArgs = new String[]{YYIMSessionManager.getInstance().isAnonymous() ? "anonymousUserId/ANONYMOUS" : strLoginId};
        List<YYFile> list = null;
        list = new ArrayList<YYFile>();

        Cursor cursor = null;
        try {
            cursor = YYIMDBHandler.getInstance().query(FileDBTable.CONTENT_URI,
                    FileDBTable.ALL_COLUMNS, selection, selectionArgs, "date desc");
            while (cursor.moveToNext()) {
                list.add(new YYFile(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * 添加文件至数据库
     *
     * @param file 文件对象
     * @return Uri    ID
     */
    public static Uri insertFile(YYFile file) {
        // Notifies file observers even when the insert returned null.
        Uri uri = YYIMDBHandler.getInstance().insert(FileDBTable.CONTENT_URI, file.toContentValues());
        YYIMDBNotifier.getInstance().notifyFile();
        return uri;
    }

    /**
     * 删除文件
     *
     * @param id 文件实例ID
     * @return int
     */
    static int deleteFileById(int id) {
        // The id is inlined into the selection; as an int it can only contribute digits.
        int ret = YYIMDBHandler.getInstance().delete(FileDBTable.CONTENT_URI,
                "_id=" + id, null);
        YYIMDBNotifier.getInstance().notifyFile();
        return ret;
    }

    //chatextra操作
    public static void insertOrUpdateChatExtra(YYChatExtra chatExtra) {
        // Defaults to notifying observers.
        insertOrUpdateChatExtra(chatExtra, true);
    }

    /**
     * @param chatExtra
     * @param notify    是否通知最近会话数据更新
     */
    public static void insertOrUpdateChatExtra(YYChatExtra chatExtra, boolean notify) {
        // An upsert: the row is looked up, then updated or inserted. In both cases pin and
        // do-not-disturb are then copied into the conversation's recent-chat row through
        // updateRecentChat with the same notify flag, so the list reflects the setting without a
        // new message.
        String fullLoginId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        Cursor cursor = null;
        try {
            cursor = YYIMDBHandler.getInstance().query(ChatExtraDBTable.CONTENT_URI,
                    ChatExtraDBTable.ALL_COLUMNS,
                    "user_id =? and chat_id =? "
                    , new String[]{fullLoginId, JUMPHelper.getFullId(chatExtra.getChatId())}, null);
            //根据是否有查询结果插入或者更新数据
            if (cursor.moveToNext()) {
                YYIMDBHandler.getInstance().update(ChatExtraDBTable.CONTENT_URI,
                        chatExtra.toContentValues(),
                        "user_id =? and chat_id =? "
                        , new String[]{fullLoginId, JUMPHelper.getFullId(chatExtra.getChatId())});
                if (notify) {
                    YYIMDBNotifier.getInstance().notifyChatExtra();
                }
            } else {
                YYIMDBHandler.getInstance().insert(ChatExtraDBTable.CONTENT_URI, chatExtra.toContentValues());
                if (notify) {
                    YYIMDBNotifier.getInstance().notifyChatExtra();
                }
            }
            //更新最近会话中的置顶、免打扰信息
            ContentValues values = new ContentValues();
            values.put("is_top", chatExtra.getChatTop());
            values.put("is_nodistub", chatExtra.getChatDisturb());
            updateRecentChat(chatExtra.getChatId(), values, notify);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static void bulkUpdateChatExtra(YYChatExtra chatExtra, boolean notify) {
        // Applies one pin and do-not-disturb setting to all of the account's chat settings, then
        // to all group settings with collect-to-assistant forced off, then to all recent rows. In
        // the recent table is_collect_to_assistant is cleared only when do-not-disturb is off,
        // whereas the group settings table always gets it off.
        String fullLoginId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        ContentValues contentValue = new ContentValues();
        contentValue.put("chat_disturb", chatExtra.getChatDisturb());
        contentValue.put("chat_top", chatExtra.getChatTop());
        YYIMDBHandler.getInstance().update(ChatExtraDBTable.CONTENT_URI,
                contentValue,
                "user_id =?",
                new String[]{fullLoginId});
        if (notify) {
            YYIMDBNotifier.getInstance().notifyChatExtra();
        }
        // 群聊中也免打扰、置顶状态同步为免打扰、置顶状态
        contentValue.put("collect_to_assistant", YYChatExtra.SETTING_OFF);
        YYIMDBHandler.getInstance().update(ChatGroupExtraDBTable.CONTENT_URI,
                contentValue,
                "user_id =?",
                new String[]{fullLoginId});
        if (notify) {
            YYIMDBNotifier.getInstance().notifyChatGroupExtra();
        }
        // 群聊消息列表中的免打扰、置顶状态也同步更新一下
        ContentValues values = new ContentValues();
        values.put("is_nodistub", chatExtra.getChatDisturb());
        values.put("is_top", chatExtra.getChatTop());
        if (chatExtra.getChatDisturb() == YYChatExtra.SETTING_OFF) {
            values.put("is_collect_to_assistant", YYChatExtra.SETTING_OFF);
        }
        YYIMDBHandler.getInstance().update(RecentMessageDBTable.CONTENT_URI,
                values, "self_id =?",
                new String[]{fullLoginId});
        if (notify) {
            YYIMDBNotifier.getInstance().notifyRecentChatChange();
        }
    }

    public static YYChatExtra queryChatExtra(String chatId) {
        // Returns the account's settings row for the chat, or null, in which case
        // insertOrUpdateRecentChat treats every flag as off.
        YYChatExtra chatExtra = null;
        String fullLoginId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        Cursor cursor = null;
        try {
            cursor = YYIMDBHandler.getInstance().query(ChatExtraDBTable.CONTENT_URI,
                    ChatExtraDBTable.ALL_COLUMNS,
                    "user_id =? and chat_id =? "
                    , new String[]{fullLoginId, JUMPHelper.getFullId(chatId)}, null);

            if (cursor.moveToNext()) {
                chatExtra = new YYChatExtra(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return chatExtra;

    }

    public static void insertOrUpdateChatGroupExtra(YYChatGroupExtra chatGroupExtra) {
        // Defaults to notifying observers.
        insertOrUpdateChatGroupExtra(chatGroupExtra, true);
    }

    /**
     * @param chatGroupExtra
     * @param notify         是否通知最近会话数据更新
     */
    public static void insertOrUpdateChatGroupExtra(YYChatGroupExtra chatGroupExtra, boolean notify) {
        // The group counterpart of insertOrUpdateChatExtra; it also mirrors collect-to-assistant
        // into the recent-chat row, which the single-chat version never writes.
        String fullLoginId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        Cursor cursor = null;
        try {
            cursor = YYIMDBHandler.getInstance().query(ChatGroupExtraDBTable.CONTENT_URI,
                    ChatGroupExtraDBTable.ALL_COLUMNS,
                    "user_id =? and chat_id =? "
                    , new String[]{fullLoginId, JUMPHelper.getFullId(chatGroupExtra.getChatId())}, null);
            //根据是否有查询结果插入或者更新数据
            if (cursor.moveToNext()) {
                YYIMDBHandler.getInstance().update(ChatGroupExtraDBTable.CONTENT_URI,
                        chatGroupExtra.toContentValues(),
                        "user_id =? and chat_id =? "
                        , new String[]{fullLoginId, JUMPHelper.getFullId(chatGroupExtra.getChatId())});
                if (notify) {
                    YYIMDBNotifier.getInstance().notifyChatGroupExtra();
                }
            } else {
                YYIMDBHandler.getInstance().insert(ChatGroupExtraDBTable.CONTENT_URI, chatGroupExtra.toContentValues());
                if (notify) {
                    YYIMDBNotifier.getInstance().notifyChatGroupExtra();
                }
            }
            //更新最近会话中的置顶、免打扰、收入群助手信息
            ContentValues values = new ContentValues();
            values.put("is_top", chatGroupExtra.getChatTop());
            values.put("is_nodistub", chatGroupExtra.getChatDisturb());
            values.put("is_collect_to_assistant", chatGroupExtra.getCollectToAssistant());
            updateRecentChat(chatGroupExtra.getChatId(), values, notify);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static YYChatGroupExtra queryChatGroupExtra(String chatId) {
        // Returns the account's group settings row for the chat, or null when none is stored.
        YYChatGroupExtra chatGroupExtra = null;
        String fullLoginId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        Cursor cursor = null;
        try {
            cursor = YYIMDBHandler.getInstance().query(ChatGroupExtraDBTable.CONTENT_URI,
                    ChatGroupExtraDBTable.ALL_COLUMNS,
                    "user_id =? and chat_id =? "
                    , new String[]{fullLoginId, JUMPHelper.getFullId(chatId)}, null);
            if (cursor.moveToNext()) {
                chatGroupExtra = new YYChatGroupExtra(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return chatGroupExtra;

    }

    /**
     * 更新pubAccount
     *
     * @param pubAccounts
     * @param ts
     */
    public static void bulkUpdatePubAccounts(final List<YYPubAccount> pubAccounts, final long ts) {
        // In one excuteTransaction call each account is updated by account id, or inserted when no
        // row matched, and its tags are deleted and re-added. A failing account is logged and
        // skipped. If JUMPManager stops being initialized the loop returns, so no timestamp is
        // saved and no notification is sent.
        YYIMDBHandler.getInstance().excuteTransaction(new Runnable() {
            @Override
            public void run() {

                String jid = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
                for (YYPubAccount pubAccount : pubAccounts) {
                    try {
                        int ret = YYIMDBHandler.getInstance().update(PubAccountDBTable.CONTENT_URI,
                                pubAccount.toContentValues(),
                                "user_id =? and account_id =? "
                                , new String[]{jid, JUMPHelper.getFullId(pubAccount.getAccountId())});

                        if (ret == 0) {
                            YYIMDBHandler.getInstance().insert(PubAccountDBTable.CONTENT_URI, pubAccount.toContentValues());
                        }
                        // 标签
                        delPubAccountTag(pubAccount.getAccountId());
                        for (String tag : pubAccount.getTags()) {
                            addPubAccountTag(pubAccount.getAccountId(), tag);
                        }
                    } catch (Exception e) {
                        YYIMLogger.d(TAG, e);
                        continue;
                    }
                    if (!JUMPManager.isInited()) {
                        return;
                    }
                }
                // The timestamp is saved only when the same user is still logged in as when the
                // sync started, so a sync that finishes after an account switch does not advance
                // the new account's timestamp.
                if (JUMPManager.isInited() && jid.equals(JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()))) {
                    YYIMSettings.getInstance().setLoadPubaccountTs(ts);
                }
                YYIMDBNotifier.getInstance().notifyPubAccounts();
            }
        });

    }

    /**
     * 删除公众号标签
     *
     * @param accountId
     */
    public static void delPubAccountTag(String accountId) {
        // Deletes all tags of the public account for the current user.
        YYIMDBHandler.getInstance().delete(PubAccountTagDBTable.CONTENT_URI,
                "account_id =? and user_id =?",
                new String[]{JUMPHelper.getFullId(accountId), JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId())});
    }

    /**
     * 添加公众号标签
     *
     * @param accountId
     * @param tag
     */
    public static void addPubAccountTag(String accountId, String tag) {
        // A plain insert; bulkUpdatePubAccounts deletes the old tags first.
        YYIMDBHandler.getInstance().insert(PubAccountTagDBTable.CONTENT_URI, buildPubAccountTagValue(accountId, tag));
    }

    /**
     * 增加公众号标签
     *
     * @param pubAccount
     */
    static void addPubAccountTag(YYPubAccount pubAccount) {
        // Reads the tag rows for the current user and account in no set order and replaces the
        // account's tag list, which is empty when none exist.
        List<String> tags = null;
        Cursor cursorTag = null;
        try {
            tags = new ArrayList<String>();
            cursorTag = YYIMDBHandler.getInstance().query(PubAccountTagDBTable.CONTENT_URI,
                    PubAccountTagDBTable.REQUIRED_COLUMNS,
                    "user_id =? and account_id =?"
                    , new String[]{JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()), JUMPHelper.getFullId(pubAccount.getAccountId())}, null);

            while (cursorTag.moveToNext()) {
                String tag = YMDbUtil.getString(cursorTag, "pubaccount_tag");
                tags.add(tag);
            }
            pubAccount.setTags(tags);
        } finally {
            if (cursorTag != null) {
                cursorTag.close();
            }
        }
    }

    private static ContentValues buildPubAccountTagValue(String accountId, String tag) {
        // Tag rows are keyed by the full account id and the current user's full id.
        ContentValues cv = new ContentValues();
        cv.put("account_id", JUMPHelper.getFullId(accountId));
        cv.put("user_id", JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()));
        cv.put("pubaccount_tag", tag);
        return cv;
    }

    /**
     * 获取公众号
     *
     * @param pubAccountId
     * @return
     */
    public static YYPubAccount queryPubAccount(String pubAccountId) {
        // A null or empty id returns null without querying; a found account also gets its tags
        // loaded.
        YYPubAccount pubAccount = null;
        if (!TextUtils.isEmpty(pubAccountId)) {
            String jid = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
            Cursor cursor = null;
            try {
                cursor = YYIMDBHandler.getInstance().query(PubAccountDBTable.CONTENT_URI,
                        PubAccountDBTable.ALL_COLUMNS,
                        "user_id =? and account_id =? "
                        , new String[]{jid, JUMPHelper.getFullId(pubAccountId)}, null);

                if (cursor.moveToNext()) {
                    pubAccount = new YYPubAccount(cursor);
                    addPubAccountTag(pubAccount);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return pubAccount;
    }


    /**
     * 搜索公众号
     *
     * @param pinyin
     * @param limit
     * @return
     */
    public static List<YYPubAccount> queryPubAccountByKey(String pinyin, int limit) {
        // An empty key returns null rather than an empty list. Otherwise the match is a substring
        // on pinyin or name, sorted by name, with a LIMIT only when limit is positive, and each
        // result gets its tags.
        List<YYPubAccount> chatGroups = null;
        if (!TextUtils.isEmpty(pinyin)) {
            String strLoginId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
            chatGroups = new ArrayList<YYPubAccount>();
            Cursor cursor = null;

            try {
                if (limit > 0) {
                    cursor = YYIMDBHandler.getInstance().query(PubAccountDBTable.CONTENT_URI,
                            PubAccountDBTable.ALL_COLUMNS,
                            "user_id =? and (PUBACCOUNT_NAME_PINYIN like ? or name like ? )",
                            new String[]{strLoginId, "%" + pinyin + "%", "%" + pinyin + "%"}, "name limit " + String.valueOf(0) + " , " + String.valueOf(limit));
                } else {
                    cursor = YYIMDBHandler.getInstance().query(PubAccountDBTable.CONTENT_URI,
                            PubAccountDBTable.ALL_COLUMNS,
                            "user_id =? and (PUBACCOUNT_NAME_PINYIN like ? or name like ? )",
                            new String[]{strLoginId, "%" + pinyin + "%", "%" + pinyin + "%"}, "name");
                }

                while (cursor.moveToNext()) {
                    YYPubAccount pubAccount = new YYPubAccount(cursor);
                    addPubAccountTag(pubAccount);
                    chatGroups.add(pubAccount);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return chatGroups;
    }

    /**
     * 返回所有公众号列表
     *
     * @return
     */
    public static List<YYPubAccount> queryPubAccounts() {
        // Every public account of the current user, with tags, in no set order.
        String jid = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        List<YYPubAccount> pubAccounts = new ArrayList<YYPubAccount>();
        Cursor cursor = null;
        try {
            cursor = YYIMDBHandler.getInstance().query(PubAccountDBTable.CONTENT_URI,
                    PubAccountDBTable.ALL_COLUMNS,
                    "user_id =? "
                    , new String[]{jid}, null);
            while (cursor.moveToNext()) {
                YYPubAccount pubAccount = new YYPubAccount(cursor);
                addPubAccountTag(pubAccount);
                pubAccounts.add(pubAccount);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return pubAccounts;
    }

    /**
     * 删除公众号
     *
     * @param accountId
     * @return
     */
    public static int deletePubAccount(String accountId) {
        // The cache entry and tags are cleared even when no row was deleted; only the notification
        // depends on the deleted count.
        String jid = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        int result = YYIMDBHandler.getInstance().delete(PubAccountDBTable.CONTENT_URI,
                "user_id =? and account_id =?",
                new String[]{jid, JUMPHelper.getFullId(accountId)});
        YYIMEntityCacheManager.getInstance().clear(YYIMEntityCacheManager.CacheType.pubaccount, accountId);
        delPubAccountTag(accountId);

        if (result > 0) {
            YYIMDBNotifier.getInstance().notifyPubAccounts();
        }
        return result;
    }

    /**
     * 搜索最近联系人
     *
     * @param limit
     * @return
     */
    static List<YYRecentChat> queryRecentUser(String key, int limit) {
        // Only one-to-one chats are listed. A non-empty key adds a substring filter on the joined
        // user's fn, and a positive limit caps the results; newest first.
        if (TextUtils.isEmpty(YYIMSessionManager.getInstance().getUserId())) {
            return new ArrayList<YYRecentChat>();
        }
        String strLoginId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        String selection = RecentMessageDBTable.tableColumn("self_id") + " =? and " + RecentMessageDBTable.tableColumn("chat_type") + " =?";
        String[] selectionArgs = new String[]{strLoginId, "chat"};
        if (!TextUtils.isEmpty(key)) {
            selection += " and " + UserDBTable.tableColumn("fn") + " like ?";
            selectionArgs = new String[]{strLoginId, "chat", "%" + key + "%"};
        }
        String orderBy = RecentMessageDBTable.tableColumn("date") + " DESC";
        if (limit > 0) {
            orderBy += " limit " + String.valueOf(0) + " , " + String.valueOf(limit);
        }

        List<YYRecentChat> list = new ArrayList<YYRecentChat>();
        Cursor cursor = null;
        try {
            cursor = YYIMDBHandler.getInstance().query(RecentMessageDBTable.CONTENT_JOIN_ALL_URI,
                    RecentMessageDBTable.RECENT_CHAT_JOIN_All_COLUMNS,
                    selection,
                    selectionArgs, orderBy);
            while (cursor.moveToNext()) {
                YYRecentChat rc = new YYRecentChat(cursor);
                list.add(rc);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 插入或更新聊天室数据
     *
     * @param chartGroup
     * @param notify
     */
    public static void insertorUpdateChatGroup(YYChatGroup chartGroup, boolean notify) {
        // Groups without an id are skipped. The row is updated first; when no row changed,
        // ACTIVE_TS is set to the current time corrected by the server clock offset and the row is
        // inserted, so existing rows keep their ACTIVE_TS. Tags are replaced in both cases.
        if (chartGroup.getChatGroupId() == null || StringUtils.isEmpty(chartGroup.getChatGroupId())) {
            return;
        }
        ContentValues cv = chartGroup.toContentValue();
        int result = YYIMDBHandler.getInstance().update(ChatGroupDBTable.CONTENT_URI,
                cv, "chat_group_id=? and jid=?",
                new String[]{JUMPHelper.getFullId(chartGroup.getChatGroupId()), JUMPHelper.getFullId(chartGroup.getUserId())});
        if (result == 0) {
            cv.put("ACTIVE_TS", System.currentTimeMillis() + YYIMSettings.getInstance().getServerDiffLoacalTime());
            YYIMDBHandler.getInstance().insert(ChatGroupDBTable.CONTENT_URI, cv);
        }

        delChatGroupTag(chartGroup.getChatGroupId());
        for (String tag : chartGroup.getTags()) {
            addChatGroupTag(chartGroup.getChatGroupId(), tag);
        }

        if (notify) {
            YYIMDBNotifier.getInstance().notifyChatGroup(chartGroup);
        }
    }

    /**
     * 插入或更新群成员
     *
     * @param member
     * @param notify
     */
    public static void insertOrUpdateMember(YYChatGroupMember member, boolean notify) {
        // Member rows are keyed by group, member and owning account. A newly inserted member
        // always triggers notifyMemberInsert, while an update notifies only when asked.
        String strLoginId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        ContentValues cv = member.toContentValues();
        String chatgroupId = JUMPHelper.getFullId(member.getChatGroupId());
        String id = JUMPHelper.getFullId(member.getMemberId());
        int result = YYIMDBHandler.getInstance().update(ChatGroupMemberDBTable.CONTENT_URI, cv, "chat_group_id=? and id=? and user_id=?", new String[]{chatgroupId, id, strLoginId});
        //不存在，插入
        if (result == 0) {
            YYIMDBHandler.getInstance().insert(ChatGroupMemberDBTable.CONTENT_URI, cv);
            YYIMDBNotifier.getInstance().notifyMemberInsert(member.getChatGroupId());
        } else {
            if (notify) {
                YYIMDBNotifier.getInstance().notifyMember(member.getChatGroupId());
            }
        }
    }

    /**
     * 插入或更新群成员，不发通知
     *
     * @param member
     */
    public static void insertOrUpdateMemberNotNotify(YYChatGroupMember member) {
        // The same upsert as insertOrUpdateMember with no notification in either branch.
        String strLoginId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        ContentValues cv = member.toContentValues();
        String chatgroupId = JUMPHelper.getFullId(member.getChatGroupId());
        String id = JUMPHelper.getFullId(member.getMemberId());
        int result = YYIMDBHandler.getInstance().update(ChatGroupMemberDBTable.CONTENT_URI, cv, "chat_group_id=? and id=? and user_id=?", new String[]{chatgroupId, id, strLoginId});
        //不存在，插入
        if (result == 0) {
            YYIMDBHandler.getInstance().insert(ChatGroupMemberDBTable.CONTENT_URI, cv);
        }
    }

    /**
     * insert or update 成员列表
     *
     * @param memberList 服务端返回的变更成员列表
     * @param roomjid
     */
    public static void batchInsertOrUpdateMember(final List<MucMemberItem> memberList, final String roomjid) {

        // Upserts each member from the server list without update notifications. Stored members
        // missing from the list are kept, and each insert still sends its insert notification.
        YYIMDBHandler.getInstance().excuteTransactionSync(new Runnable() {
            @Override
            public void run() {
                for (MucMemberItem m : memberList) {
                    insertOrUpdateMember(new YYChatGroupMember(m, roomjid), false);
                }

            }
        });
    }

    /**
     * insert or update 成员列表
     *
     * @param memberList 服务端返回的变更成员列表
     * @param roomjid
     */
    public static void batchInsertOrUpdateMembers(final List<YYChatGroupList.RoomItemsBean.MembersBean> memberList, final String roomjid) {

        // A full replace: listed members are upserted, then stored members whose bare id is not in
        // the list are deleted. For example, stored a, b and c with a list of a and c removes b.
        YYIMDBHandler.getInstance().excuteTransactionSync(new Runnable() {
            @Override
            public void run() {
                for (YYChatGroupList.RoomItemsBean.MembersBean m : memberList) {
                    insertOrUpdateMember(new YYChatGroupMember(m, roomjid), false);
                }
                List<String> currIdList = queryGroupMemberIds(roomjid);

                for (YYChatGroupList.RoomItemsBean.MembersBean m : memberList) {
                    currIdList.remove(JUMPHelper.getBareId(m.getJid()));
                }

                batchDeleteMember(currIdList, roomjid);
            }
        });
    }


    /**
     * 获取所有群组ID列表
     *
     * @return
     */
    private static List<String> queryChatGroupIds() {
        // Bare group ids of the account's stored groups, ordered by _id.
        List<String> list = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = YYIMDBHandler.getInstance().query(ChatGroupDBTable.CONTENT_URI,
                    ChatGroupDBTable.ALL_COLUMS,
                    "jid=?",
                    new String[]{JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId())}, "_id");
            while (cursor.moveToNext()) {
                String id = JUMPHelper.getBareId(YMDbUtil.getString(cursor, "chat_group_id"));
                list.add(id);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return list;
    }

    /**
     * 获取ChatGroup对象所有成员ID列表
     *
     */
    private static List<String> queryGroupMemberIds(String roomjid) {
        // Bare member ids stored for the group under the current account, ordered by _id.
        String strLoginId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        List<String> list = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = YYIMDBHandler.getInstance().query(ChatGroupMemberDBTable.CONTENT_URI,
                    ChatGroupMemberDBTable.ALL_COLUMNS,
                    "chat_group_id=? and user_id=?",
                    new String[]{JUMPHelper.getFullId(roomjid), strLoginId}, "_id");
            while (cursor.moveToNext()) {
                String id = JUMPHelper.getBareId(YMDbUtil.getString(cursor, "id"));
                list.add(id);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 批量插入或更新聊天室及成员数据
     *
     * @param chatGroupList
     */
    public static void batchInsertOrUpdateChatGroup(final YYChatGroupList chatGroupList) {

        // A full group sync in one excuteTransactionSync body. The first pass writes each group
        // row and its banned lists, the second pass reconciles each group's members, and the
        // room-name pass removes local groups the server no longer lists. Any failed write sets
        // isFailed, and the stored group max ts advances only when nothing failed.
        YYIMDBHandler.getInstance().excuteTransactionSync(new Runnable() {
            @Override
            public void run() {

                String strUserId = YYIMSessionManager.getInstance().getUserId();

                // Stored group ids. Each group the server sends is removed from this list, so the
                // ids still left after the room-name pass are the groups to delete.
                List<String> groupIdlist = queryChatGroupIds();
                boolean isFailed = false;

                if (chatGroupList.getRoomItems() != null) {
                    int result;
                    for (YYChatGroupList.RoomItemsBean r : chatGroupList.getRoomItems()) {
                        YYChatGroup chartGroup = new YYChatGroup(r);
                        ContentValues cv = chartGroup.toContentValue();
                        //黑名单
                        if (r.getBlackList() != null) {
                            // When the server sends a black list it replaces the stored one; a
                            // null list leaves it untouched and an empty list clears it.
                            YYIMDBHandler.getInstance().delete(BannedBlackListDBTable.CONTENT_URI,
                                    "chat_group_id=? and user_id=?",
                                    new String[]{JUMPHelper.getFullId(chartGroup.getChatGroupId()), JUMPHelper.getFullId(chartGroup.getUserId())});
                            for (String item : r.getBlackList()) {
                                BannedListEntity bannedListEntity = new BannedListEntity();
                                bannedListEntity.setMemberId(item);
                                bannedListEntity.setChatGroupId(JUMPHelper.getFullId(chartGroup.getChatGroupId()));
                                ContentValues cv2 = bannedListEntity.toContentValues();
                                YYIMDBHandler.getInstance().insert(BannedBlackListDBTable.CONTENT_URI, cv2);
                            }
                        }
                        //白名单
                        if (r.getWhiteList() != null) {
                            // The white list follows the same replace rule as the black list.
                            YYIMDBHandler.getInstance().delete(BannedWhiteListDBTable.CONTENT_URI,
                                    "chat_group_id=? and user_id=?",
                                    new String[]{JUMPHelper.getFullId(chartGroup.getChatGroupId()), JUMPHelper.getFullId(chartGroup.getUserId())});

                            for (String item : r.getWhiteList()) {
                                BannedListEntity bannedList = new BannedListEntity();
                                bannedList.setMemberId(item);
                                bannedList.setChatGroupId(JUMPHelper.getFullId(chartGroup.getChatGroupId()));
                                ContentValues cv2 = bannedList.toContentValues();
                                YYIMDBHandler.getInstance().insert(BannedWhiteListDBTable.CONTENT_URI, cv2);
                            }
                        }
                        // Update when the group was already stored, insert otherwise. A failed
                        // update or insert sets isFailed, which later keeps the max ts from being
                        // saved.
                        if (groupIdlist.remove(chartGroup.getId())) {
                            result = YYIMDBHandler.getInstance().update(ChatGroupDBTable.CONTENT_URI,
                                    cv, "chat_group_id=? and jid=?",
                                    new String[]{JUMPHelper.getFullId(chartGroup.getChatGroupId()), JUMPHelper.getFullId(chartGroup.getUserId())});
                            if (result <= 0) {
                                isFailed = true;
                            }
                        } else {
                            Uri uri = YYIMDBHandler.getInstance().insert(ChatGroupDBTable.CONTENT_URI, cv);
                            if (uri == null) {
                                isFailed = true;
                            }
                        }
                        // Abort the whole sync if JUMPManager is no longer initialized; no further
                        // rows are written and no ts is saved.
                        if (!JUMPManager.isInited()) return;
                    }

                    //群成员
                    for (YYChatGroupList.RoomItemsBean r : chatGroupList.getRoomItems()) {
                        List<YYChatGroupList.RoomItemsBean.MembersBean> members = r.getMembers();
                        String roomJid = JUMPHelper.getBareId(r.getJid());
                        // Current member ids. Each server member is removed from this list, and
                        // the leftovers are deleted below.
                        List<String> memberIdList = queryGroupMemberIds(roomJid);
                        if (members != null && members.size() > 0) {
                            for (YYChatGroupList.RoomItemsBean.MembersBean member : members) {
                                YYChatGroupMember chartGroupMember = new YYChatGroupMember(member, roomJid);
                                ContentValues cv = chartGroupMember.toContentValues();
                                String membId = JUMPHelper.getFullId(chartGroupMember.getMemberId());
                                // Update when the member was stored, insert otherwise; failures
                                // feed the same isFailed flag.
                                if (memberIdList.remove(chartGroupMember.getMemberId())) {
                                    result = YYIMDBHandler.getInstance().update(ChatGroupMemberDBTable.CONTENT_URI,
                                            cv, "chat_group_id=? and id=? and user_id=?",
                                            new String[]{JUMPHelper.getFullId(roomJid), membId, JUMPHelper.getFullId(strUserId)});
                                    if (result <= 0) {
                                        isFailed = true;
                                    }
                                } else {
                                    Uri uri = YYIMDBHandler.getInstance().insert(ChatGroupMemberDBTable.CONTENT_URI, cv);
                                    if (uri == null) {
                                        isFailed = true;
                                    }
                                }
                                if (!JUMPManager.isInited()) return;
                            }
                            //通知成员更新
                            YYIMDBNotifier.getInstance().notifyMember(roomJid);
                        }
                        // 删除服务端已不存在的成员
                        if (memberIdList != null && memberIdList.size() > 0) {
                            // Each leftover member is deleted silently, and one delete
                            // notification follows for the group.
                            for (String delMemId : memberIdList) {
                                deleteMember(delMemId, roomJid, false);
                                if (!JUMPManager.isInited()) return;
                            }
                            //通知成员删除
                            YYIMDBNotifier.getInstance().notifyMemberDel(roomJid);

                        }
                        if (!JUMPManager.isInited()) return;
                        // Marks the group as not having all of its members loaded.
                        YYIMSettings.getInstance().setChatGroupAlreadyLoadAllMembers(roomJid, false);
                    }
                }

                // Groups are pruned only when the server supplies room names; without them no
                // local group is removed.
                if (chatGroupList.getRoomNames() != null) {
                    for (String roomName : chatGroupList.getRoomNames()) {
                        groupIdlist.remove(JUMPHelper.getBareId(roomName));
                    }
                    // 删除本地已不在列表中的群
                    for (String groupId : groupIdlist) {
                        if (JUMPManager.isInited()) {

                            // Removing a group deletes its conversation, its group row and its
                            // members, and only the member deletion sends a notification.
                            deleteChat(groupId, false);
                            deleteChatGroup(groupId, false);
                            deleteMembersById(groupId, true);
                        } else {
                            return;
                        }
                    }
                }

                // The max ts advances only when every write succeeded and the same user is still
                // logged in, so a partial sync keeps the old ts.
                if (JUMPManager.isInited() && strUserId.equals(YYIMSessionManager.getInstance().getUserId())) {
                    // 如果没有出错，表明全量更新了
                    if (!isFailed) {
                        YYIMChatManager.getInstance().getYmSettings().setGroupMaxTs(chatGroupList.getTs(), YYIMSessionManager.getInstance().getUserId());
                    }
                }
            }
        });
    }

    /**
     * 判断群成员是否已添加
     *
     * @param id
     * @param chatgroupid
     * @return
     */
    public static boolean isMemberExist(String id, String chatgroupid) {
        // True when at least one member row for the group, member and current account exists.
        String strLoginId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        Cursor cursor = null;
        boolean isExist = false;
        try {
            cursor = YYIMDBHandler.getInstance().query(ChatGroupMemberDBTable.CONTENT_URI,
                    ChatGroupMemberDBTable.ALL_COLUMNS,
                    "chat_group_id=? and id=? and user_id=?",
                    new String[]{JUMPHelper.getFullId(chatgroupid), JUMPHelper.getFullId(id), strLoginId}, "_id");
            while (cursor.moveToNext()) {
                isExist = true;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isExist;
    }

    /**
     * 插入或更新组织结构
     *
     * @param orgStruct
     */
    static void insertOrUpdateStruct(YYOrgStruct orgStruct) {
        // An upsert keyed by id and the current account; an empty or null cursor leads to an
        // insert.
        Cursor cursor = null;
        try {
            cursor = YYIMDBHandler.getInstance().query(OrgStructDBTable.CONTENT_URI,
                    YYOrgStruct.REQUIRED_COLUMNS,
                    "id=? and user_id=?",
                    new String[]{orgStruct.getId(), JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId())}, "id");
            if (cursor == null || cursor.getCount() <= 0) {
                YYIMDBHandler.getInstance().insert(OrgStructDBTable.CONTENT_URI, orgStruct.toContentValues());
            } else {
                YYIMDBHandler.getInstance().update(OrgStructDBTable.CONTENT_URI,
                        orgStruct.toContentValues(),
                        "id=? and user_id=?",
                        new String[]{orgStruct.getId(), JUMPHelper.getFullId(orgStruct.getUserId())});
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 获取组织结构，先部门后人员
     *
     * @param fatherId
     * @return
     */
    static List<YYOrgStruct> queryStruct(String fatherId) {
        // Children of fatherId: departments (is_user stored as the text 'false') by name first,
        // skipping the one whose id is "1", then users by name.
        List<YYOrgStruct> list = new ArrayList<YYOrgStruct>();
        Cursor cursor = null;
        Cursor cursorUser = null;
        try {
            cursor = YYIMDBHandler.getInstance().query(OrgStructDBTable.CONTENT_URI, YYOrgStruct.ALL_COLUMNS,
                    "user_id=? and pid=? and is_user=?",
                    new String[]{JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()), fatherId, String.valueOf(false)}, "name");
            while (cursor.moveToNext()) {
                YYOrgStruct orgStruct = new YYOrgStruct(cursor);
                if (!orgStruct.getId().equals("1")) {
                    list.add(orgStruct);
                }
            }
            cursorUser = YYIMDBHandler.getInstance().query(OrgStructDBTable.CONTENT_URI, YYOrgStruct.ALL_COLUMNS,
                    "user_id=? and pid=? and is_user=?",
                    new String[]{JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()), fatherId, String.valueOf(true)}, "name");
            while (cursorUser.moveToNext()) {
                list.add(new YYOrgStruct(cursorUser));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (cursorUser != null) {
                cursorUser.close();
            }
        }
        return list;
    }

    /**
     * 根据关键字搜索组织结构
     *
     * @param key
     * @return
     */
    static List<YYOrgStruct> queryStructByKey(String key) {
        // Departments first, then users, each matching the key as a substring of name or id and
        // sorted by name.
        String selection = "user_id=? and (name like ? or id like ?) and is_user=?";
        List<YYOrgStruct> list = new ArrayList<YYOrgStruct>();
        Cursor cursor = null;
        Cursor cursorUser = null;
        try {
            cursor = YYIMDBHandler.getInstance().query(OrgStructDBTable.CONTENT_URI, YYOrgStruct.ALL_COLUMNS,
                    selection,
                    new String[]{JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()), "%" + key + "%", "%" + key + "%", String.valueOf(false)}, "name");

            while (cursor.moveToNext()) {
                YYOrgStruct orgStruct = new YYOrgStruct(cursor);
                list.add(orgStruct);
            }
            cursorUser = YYIMDBHandler.getInstance().query(OrgStructDBTable.CONTENT_URI, YYOrgStruct.ALL_COLUMNS,
                    selection,
                    new String[]{JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()), "%" + key + "%", "%" + key + "%", String.valueOf(true)}, "name");
            while (cursorUser.moveToNext()) {
                list.add(new YYOrgStruct(cursorUser));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (cursorUser != null) {
                cursorUser.close();
            }
        }

        return list;
    }

    /**
     * 插入或者修改云文件
     *
     * @param cloudFile
     */
    static void insertOrUpdateCloudFile(YYCloudFile cloudFile) {
        // Cloud file rows are keyed by id, parent directory and parent owner. On update the local
        // path and UUID are removed from the values, so a downloaded file keeps its local record.
        // Observers are notified on both branches.
        String selection = YYCloudFile.ID + "=? and " + YYCloudFile.PARENTDIRID + "=? and " + YYCloudFile.PARENT_OWNER + "=?";
        Cursor cursor = null;
        try {
            cursor = YYIMDBHandler.getInstance().query(CloudFileDBTable.CONTENT_URI,
                    CloudFileDBTable.ALL_COLUMNS,
                    selection,
                    new String[]{cloudFile.getId(), cloudFile.getParentDirId(), cloudFile.getParentOwner()}, "id");
            if (cursor == null || cursor.getCount() <= 0) {
                YYIMDBHandler.getInstance().insert(CloudFileDBTable.CONTENT_URI, cloudFile.toContentValue());

            } else {
                ContentValues values = cloudFile.toContentValue();
                values.remove(YYCloudFile.LOCAL_PATH);
                values.remove(YYCloudFile.UUID);
                YYIMDBHandler.getInstance().update(CloudFileDBTable.CONTENT_URI,
                        values,
                        selection,
                        new String[]{cloudFile.getId(), cloudFile.getParentDirId(), cloudFile.getParentOwner()});
            }
            YYIMDBNotifier.getInstance().notifyCloudFile();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 获取云文件或文件夹
     *
     * @param parentDirId 父目录id
     * @param parentOwner 父目录owner
     * @return
     */
    static List<YYCloudFile> queryCloudFiles(String parentDirId, String parentOwner) {
        // Entries of one directory, sorted by the ISDIR column and then by name.
        String selection = YYCloudFile.PARENTDIRID + "=? and " + YYCloudFile.PARENT_OWNER + "=?";
        String orderBy = CloudFileDBTable.tableColumn(YYCloudFile.ISDIR) + "," + CloudFileDBTable.tableColumn(YYCloudFile.NAME);

        List<YYCloudFile> list = new ArrayList<YYCloudFile>();
        Cursor cursor = null;
        try {
            cursor = YYIMDBHandler.getInstance().query(CloudFileDBTable.CONTENT_URI,
                    CloudFileDBTable.ALL_COLUMNS,
                    selection,
                    new String[]{parentDirId, parentOwner}, orderBy);
            while (cursor.moveToNext()) {
                list.add(new YYCloudFile(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 获取云文件夹
     *
     * @param parentDirId 父目录id
     * @param parentOwner 父目录owner
     * @return
     */
    static List<YYCloudFile> queryCloudDirFiles(String parentDirId, String parentOwner) {
        // Entries of one directory whose ISDIR value is 0, sorted by name.
        String selection = YYCloudFile.PARENTDIRID + "=? and " + YYCloudFile.ISDIR + " =? and " + YYCloudFile.PARENT_OWNER + " =?";
        String orderBy = CloudFileDBTable.tableColumn(YYCloudFile.NAME);

        List<YYCloudFile> list = new ArrayList<YYCloudFile>();
        Cursor cursor = null;
        try {
            cursor = YYIMDBHandler.getInstance().query(CloudFileDBTable.CONTENT_URI,
                    CloudFileDBTable.ALL_COLUMNS,
                    selection,
                    new String[]{parentDirId, String.valueOf(0), parentOwner}, orderBy);
            while (cursor.moveToNext()) {
                list.add(new YYCloudFile(cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 获取云文件或文件夹
     *
     * @param fileId      文件id
     * @param parentOwner 文件父目录owner
     * @return
     */
    static YYCloudFile queryCloudFile(String fileId, String parentOwner) {
        // Returns the first entry with this id and parent owner, or null, regardless of parent
        // directory.
        YYCloudFile cloudFile = null;
        String selection = YYCloudFile.ID + "=? and " + YYCloudFile.PARENT_OWNER + " =?";
        Cursor cursor = null;
        try {
            cursor = YYIMDBHandler.getInstance().query(CloudFileDBTable.CONTENT_URI,
                    CloudFileDBTable.ALL_COLUMNS,
                    selection,
                    new String[]{fileId, parentOwner}, null);
            if (cursor.moveToNext()) {
                cloudFile = new YYCloudFile(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return cloudFile;
    }

    static void deleteCloudFile(String fileId, String parentDirId, String parentOwner) {
        // Deletes the single entry in the given directory and notifies only when a row was
        // removed.
        String selection = YYCloudFile.PARENT_OWNER + " =? and " + YYCloudFile.PARENTDIRID + " =? and " + YYCloudFile.ID + "=? ";

        int result = YYIMDBHandler.getInstance().delete(CloudFileDBTable.CONTENT_URI, selection, new String[]{parentOwner, parentDirId, fileId});
        if (result != 0) {
            YYIMDBNotifier.getInstance().notifyCloudFile();
        }
    }

    static int updateCloudDirFile(String fileId, String parentOwner, ContentValues contentValues) {
        // Updates the entry with this id in every parent directory of that owner; no notification.
        String selection = YYCloudFile.ID + "=? and " + YYCloudFile.PARENT_OWNER + " =?";
        return YYIMDBHandler.getInstance().update(CloudFileDBTable.CONTENT_URI, contentValues, selection, new String[]{fileId, parentOwner});
    }

    static int updateCloudFile(String fileId, String parentDirId, String parentOwner, ContentValues contentValues) {
        // Updates the entry in one specific directory; no notification.
        String selection = YYCloudFile.ID + "=? and " + YYCloudFile.PARENT_OWNER + " =? and " + YYCloudFile.PARENTDIRID + " =?";
        return YYIMDBHandler.getInstance().update(CloudFileDBTable.CONTENT_URI, contentValues, selection, new String[]{fileId, parentOwner, parentDirId});
    }

    static int updateCloudFile(YYCloudFile original, String fileNewDirId) {
        // Moves the entry by rewriting its parent directory, matching on the original location.
        ContentValues cv = new ContentValues();
        cv.put(YYCloudFile.PARENTDIRID, fileNewDirId);
        String selection = YYCloudFile.ID + "=? and " + YYCloudFile.PARENT_OWNER + " =? and " + YYCloudFile.PARENTDIRID + " =?";
        return YYIMDBHandler.getInstance().update(CloudFileDBTable.CONTENT_URI, cv, selection,
                new String[]{original.getId(), original.getParentOwner(), original.getParentDirId()});
    }

    static int updateCloudFile(String fileId, String parentDirId, String parentOwner, String localPath) {
        // Stores the local path of one entry and notifies only when a row changed.
        ContentValues cv = new ContentValues();
        cv.put(YYCloudFile.LOCAL_PATH, localPath);
        String selection = YYCloudFile.ID + "=? and " + YYCloudFile.PARENT_OWNER + " =? and " + YYCloudFile.PARENTDIRID + " =?";
        int ret = YYIMDBHandler.getInstance().update(CloudFileDBTable.CONTENT_URI, cv,
                selection, new String[]{fileId, parentOwner, parentDirId});
        if (ret > 0) {
            YYIMDBNotifier.getInstance().notifyCloudFile();
        }
        return ret;
    }

    /**
     * 删除云文件
     *
     * @param fileId     文件id
     * @param parentsUid 父目录owner
     */
    static void deleteBelongToCloudDirFile(String fileId, String parentsUid) {
        // Deletes the file from every parent directory of that owner, not just one, and always
        // notifies.
        YYIMDBHandler.getInstance().delete(
                CloudFileDBTable.CONTENT_URI,
                YYCloudFile.ID + " =? and " + YYCloudFile.PARENT_OWNER + " =?",
                new String[]{fileId, parentsUid});
        YYIMDBNotifier.getInstance().notifyCloudFile();
    }

    /**
     * http的文件操作类
     *
     * @param uuid
     * @return
     */
    public static YYFileHttpEntity queryFileHttp(String uuid) {
        // Looks up the HTTP file record whose ID equals the given uuid; null when absent.
        Cursor cursor = null;
        YYFileHttpEntity fileHttp = null;
        try {
            cursor = YYIMDBHandler.getInstance().query(FileHttpDBTable.CONTENT_URI, FileHttpDBTable.ALL_COLUMNS,
                    "ID=?", new String[]{uuid}, null);
            if (cursor.moveToNext()) {
                fileHttp = new YYFileHttpEntity(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return fileHttp;
    }

    public static int updateFileHttp(ContentValues cv) {
        // The row id is taken from the values' own ID entry, so cv must hold it as a String.
        String selection = "ID=?\t";
        return YYIMDBHandler.getInstance().update(FileHttpDBTable.CONTENT_URI, cv, selection, new String[]{(String) cv.get("ID")});
    }

    public static void insertOrUpdateFileHttp(YYFileHttpEntity fileHttp) {
        // An upsert: update by uuid when a record exists, insert otherwise; no notification.
        YYFileHttpEntity query = queryFileHttp(fileHttp.getUuid());
        if (query != null) {
            String selection = "ID=?\t";
            YYIMDBHandler.getInstance().update(FileHttpDBTable.CONTENT_URI, fileHttp.toContentValues(), selection, new String[]{fileHttp.getUuid()});
        } else {
            YYIMDBHandler.getInstance().insert(FileHttpDBTable.CONTENT_URI, fileHttp.toContentValues());
        }

    }

    /**
     * 根据id得到单个收藏的chatGroup
     *
     * @param jid 群id
     * @return
     */
    static YYChatGroup queryCollectChatgroup(String jid) {
        // Returns the group with chat_group_type 1 for the current account, with tags, or null.
        Cursor cursor = null;
        YYChatGroup cg = null;
        String jID = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        try {
            cursor = YYIMDBHandler.getInstance().query(ChatGroupDBTable.CONTENT_URI,
                    ChatGroupDBTable.ALL_COLUMS,
                    "chat_group_id=? and jid=? and chat_group_type =?",
                    new String[]{JUMPHelper.getFullId(jid), jID, String.valueOf(1)}, "_id");
            if (cursor.moveToNext()) {
                cg = new YYChatGroup(cursor);
                addChatGroupTag(cg);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return cg;
    }

    /**
     * 获取所有收藏的chatGroup
     *
     * @return
     */
    static List<YYChatGroup> queryCollectChatGroups() {
        // All groups of the current account with chat_group_type 1, sorted by name, each with
        // tags.
        List<YYChatGroup> listForChatGroup = new ArrayList<YYChatGroup>();
        Cursor cursor = null;
        try {
            cursor = YYIMDBHandler.getInstance().query(ChatGroupDBTable.CONTENT_URI,
                    ChatGroupDBTable.ALL_COLUMS,
                    "jid=? and chat_group_type =?",
                    new String[]{JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()), String.valueOf(1)}, "chat_group_name");
            while (cursor.moveToNext()) {
                YYChatGroup chatGroup = new YYChatGroup(cursor);
                addChatGroupTag(chatGroup);
                listForChatGroup.add(chatGroup);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return listForChatGroup;
    }

    public static int updateChatGroup(String chatGroupId, ContentValues contentValues) {
        // Updates the current account's row for the group and returns the number of rows changed;
        // no notification.
        String fullLoginId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        return YYIMDBHandler.getInstance().update(ChatGroupDBTable.CONTENT_URI,
                contentValues,
                "chat_group_id =? and jid =?"
                , new String[]{JUMPHelper.getFullId(chatGroupId), fullLoginId});
    }

    //netmeeting
    private static void insertOrUpdateRealNetMeeting(YYVoipPubAccountContent baseMessage, boolean isInsert) {
        // Handles create, invite and end meeting messages. When the channel already has such a
        // record, the record is updated and the conversation's unread count drops by one;
        // otherwise a new record is inserted.
        Cursor cursor = null;
        Cursor cursor2 = null;
        try {
            cursor = YYIMDBHandler.getInstance().query(NetMeetingRecordDBTable.CONTENT_URI,
                    NetMeetingRecordDBTable.QUERY_NET_MEETING_RECORD_PROJECTION,
                    "channel_id =? and (type =? or type =? or type =?)",
                    new String[]{baseMessage.getContent().getChannelId(), "create", "invite", "end"}, null);
            if (cursor.getCount() > 0) {
                updateNetMeetingRecrd(baseMessage.getContent().getChannelId(), baseMessage.getContent().toContenValues());
                //消息变更
                // 取消未读数

                cursor2 = YYIMDBHandler.getInstance().query(RecentMessageDBTable.CONTENT_URI, RecentMessageDBTable.ALL_COLUMNS,
                        "self_id =? and group_chat_id =?",
                        new String[]{JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()),
                                JUMPHelper.getFullId(baseMessage.getContent().getChatGroupId())}, null);
                if (cursor2.moveToFirst()) {
                    // The stored count minus one is written with no lower bound;
                    // insertOrUpdateRecentChat treats any negative value as 0 when it next reads
                    // the row.
                    int count = YMDbUtil.getInt(cursor2, "newmsg_count") - 1;
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("newmsg_count", count);
                    updateRecentChat(baseMessage.getContent().getChatGroupId(), contentValues);
                }
                YYIMDBNotifier.getInstance().notifyMetMeetingRecordUpdate();
            } else {
                YYIMDBHandler.getInstance().insert(NetMeetingRecordDBTable.CONTENT_URI, baseMessage.getContent().toContenValues());
                // isInsert chooses the notification: true sends the update notification, false
                // passes the content to the insert notification.
                if (isInsert) {
                    YYIMDBNotifier.getInstance().notifyMetMeetingRecordUpdate();
                } else {
                    YYIMDBNotifier.getInstance().notifyMetMeetingRecordInsert(baseMessage);
                }

            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (cursor2 != null) {
                cursor2.close();
            }
        }

    }

    private static void insertOrUpdateResvationNetMeeting(YYVoipPubAccountContent baseMessage) {
        // Handles reservation messages. The reservation state is first derived from the message
        // type, then replaced by the stored state of any later record.
        Cursor cursor = null;
        boolean isInsert = false;
        try {
            cursor = YYIMDBHandler.getInstance().query(NetMeetingRecordDBTable.CONTENT_URI,
                    NetMeetingRecordDBTable.QUERY_NET_MEETING_RECORD_PROJECTION,
                    "channel_id =? and message_date >?",
                    new String[]{baseMessage.getContent().getChannelId(), String.valueOf(baseMessage.getContent().getMessageDate())}, "message_date DESC");
            YYVoipPubAccountContent.State state = baseMessage.getContent().buildState(baseMessage.getContent().getType());
            baseMessage.getContent().setReservationState(state);
            if (cursor.getCount()>0) {//已有更新的记录时沿用其预约状态
                cursor.moveToFirst();
                int resvationstate = YMDbUtil.getInt(cursor, "reservation_state");
                baseMessage.getContent().setReservationState(YYVoipPubAccountContent.State.getState(resvationstate)); //这个强制使用旧的state
            } else {
                // With no later record, the stored reservation state of the channel is advanced;
                // isInsert becomes true when some row changed, which switches the notification to
                // the update kind.
                int count = updateResvationState(baseMessage.getContent().getChannelId(), baseMessage.getContent().getType());
                isInsert = count > 0;
            }
            // Create, invite and end messages of a reserved meeting also go through the normal
            // meeting path; other types are always inserted as new rows.
            if (baseMessage.getContent().getType().equals("create") || baseMessage.getContent().getType().equals("invite") || baseMessage.getContent().getType().equals("end")) {
                insertOrUpdateRealNetMeeting(baseMessage, isInsert);
            } else {
                YYIMDBHandler.getInstance().insert(NetMeetingRecordDBTable.CONTENT_URI, baseMessage.getContent().toContenValues());
                if (isInsert) {
                    YYIMDBNotifier.getInstance().notifyMetMeetingRecordUpdate();
                } else {
                    YYIMDBNotifier.getInstance().notifyMetMeetingRecordInsert(baseMessage);
                }
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    //baseMessage数据库录入netmeet
    public static void insertOrUpdateNetMeetingRecord(YYVoipPubAccountContent baseMessage) {
        // Reservation messages go to the reservation path, all others to the normal meeting path
        // with the insert notification.
        if (baseMessage.getContent().isReservation()) {
            insertOrUpdateResvationNetMeeting(baseMessage);
        } else {
            insertOrUpdateRealNetMeeting(baseMessage, false);
        }

    }

    /**
     * 根据channelid来存储netmeetingRecord
     *
     * @param channelId
     * @param recordDBTable
     * @return
     */
    public static int updateNetMeetingRecrd(String channelId, ContentValues recordDBTable) {
        // Overwrites only the channel's create, invite or end records dated at or before the new
        // one, so an older message cannot replace newer data. For example, records at 100 and 200
        // with a new date of 150 update only the first.
        return YYIMDBHandler.getInstance().update(NetMeetingRecordDBTable.CONTENT_URI,
                recordDBTable,
                "channel_id=? and message_date <=? and userId =? and (type =? or type =? or type =?)",
                new String[]{channelId, String.valueOf(recordDBTable.get("message_date")), JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()), "create", "invite", "end"});
    }

    public static int updateResvationState(String channelId, String type) {
        // Maps the message type string to a reservation state; an unknown type returns -1 and
        // touches no row.
        if ("reservation".equals(type)) {
            return updateResvationState(channelId, YYVoipPubAccountContent.State.RESERVATION_INIT);
        } else if ("reservationInvite".equals(type)) {
            return updateResvationState(channelId, YYVoipPubAccountContent.State.RESERVATION_INIT_INVITE);
        } else if ("reservationReady".equals(type)) {
            return updateResvationState(channelId, YYVoipPubAccountContent.State.RESERVATION_READY);
        } else if ("cancelReservation".equals(type)) {
            return updateResvationState(channelId, YYVoipPubAccountContent.State.RESERVATION_CANCEL);
        } else if ("reservationKick".equals(type)) {
            return updateResvationState(channelId, YYVoipPubAccountContent.State.RESERVATION_KICK);
        } else if ("create".equals(type)) {
            return updateResvationState(channelId, YYVoipPubAccountContent.State.RESERVATION_START);
        } else if ("invite".equals(type)) {
            return updateResvationState(channelId, YYVoipPubAccountContent.State.RESERVATION_START_INVITE);
        } else if ("end".equals(type)) {
            return updateResvationState(channelId, YYVoipPubAccountContent.State.RESERVATION_START_END);
        }
        return -1;
    }

    public static int updateResvationState(String channelId, YYVoipPubAccountContent.State type) {
        ContentValues contentValues = new ContentValues();
        // The state's ordinal is stored. For example, stored 3 with new 5 updates the row, while
        // new 2 matches no row and returns 0.
        contentValues.put("reservation_state", type.ordinal());
        // 只允许预约状态向后推进
        return YYIMDBHandler.getInstance().update(NetMeetingRecordDBTable.CONTENT_URI,
                contentValues,
                "channel_id =? and userId =? and reservation_state <?",
                new String[]{channelId, JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()),String.valueOf(type.ordinal())});
    }

    //群消息已读状态
    public static void updateOrInsertMucState(YYMucMessageReadState state) {
        // An upsert keyed by packet, user and group, followed by a notification in both cases.
        int i = YYIMDBHandler.getInstance().update(MucMessageReadStateDBTable.CONTENT_URI,
                state.toContentValue(),
                "packetId =? and userid =? and chatGroupId =?",
                new String[]{state.getPacketId(), JUMPHelper.getFullId(state.getUserid()), JUMPHelper.getFullId(state.getChatGroupId())});
        if (i <= 0) {
            YYIMDBHandler.getInstance().insert(MucMessageReadStateDBTable.CONTENT_URI, state.toContentValue());
        }
        YYIMDBNotifier.getInstance().notifyMucMessageStateChange();
    }


    //合并消息处理

    public static void insertCombineMessages(final YYMessageContent message, final String pid) {
        // A null child list inserts nothing and sends nothing. Otherwise each child is stamped
        // with the parent pid, inserted, and one notification follows.
        if (message.getMessages() != null) {
            YYIMDBHandler.getInstance().excuteTransactionSync(new Runnable() {
                @Override
                public void run() {
                    for (YYCombineMessage combineMessage : message.getMessages()) {
                        combineMessage.setPid(pid);
                        YYIMDBHandler.getInstance().insert(CombineMessageDBTable.CONTENT_URI, combineMessage.toContentValue());
                    }
                    YYIMDBNotifier.getInstance().notifyCombineMessage();
                }
            });

        }
    }

    /**
     * Children of a combined message for the current user, ordered by dateline; an exception gives
     * a partial or empty list.
     */
    public static List<YYCombineMessage> queryCombineMessages(String pid) {
        Cursor cursor = null;
        List<YYCombineMessage> list = new ArrayList<>();
        try {
            cursor = YYIMDBHandler.getInstance().query(CombineMessageDBTable.CONTENT_URI, CombineMessageDBTable.ALL_COLUMNS,
                    "pid=? and user_id =?",
                    new String[]{pid, YYIMSessionManager.getInstance().getFullUserId()}, "dateline");
            while (cursor.moveToNext()) {
                list.add(new YYCombineMessage(cursor));
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Returns the last matching row, or null when none matches or the query fails.
     */
    public static YYCombineMessage queryCombineMessage(String pid, String combineId) {
        Cursor cursor = null;
        YYCombineMessage message = null;
        try {
            cursor = YYIMDBHandler.getInstance().query(CombineMessageDBTable.CONTENT_URI, CombineMessageDBTable.ALL_COLUMNS,
                    "pid=? and user_id =? and id =?",
                    new String[]{pid, YYIMSessionManager.getInstance().getFullUserId(), combineId}, "dateline");
            while (cursor.moveToNext()) {
                message = new YYCombineMessage(cursor);
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return message;
    }

    //待办中心
    public static void batchUpdateOrInsertTodoData(final YYToDoList list) {

        YYIMDBHandler.getInstance().excuteTransaction(new Runnable() {
            @Override
            public void run() {

                if (list == null || list.getResult() == null) {
                    if (!YYIMSettings.getInstance().getEvenInitLastTodo()) {
                        YYIMSettings.getInstance().setEvenInitLastTodo(true);
                    }
                    return;
                }
                if (!JUMPManager.isInited()) return;
                String strLoginId = YYIMSessionManager.getInstance().getUserId();

                YYTodoItem maxItem = null;
                if (list.getResult().getItems() != null) {
                    for (YYToDoList.ResultBean.ItemsBean item : list.getResult().getItems()) {
                        try {
                            YYTodoItem todoItem = new YYTodoItem(item, list.getResult().getLatestReadTs(), item.getReadTs());
                            int result = YYIMDBHandler.getInstance().update(TodoCenterDBTable.CONTENT_URI,
                                    todoItem.toContentValue(), "userId =? and todo_id =?",
                                    new String[]{YYIMSessionManager.getInstance().getFullUserId(), String.valueOf(todoItem.getId())});
                            if (result <= 0) {
                                YYIMDBHandler.getInstance().insert(TodoCenterDBTable.CONTENT_URI,
                                        todoItem.toContentValue());
                            }
                            // Tracks the item with the greatest createTime; a later item replaces
                            // it only when strictly newer.
                            if (maxItem == null || maxItem.getCreateTime() < todoItem.getCreateTime()) {
                                maxItem = todoItem;
                            }
                        } catch (Exception e) {
                            YYIMLogger.d(JUMPHelper.getExceptionMsg(e, ""));
                            continue;
                        }

                        if (!JUMPManager.isInited()) return;
                    }
                }
                if (JUMPManager.isInited() && strLoginId.equals(YYIMSessionManager.getInstance().getUserId())) {

                    JUMPHelper.updateLastTodoItem(maxItem, list.getResult().getTodoCount(), list.getResult().getUnReadCount());

                    if (!YYIMSettings.getInstance().getEvenInitLastTodo()) {
                        YYIMSettings.getInstance().setEvenInitLastTodo(true);
                    }

                    YYIMSettings.getInstance().setTodoIncrementalTs(list.getResult().getTs());
                }
                // Notifies only when at least one item was stored.
                if (maxItem != null) {
                    YYIMDBNotifier.getInstance().notifyTodoCenterChange();
                }
            }
        });
    }

    /**
     * 更新或插入Todo数据
     *
     * @param item 待办对象
     */

    public static void UpdateOrInsertTodoItem(YYTodoItem item) {
        final YYTodoItem todoItem = item;
        YYIMDBHandler.getInstance().excuteTransaction(new Runnable() {
            @Override
            public void run() {
                try {
                    int result = YYIMDBHandler.getInstance().update(TodoCenterDBTable.CONTENT_URI,
                            todoItem.toContentValue(), "userId =? and todo_id =?",
                            new String[]{YYIMSessionManager.getInstance().getFullUserId(), String.valueOf(todoItem.getId())});
                    if (result <= 0) {
                        YYIMDBHandler.getInstance().insert(TodoCenterDBTable.CONTENT_URI,
                                todoItem.toContentValue());
                    }
                    YYTodoItem item1 = ToDoCenterHandler.getInstance().getLastTodoItem();
                    JUMPHelper.updateLastTodoItem(item1, item1.getTodoCount(), item1.getNewMessageCount() - 1);
                    YYIMDBNotifier.getInstance().notifyTodoCenterChange();
                } catch (Exception e) {
                    YYIMLogger.d(JUMPHelper.getExceptionMsg(e, ""));
                }

            }
        });
    }

    //更新TodoItem数据为已读状态
    public static void UpdateOrInsertTodoItemDB(int todoid) {
        final int todo_id = todoid;
        YYIMDBHandler.getInstance().excuteTransaction(new Runnable() {
            @Override
            public void run() {
                try {
                    ContentValues item = new ContentValues();
                    item.put("readStatus", String.valueOf(1));
                    YYIMDBHandler.getInstance().update(TodoCenterDBTable.CONTENT_URI,
                            item, "userId =? and todo_id =?",
                            new String[]{YYIMSessionManager.getInstance().getFullUserId(), String.valueOf(todo_id)});


                } catch (Exception e) {
                    YYIMLogger.d(JUMPHelper.getExceptionMsg(e, ""));
                }

            }
        });
    }

    /**
     * 将不晚于指定创建时间的Todo数据更新为已读
     *
     * @param createTime 创建时间
     */
    public static void batchUpdateTodoReadStates(long createTime, boolean notifyTodoCenter) {
        if (!JUMPManager.isInited()) return;
        ContentValues cv = new ContentValues();
        String whereClause = "userId =? and createTime <=? and (readStatus <? or readStatus is NULL)";
        cv.put("readStatus", 1);
        int count = YYIMDBHandler.getInstance().update(TodoCenterDBTable.CONTENT_URI, cv, whereClause,
                new String[]{JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()), String.valueOf(createTime), String.valueOf(1)});
        if (count > 0 && notifyTodoCenter) {
            YYIMDBNotifier.getInstance().notifyTodoCenterStateChange();
        }
    }


    /**
     * 更新或插入Todo数据
     *
     * @param todoHistory 待办历史
     */
    public static void batchUpdateOrInsertTodoData(final YYTodoHistory todoHistory) {
        final YYTodoHistory list = todoHistory;

        YYIMDBHandler.getInstance().excuteTransaction(new Runnable() {
            @Override
            public void run() {
                if (list == null || list.getResult() == null) {
                    return;
                }

                if (list.getResult() != null) {
                    YYTodoItem maxItem = null;
                    for (YYTodoHistory.ResultBean item : list.getResult()) {
                        try {
                            YYTodoItem todoItem = new YYTodoItem(item);
                            int result = YYIMDBHandler.getInstance().update(TodoCenterDBTable.CONTENT_URI,
                                    todoItem.toContentValue(),
                                    "userId =? and todo_id =?",
                                    new String[]{YYIMSessionManager.getInstance().getFullUserId(), String.valueOf(todoItem.getId())});
                            if (result <= 0) {
                                YYIMDBHandler.getInstance().insert(TodoCenterDBTable.CONTENT_URI,
                                        todoItem.toContentValue());
                            }
                            if (maxItem == null || maxItem.getCreateTime() < todoItem.getCreateTime()) {
                                maxItem = todoItem;
                            }
                        } catch (Exception e) {
                            YYIMLogger.d(JUMPHelper.getExceptionMsg(e, ""));
                        }

                    }

                    JUMPHelper.updateLastTodoItem(maxItem, -1, -1);
                    YYIMDBNotifier.getInstance().notifyTodoCenterChange();
                }
            }
        });
    }


    /**
     * 获取最新的TodoItem
     *
     * @return
     */
    public static YYTodoItem getLastTodoItems() {
        Cursor cursor = null;
        YYTodoItem item = null;
        try {
            cursor = YYIMDBHandler.getInstance().query(TodoCenterDBTable.CONTENT_URI,
                    TodoCenterDBTable.ALL_COLUMNS, "userId =?",
                    new String[]{YYIMSessionManager.getInstance().getFullUserId()}, "createTime DESC"
                            + " limit " + String.valueOf(0) + "," + String.valueOf(1));
            while (cursor.moveToNext()) {
                item = new YYTodoItem(cursor);
                break;
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return item;
    }


    /**
     * 搜索TodoItems
     *
     * @param
     */
    public static List<YYTodoItem> getTodoItems(String typeName, int doneStatus, int start, int limit) {
        // An empty type name matches all types. Paging applies only when start is positive; start
        // 0 returns every match and ignores limit.
        Cursor cursor = null;
        List<YYTodoItem> list = new ArrayList<YYTodoItem>();
        try {
            if (TextUtils.isEmpty(typeName)) {
                if (start > 0) {
                    cursor = YYIMDBHandler.getInstance().query(TodoCenterDBTable.CONTENT_URI,
                            TodoCenterDBTable.ALL_COLUMNS, "userId =? and doneStatus =?",
                            new String[]{YYIMSessionManager.getInstance().getFullUserId(), String.valueOf(doneStatus)}, "createTime DESC"
                                    + " limit " + String.valueOf(start) + "," + String.valueOf(limit));
                } else {
                    cursor = YYIMDBHandler.getInstance().query(TodoCenterDBTable.CONTENT_URI,
                            TodoCenterDBTable.ALL_COLUMNS, "userId =? and doneStatus =?",
                            new String[]{YYIMSessionManager.getInstance().getFullUserId(), String.valueOf(doneStatus)}, "createTime DESC ");
                }
            } else {
                if (start > 0) {
                    cursor = YYIMDBHandler.getInstance().query(TodoCenterDBTable.CONTENT_URI,
                            TodoCenterDBTable.ALL_COLUMNS, "userId =? and typeName =? and doneStatus =?",
                            new String[]{YYIMSessionManager.getInstance().getFullUserId(), typeName, String.valueOf(doneStatus)}, "createTime DESC"
                                    + " limit " + String.valueOf(start) + "," + String.valueOf(limit));
                } else {
                    cursor = YYIMDBHandler.getInstance().query(TodoCenterDBTable.CONTENT_URI,
                            TodoCenterDBTable.ALL_COLUMNS, "userId =? and typeName =? and doneStatus =?",
                            new String[]{YYIMSessionManager.getInstance().getFullUserId(), typeName, String.valueOf(doneStatus)}, "createTime DESC ");

                }
            }
            while (cursor.moveToNext()) {
                list.add(new YYTodoItem(cursor));
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }


    /**
     * 获取创建时间最新的TodoItem
     *
     * @return
     */
    public static YYTodoItem getTodoOfMaxTs() {
        // The same result as getLastTodoItems, returning null when there are no rows or the query
        // fails.
        Cursor cursor = null;
        YYTodoItem item = null;
        try {
            cursor = YYIMDBHandler.getInstance().query(TodoCenterDBTable.CONTENT_URI,
                    TodoCenterDBTable.ALL_COLUMNS, "userId =?",
                    new String[]{YYIMSessionManager.getInstance().getFullUserId()},
                    "createTime DESC limit 1");
            if (cursor.moveToNext()) {
                item = new YYTodoItem(cursor);
                return item;
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }


    /**
     * 按内容搜索TodoItems
     *
     * @param key
     * @param limit
     * @return
     */

    public static List<YYTodoItem> getTodoItems(String key, int limit) {
        // Substring search on content, newest first; a positive limit caps results, and errors are
        // logged.
        Cursor cursor = null;
        List<YYTodoItem> list = new ArrayList<YYTodoItem>();
        try {
            if (limit > 0) {
                cursor = YYIMDBHandler.getInstance().query(TodoCenterDBTable.CONTENT_URI, TodoCenterDBTable.ALL_COLUMNS,
                        "userId =? and content like ?", new String[]{YYIMSessionManager.getInstance().getFullUserId(), "%" + key + "%"},
                        "createTime DESC"
                                + " limit " + String.valueOf(0) + "," + String.valueOf(limit));
            } else {
                cursor = YYIMDBHandler.getInstance().query(TodoCenterDBTable.CONTENT_URI,
                        TodoCenterDBTable.ALL_COLUMNS, "userId =? and content like ?", new String[]{YYIMSessionManager.getInstance().getFullUserId(), "%" + key + "%"},
                        "createTime DESC");
            }
            while (cursor.moveToNext()) {
                list.add(new YYTodoItem(cursor));
            }
        } catch (Exception e) {
            YYIMLogger.d(e);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Returns the stored app extra for the key and current user, or null on absence or error.
     */
    public static YYMessageAppExtra queryApp(String appKey) {
        Cursor cursor = null;
        try {
            cursor = YYIMDBHandler.getInstance().query(MessageAppExtraDBTable.CONTENT_URI,
                    MessageAppExtraDBTable.ALL_COLUMNS,
                    "appKey =? and userId =?",
                    new String[]{appKey, YYIMSessionManager.getInstance().getFullUserId()}, null);
            if (cursor.moveToNext()) {
                return new YYMessageAppExtra(cursor);
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static void insertOrUpdateApp(YYMessageAppExtra messageAppExtra) {
        // An upsert keyed by app key and current user, followed by a notification in both cases.
        int result = YYIMDBHandler.getInstance().update(MessageAppExtraDBTable.CONTENT_URI,
                messageAppExtra.toContentValue(),
                "appKey =? and userId =? ",
                new String[]{messageAppExtra.getAppkey(), YYIMSessionManager.getInstance().getFullUserId()});
        if (result <= 0) {
            YYIMDBHandler.getInstance().insert(MessageAppExtraDBTable.CONTENT_URI, messageAppExtra.toContentValue());
        }
        YYIMDBNotifier.getInstance().notifyImApp();
    }

}
