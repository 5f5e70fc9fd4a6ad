package com.galnovex.sns.im.core;

import android.content.Context;
import android.content.Intent;

import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.content.YYVoipPubAccountContent;

import java.io.Serializable;
import java.util.Map;

/**
 * Tells the app's screens that IM data changed: one broadcast per kind of change.
 */
public class YYIMDBNotifier {

    private static final String PREFIX = "com.galnovex.sns.im.";

    public static final String MESSAGE_CHANGE = PREFIX + "MESSAGE_CHANGE";
    public static final String MESSAGE_ADD = PREFIX + "MESSAGE_ADD";
    public static final String MESSAGE_UPDATE = PREFIX + "MESSAGE_UPDATE";
    public static final String HISTORY_MESSAGE_UPDATE = PREFIX + "HISTORY_MESSAGE_UPDATE";
    public static final String MESSAGE_SINGLE_PENDING_STATE_CHANGE = PREFIX + "MESSAGE_SINGLE_PENDING_STATE_CHANGE";
    public static final String MESSAGE_BATCH_PENDING_STATE_CHANGE = PREFIX + "MESSAGE_BATCH_PENDING_STATE_CHANGE";
    public static final String RECENT_CHAT_CHANGE = PREFIX + "RECENT_CHAT_CHANGE";
    public static final String CHAT_GROUP_CHANGE = PREFIX + "CHAT_GROUP_CHANGE";
    public static final String CHAT_GROUP_CHANGE_WITH_DATA = PREFIX + "CHAT_GROUP_CHANGE_WITH_DATA";
    public static final String CHAT_GROUP_EXTRA_CHANGE = PREFIX + "CHAT_GROUP_EXTRA_CHANGE";
    public static final String CHAT_EXTRA_CHANGE = PREFIX + "CHAT_EXTRA_CHANGE";
    public static final String MEMBER_CHANGE = PREFIX + "MEMBER_CHANGE";
    public static final String MEMBER_ADD = PREFIX + "MEMBER_ADD";
    public static final String MEMBER_DEL = PREFIX + "MEMBER_DEL";
    public static final String ROSTER_CHANGE = PREFIX + "ROSTER_CHANGE";
    public static final String USER_CHANGE = PREFIX + "USER_CHANGE";
    public static final String PUB_ACCOUNT_CHANGE = PREFIX + "PUB_ACCOUNT_CHANGE";
    public static final String TODO_CENTER_CHANGE = PREFIX + "TODO_CENTER_CHANGE";
    public static final String TODO_CENTER_STATE_CHANGE = PREFIX + "TODO_CENTER_STATE_CHANGE";
    public static final String COMBINE_MESSAGE = PREFIX + "COMBINE_MESSAGE";
    public static final String CLOUD_FILE_CHANGE = PREFIX + "CLOUD_FILE_CHANGE";
    public static final String FILE_CHANGE = PREFIX + "FILE_CHANGE";
    public static final String MUC_MESSAGE_STATE_CHANGE = PREFIX + "MUC_MESSAGE_STATE_CHANGE";
    public static final String NET_MEETING_RECORD_UPDATE = PREFIX + "NET_MEETING_RECORD_UPDATE";
    public static final String NET_MEETING_RECORD_INSERT = PREFIX + "NET_MEETING_RECORD_INSERT";
    public static final String SILENCE_INIT = PREFIX + "SILENCE_INIT";
    public static final String MULTI_NO_PUSH = PREFIX + "MULTI_NO_PUSH";
    public static final String IM_APP_CHANGE = PREFIX + "IM_APP_CHANGE";
    public static final String USER_DELIVER = PREFIX + "USER_DELIVER";

    private static YYIMDBNotifier instance = new YYIMDBNotifier();

    private YYIMDBNotifier() {
    }

    public static YYIMDBNotifier getInstance() {
        return instance;
    }

    private void send(Intent intent) {
        Context context = YYIMChat.getInstance().getAppContext();
        if (context != null) {
            context.sendBroadcast(intent);
        }
    }

    private void send(String action) {
        send(new Intent(action));
    }

    /** A change of stored messages: MESSAGE_CHANGE for the lists, MESSAGE_UPDATE for the open chat (ChatFragment). */
    public void notifyMessageUpdate() {
        send(MESSAGE_CHANGE);
        send(MESSAGE_UPDATE);
    }

    /** MESSAGE_ADD carries the message under its chat's id and the chat id as "group_chat_id". */
    public void notifyMessageInsert(YYMessage message) {
        Intent intent = new Intent(MESSAGE_ADD);
        if (message != null) {
            intent.putExtra(message.getChatGroupId(), message);
            intent.putExtra("group_chat_id", message.getChatGroupId());
        }
        send(intent);
    }

    public void notifyMessageSinglePendingStateChange() {
        send(MESSAGE_SINGLE_PENDING_STATE_CHANGE);
    }

    public void notifyMessageBatchPendingStateChange() {
        send(MESSAGE_BATCH_PENDING_STATE_CHANGE);
    }

    public void notifyRecentChatChange() {
        send(RECENT_CHAT_CHANGE);
    }

    public void notifyChatGroup() {
        send(CHAT_GROUP_CHANGE);
    }

    /** A change of one group, by its id. */
    public void notifyChatGroup(String chatGroupId) {
        Intent intent = new Intent(CHAT_GROUP_CHANGE);
        intent.putExtra("chatGroupId", chatGroupId);
        send(intent);
    }

    /** A change of one group; CHAT_GROUP_CHANGE_WITH_DATA carries it as "chatgroup". */
    public void notifyChatGroup(YYChatGroup chatGroup) {
        Intent intent = new Intent(CHAT_GROUP_CHANGE_WITH_DATA);
        intent.putExtra("chatgroup", chatGroup);
        send(intent);
        notifyChatGroup(chatGroup != null ? chatGroup.getChatGroupId() : null);
    }

    public void notifyHistoryMessage() {
        send(HISTORY_MESSAGE_UPDATE);
    }

    public void notifyChatGroupExtra() {
        send(CHAT_GROUP_EXTRA_CHANGE);
    }

    public void notifyChatExtra() {
        send(CHAT_EXTRA_CHANGE);
    }

    public void notifyMember(String chatGroupId) {
        Intent intent = new Intent(MEMBER_CHANGE);
        intent.putExtra("chatGroupId", chatGroupId);
        send(intent);
    }

    public void notifyMemberInsert(String chatGroupId) {
        notifyMember(chatGroupId);
        Intent intent = new Intent(MEMBER_ADD);
        intent.putExtra(MEMBER_ADD, chatGroupId);
        send(intent);
    }

    public void notifyMemberDel(String chatGroupId) {
        notifyMember(chatGroupId);
        Intent intent = new Intent(MEMBER_DEL);
        intent.putExtra(MEMBER_DEL, chatGroupId);
        send(intent);
    }

    public void notifyRoster() {
        send(ROSTER_CHANGE);
    }

    public void notifyUser() {
        send(USER_CHANGE);
    }

    public void notifyPubAccounts() {
        send(PUB_ACCOUNT_CHANGE);
    }

    public void notifyTodoCenterChange() {
        send(TODO_CENTER_CHANGE);
    }

    public void notifyTodoCenterStateChange() {
        send(TODO_CENTER_STATE_CHANGE);
    }

    public void notifyCombineMessage() {
        send(COMBINE_MESSAGE);
    }

    public void notifyCloudFile() {
        send(CLOUD_FILE_CHANGE);
    }

    public void notifyFile() {
        send(FILE_CHANGE);
    }

    public void notifyMucMessageStateChange() {
        send(MUC_MESSAGE_STATE_CHANGE);
    }

    public void notifyMetMeetingRecordUpdate() {
        send(NET_MEETING_RECORD_UPDATE);
    }

    public void notifyMetMeetingRecordInsert(YYVoipPubAccountContent record) {
        Intent intent = new Intent(NET_MEETING_RECORD_INSERT);
        intent.putExtra("record", record);
        send(intent);
    }

    public void notifySilenceInit() {
        send(SILENCE_INIT);
    }

    public void notifyMultiNoPush() {
        send(MULTI_NO_PUSH);
    }

    public void notifyImApp() {
        send(IM_APP_CHANGE);
    }

    public void notifyUserDeliver(String category, Map<String, ?> attributes) {
        Intent intent = new Intent(USER_DELIVER);
        intent.putExtra("category", category);
        if (attributes instanceof Serializable) {
            intent.putExtra("attributes", (Serializable) attributes);
        }
        send(intent);
    }
}
