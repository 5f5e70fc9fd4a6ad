package com.galnovex.sns.im.core;

import com.galnovex.sns.im.entity.avatar.IUser;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.galnovex.sns.im.config.YYIMPreferenceConfig;
import com.galnovex.sns.im.core.manager.MediaType;
import com.galnovex.sns.im.core.manager.chat.ChatHandler;
import com.galnovex.sns.im.core.manager.deliver.DeliverHandler;
import com.galnovex.sns.im.core.manager.intelligent.IntelligentHandler;
import com.galnovex.sns.im.core.manager.message.DeliveryReceiptHandler;
import com.galnovex.sns.im.core.manager.message.MessageHandler;
import com.galnovex.sns.im.core.manager.message.MessageRestHandler;
import com.galnovex.sns.im.core.manager.message.MessageSendManage;
import com.galnovex.sns.im.core.manager.muc.ChatGroupHandler;
import com.galnovex.sns.im.core.manager.multilogin.MultiLoginHandler;
import com.galnovex.sns.im.core.manager.multiterminals.MultiTerminalsHandler;
import com.galnovex.sns.im.core.manager.todocenter.ToDoCenterHandler;
import com.galnovex.sns.im.db.MessageDBTable;
import com.galnovex.sns.im.db.PubAccountMenuDBTable;
import com.galnovex.sns.im.db.RecentMessageDBTable;
import com.galnovex.sns.im.entity.YYChatExtra;
import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.entity.YYChatGroupExtra;
import com.galnovex.sns.im.entity.YYChatGroupMember;
import com.galnovex.sns.im.entity.YYChatGroupMemberList;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYMessageContent;
import com.galnovex.sns.im.entity.YYPubAccount;
import com.galnovex.sns.im.entity.YYRecentChat;
import com.galnovex.sns.im.entity.YYUser;
import com.galnovex.sns.im.entity.chatgroup.YYChatGroupMedias;
import com.galnovex.sns.im.entity.chatgroup.YYFaceToFaceChatGroup;
import com.galnovex.sns.im.entity.message.YYAppBusinessEntity;
import com.galnovex.sns.im.entity.pubaccount.YYPubAccountInfo;
import com.galnovex.sns.im.entity.message.YYCombineMessage;
import com.galnovex.sns.im.entity.message.YYRedPacketEntity;
import com.galnovex.sns.im.entity.message.YYReplyMessage;
import com.galnovex.sns.im.entity.pubaccount.YYPubAccounDetailInfo;
import com.galnovex.sns.im.entity.pubaccount.YYPubAccountMenu;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.CommonThreadPoolExecutor;
import com.galnovex.sns.im.util.JUMPHelper;

import com.galnovex.uap.sns.protocol.packet.message.MessageReceiptsPacket;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The IM as the app sees it: login and logout, messages, conversations, chat groups, users and
 * public accounts. It hands the work to the session manager, the packet and REST handlers, the
 * providers and the local database.
 */
public class YYIMChatManager {

    private static final String TAG = YYIMChatManager.class.getSimpleName();

    private static YYIMChatManager instance = new YYIMChatManager();

    private final DeliveryReceiptHandler deliveryReceiptHandler = new DeliveryReceiptHandler();

    private YYIMChatManager() {
    }

    public static YYIMChatManager getInstance() {
        return instance;
    }

    public YYIMSettings getYmSettings() {
        return YYIMSettings.getInstance();
    }

    private Context context() {
        return YYIMChat.getInstance().getAppContext();
    }

    private static void success(YYIMCallBack callBack, Object result) {
        if (callBack != null) {
            callBack.onSuccess(result);
        }
    }

    private static void error(YYIMCallBack callBack, int code, String message) {
        if (callBack != null) {
            callBack.onError(code, message);
        }
    }

    private void async(Runnable r) {
        CommonThreadPoolExecutor.getInstance().execute(r);
    }

    // ---------------------------------------------------------------- session

    /** Logs in with the account; the token comes from the registered token provider. */
    public void login(String account, YYIMCallBack callBack) {
        YYIMSessionManager.getInstance().login(account, false, callBack);
    }

    /** Logs out: the device token is dropped, then the session is cleared and the connection closed. */
    public void logout() {
        delDeviceToken(null);
        simpleLogout();
    }

    /** Clears the session and closes the connection. */
    public void simpleLogout() {
        YYIMSessionManager.getInstance().logout();
    }

    /** Starts the service that keeps the connection. */
    public void doStartService() {
        Context context = context();
        if (context != null) {
            try {
                context.startService(new Intent(context, YYIMService.class));
            } catch (Exception e) {
                YYIMLogger.d(TAG, e);
            }
        }
    }

    /** Called when the connection is made: the packet handlers start listening. */
    void init() {
        MessageHandler.getInstance().monitor();
        deliveryReceiptHandler.monitor();
        ChatGroupHandler.getInstance().monitor();
        ChatHandler.getInstance().monitor();
        DeliverHandler.getInstance().monitor();
        MultiLoginHandler.getInstance().monitor();
        MultiTerminalsHandler.getInstance().monitor();
        IntelligentHandler.getInstance().monitor();
        ToDoCenterHandler.getInstance().monitor();
    }

    /** Called after login: the user's data is loaded from the server. */
    void afterLogin() {
        loadUser(YYIMSessionManager.getInstance().getUserId());
        ChatHandler.getInstance().getServerDiffLoacalTime();
        ChatGroupHandler.getInstance().getChatGroupListByTs(null);
        YYIMRosterManager.getInstance().getRosterVcard();
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                YYIMProviderHandler.getInstance().getRosterProvider().getRosterItems();
            }
        });
        MessageHandler.getInstance().loadRecentChat(null);
        DeliverHandler.getInstance().getUserProfile();
        ToDoCenterHandler.getInstance().getTodoIncrementalData();
    }

    /** Registers this device for offline notifications. */
    public void setDeviceToken(String token, String type, YYIMCallBack callBack) {
        YYIMPreferenceConfig.getInstance().setString("DEVICE_TOKEN", token);
        YYIMPreferenceConfig.getInstance().setString("DEVICE_TOKEN_TYPE", type);
        success(callBack, null);
    }

    public void delDeviceToken(YYIMCallBack callBack) {
        YYIMPreferenceConfig.getInstance().remove("DEVICE_TOKEN", "DEVICE_TOKEN_TYPE");
        success(callBack, null);
    }

    // ---------------------------------------------------------------- users

    public YYUser queryUser(String userId) {
        return YYIMProviderHandler.getInstance().getUserProvider().queryUser(userId);
    }

    public int loadUser(String userId) {
        return YYIMProviderHandler.getInstance().getUserProvider().loadUser(userId);
    }

    public boolean isUserMessageNotify(String userId) {
        return YYIMPreferenceConfig.getInstance().getBoolean("USER_MESSAGE_NOTIFY_" + userId, true);
    }

    public void setUserMessageNotify(String userId, boolean notify) {
        YYIMPreferenceConfig.getInstance().setBoolean("USER_MESSAGE_NOTIFY_" + userId, notify);
    }

    public List<YYRecentChat> getRecentUser(String key, int limit) {
        return YYIMChatDBUtil.queryRecentUser(key, limit);
    }

    /** Whom the user chatted with lately: the group of a group chat, else the other user. */
    public List<IUser> queryRecentUsers() {
        List<IUser> users = new ArrayList<IUser>();
        for (YYRecentChat chat : YYIMChatDBUtil.queryRecentUsers()) {
            IUser user = chat.isGroupChat() ? chat.getYyChatGroup() : chat.getUser();
            if (user != null) {
                users.add(user);
            }
        }
        return users;
    }

    // ---------------------------------------------------------------- conversations

    /** The conversation list; with ids, each row also counts unread messages of those users. */
    public List<YYRecentChat> getRecentChat(List<String> specialFollowIds) {
        return specialFollowIds == null ? YYIMChatDBUtil.queryRecentChat()
                : YYIMChatDBUtil.queryRecentChatWithMembers(specialFollowIds);
    }

    public YYRecentChat getRecentChatById(String chatId) {
        return YYIMChatDBUtil.queryRecentChatById(chatId);
    }

    public int getUnreadMsgsCount() {
        return YYIMChatDBUtil.queryNewMessageCount();
    }

    public int getUnreadMsgsCount(String chatId) {
        return YYIMChatDBUtil.queryNewMessageCount(chatId);
    }

    /** Removes a conversation and its messages. */
    public void deleteChatById(String chatId) {
        YYIMChatDBUtil.deleteChat(chatId);
    }

    /** Removes one message by its packet id. */
    public void deleteSingleChatById(String pid) {
        YYIMChatDBUtil.deleteSingleChat(pid);
    }

    public void delVoipNotifyMessage() {
        YYIMChatDBUtil.delVoipNotifyMessage();
    }

    /** Marks the received messages of a chat with the state (2: read) and clears its unread count. */
    public void batchUpdateMessageState(String chatId, int state) {
        String fullId = JUMPHelper.getFullId(chatId);
        ContentValues cv = new ContentValues();
        cv.put("status", state);
        YYIMChatDBUtil.updateMessage(MessageDBTable.CONTENT_URI, cv, "group_chat_id=? and direction=? and status<>?",
                new String[]{fullId, String.valueOf(YYMessage.DIRECTION_RECEIVE), String.valueOf(state)}, true);
        YYRecentChat recent = YYIMChatDBUtil.queryRecentChat(chatId);
        ContentValues rc = new ContentValues();
        rc.put("newmsg_count", 0);
        rc.put("ISAT", 0);
        if (recent != null) {
            rc.put("last_readed_session_version", recent.getSessionVersion());
        }
        YYIMChatDBUtil.updateRecentChat(chatId, rc, true);
        if (recent != null && recent.getPid() != null && JUMPManager.getInstance().isAuthenticated()) {
            // the other side and the user's other devices learn that the chat was read
            try {
                JUMPManager.getInstance().getConnection().sendPacket(new MessageReceiptsPacket(recent.getPid(),
                        YYIMSessionManager.getInstance().getFullUserId(), fullId, MessageReceiptsPacket.STATE_READED,
                        recent.getSessionVersion()));
            } catch (Exception e) {
                YYIMLogger.d(TAG, e);
            }
        }
    }

    /** Sets the special state of a message (e.g. 300). */
    public void updateSpecificState(Integer id, int state) {
        ContentValues cv = new ContentValues();
        cv.put("specific_status", state);
        YYIMChatDBUtil.updateMessage(MessageDBTable.CONTENT_URI, cv, "_id=?", new String[]{String.valueOf(id)}, true);
    }

    /** Marks a voice message as listened to. */
    public void updateAudioReaded(Integer id) {
        ContentValues cv = new ContentValues();
        cv.put("res_status", 4);
        YYIMChatDBUtil.updateMessage(MessageDBTable.CONTENT_URI, cv, "_id=?", new String[]{String.valueOf(id)}, true);
    }

    /** Replaces the card of a business message that is already stored. */
    public void updateLocalBusinessMessage(String pid, YYMessageContent content) {
        ContentValues cv = new ContentValues();
        cv.put("message", YYMessageContent.parseContent(content));
        YYIMChatDBUtil.updateMessage(pid, cv, true);
    }

    public boolean IsChatMsgTop(String chatId) {
        YYChatExtra extra = YYIMChatDBUtil.queryChatExtra(JUMPHelper.getFullId(chatId));
        return extra != null && extra.getChatTop() == YYChatExtra.SETTING_ON;
    }

    public boolean IsChatMsgNoDistub(String chatId) {
        YYChatExtra extra = YYIMChatDBUtil.queryChatExtra(JUMPHelper.getFullId(chatId));
        return extra != null && extra.getChatDisturb() == YYChatExtra.SETTING_ON;
    }

    private YYChatExtra chatExtra(String chatId) {
        YYChatExtra extra = YYIMChatDBUtil.queryChatExtra(JUMPHelper.getFullId(chatId));
        if (extra == null) {
            extra = new YYChatExtra(JUMPHelper.getFullId(chatId));
        }
        return extra;
    }

    private void updateRecentFlag(String chatId, String column, boolean on) {
        ContentValues cv = new ContentValues();
        cv.put(column, on ? YYChatExtra.SETTING_ON : YYChatExtra.SETTING_OFF);
        YYIMChatDBUtil.updateRecentChat(chatId, cv, true);
    }

    public void setChatMsgTop(String chatId, boolean top, YYIMCallBack callBack) {
        YYChatExtra extra = chatExtra(chatId);
        extra.setChatTop(top ? YYChatExtra.SETTING_ON : YYChatExtra.SETTING_OFF);
        YYIMChatDBUtil.insertOrUpdateChatExtra(extra, true);
        updateRecentFlag(chatId, "is_top", top);
        stick(chatId, "chat", top, callBack);
    }

    /** Do not disturb for a single chat: kept locally and told to the server. */
    public void setChatMsgDistub(String chatId, boolean noDisturb, YYIMCallBack callBack) {
        YYChatExtra extra = chatExtra(chatId);
        extra.setChatDisturb(noDisturb ? YYChatExtra.SETTING_ON : YYChatExtra.SETTING_OFF);
        YYIMChatDBUtil.insertOrUpdateChatExtra(extra, true);
        updateRecentFlag(chatId, "is_nodistub", noDisturb);
        if (noDisturb) {
            DeliverHandler.getInstance().setUserMessageMute(chatId, "chat", callBack);
        } else {
            DeliverHandler.getInstance().cancelUserMessageMute(chatId, "chat", callBack);
        }
    }

    /** Tells the server that the chat of the type is on top or not: the profile that each IM sign-in reads keeps it. */
    private void stick(String chatId, String type, boolean top, YYIMCallBack callBack) {
        if (top) {
            DeliverHandler.getInstance().setUserMessagePush(chatId, type, callBack);
        } else {
            DeliverHandler.getInstance().cancelUserMessagePush(chatId, type, callBack);
        }
    }

    public void setPubAccountTop(String accountId, boolean top, YYIMCallBack callBack) {
        setChatMsgTop(accountId, top, callBack);
    }

    public void setPubAccountDistub(String accountId, boolean noDisturb, YYIMCallBack callBack) {
        setChatMsgDistub(accountId, noDisturb, callBack);
    }

    private YYChatGroupExtra groupExtra(String chatGroupId) {
        YYChatGroupExtra extra = YYIMChatDBUtil.queryChatGroupExtra(JUMPHelper.getFullId(chatGroupId));
        if (extra == null) {
            extra = new YYChatGroupExtra(JUMPHelper.getFullId(chatGroupId));
        }
        return extra;
    }

    public boolean IsChatGroupMsgTop(String chatGroupId) {
        return groupExtra(chatGroupId).getChatTop() == YYChatGroupExtra.SETTING_ON;
    }

    public boolean IsChatGroupMsgNoDistub(String chatGroupId) {
        return groupExtra(chatGroupId).getChatDisturb() == YYChatGroupExtra.SETTING_ON;
    }

    public boolean isChatGroupMsgCollectToAssastant(String chatGroupId) {
        return groupExtra(chatGroupId).getCollectToAssistant() == YYChatGroupExtra.SETTING_ON;
    }

    public void setChatGroupMsgTop(String chatGroupId, boolean top, YYIMCallBack callBack) {
        YYChatGroupExtra extra = groupExtra(chatGroupId);
        extra.setChatTop(top ? YYChatGroupExtra.SETTING_ON : YYChatGroupExtra.SETTING_OFF);
        YYIMChatDBUtil.insertOrUpdateChatGroupExtra(extra, true);
        updateRecentFlag(chatGroupId, "is_top", top);
        stick(chatGroupId, "groupchat", top, callBack);
    }

    public void setChatGroupMsgDistub(String chatGroupId, boolean noDisturb, YYIMCallBack callBack) {
        YYChatGroupExtra extra = groupExtra(chatGroupId);
        extra.setChatDisturb(noDisturb ? YYChatGroupExtra.SETTING_ON : YYChatGroupExtra.SETTING_OFF);
        YYIMChatDBUtil.insertOrUpdateChatGroupExtra(extra, true);
        updateRecentFlag(chatGroupId, "is_nodistub", noDisturb);
        if (noDisturb) {
            DeliverHandler.getInstance().setUserMessageMute(chatGroupId, "groupchat", callBack);
        } else {
            DeliverHandler.getInstance().cancelUserMessageMute(chatGroupId, "groupchat", callBack);
        }
    }

    /** Puts a group's messages into the group assistant, or takes them out. */
    public void setGroupMessageToAssistant(String chatGroupId, boolean collect, YYIMCallBack callBack) {
        YYChatGroupExtra extra = groupExtra(chatGroupId);
        extra.setCollectToAssistant(collect ? YYChatGroupExtra.SETTING_ON : YYChatGroupExtra.SETTING_OFF);
        YYIMChatDBUtil.insertOrUpdateChatGroupExtra(extra, true);
        updateRecentFlag(chatGroupId, "is_collect_to_assistant", collect);
        if (collect) {
            DeliverHandler.getInstance().setGroupMessageInAssistant(chatGroupId, callBack);
        } else {
            DeliverHandler.getInstance().cancelGroupMessageInAssistant(chatGroupId, callBack);
        }
    }

    public void setGroupAssistantReaded() {
        getYmSettings().setUserViewedGroupAssistant(YYIMSessionManager.getInstance().getUserId(), true);
        YYIMDBNotifier.getInstance().notifyRecentChatChange();
    }

    public void setGroupPubaccountReaded(String group) {
        getYmSettings().setUserViewedSubsribed(YYIMSessionManager.getInstance().getUserId(), group, true);
        YYIMDBNotifier.getInstance().notifyRecentChatChange();
    }

    // ---------------------------------------------------------------- messages: reading

    /** A page of a chat's messages, newest first. */
    public List<YYMessage> getMessage(String chatId, String chatType, int start, int limit) {
        return YYIMChatDBUtil.queryMessages(chatId, start, limit);
    }

    /** The chat's messages dated at or after date. */
    public List<YYMessage> getMessage(String chatId, String chatType, long date) {
        return YYIMChatDBUtil.queryMessages(chatId, date);
    }

    /** A page of a chat's messages sent by the given app. */
    public List<YYMessage> getMessage(String chatId, String chatType, String appKey, int start, int limit) {
        return YYIMChatDBUtil.queryMessages(chatId, appKey, start, limit);
    }

    /** A page of a chat's messages sent by the given apps. */
    public List<YYMessage> getMessage(String chatId, String chatType, List<String> appKeys, int start, int limit) {
        return YYIMChatDBUtil.queryMessages(chatId, appKeys, start, limit);
    }

    public YYMessage getMessageBySessionVersion(String chatId, long sessionVersion) {
        return YYIMChatDBUtil.queryMessagesByVersion(chatId, sessionVersion);
    }

    public YYMessage getFirstUnreadAtMessage(String chatId, long sessionVersion) {
        return YYIMChatDBUtil.getFirstUnreadAtMessage(chatId, sessionVersion);
    }

    public List<YYMessage> getMessagesByKey(String chatId, String key) {
        return YYIMChatDBUtil.queryMessageBykey(chatId, key);
    }

    public List<YYMessage> getMessageByKey(String key, int limit) {
        return YYIMChatDBUtil.queryMessageBykey(key, limit);
    }

    public List<YYMessage> getGroupMessagesByMemberId(String chatGroupId, String memberId) {
        return YYIMChatDBUtil.queryGroupMessageBykey(chatGroupId, memberId);
    }

    public List<YYMessage> getImageMessage(String chatId) {
        return YYIMChatDBUtil.queryImageMessage(chatId);
    }

    public List<YYMessage> getMessageByType(String chatId, int type) {
        return YYIMChatDBUtil.queryMessageByType(chatId, type);
    }

    public List<YYMessage> getAppTypeList() {
        return YYIMChatDBUtil.getAppTypeList();
    }

    /** Older messages from the server, between two session versions. */
    public void getMessageHistoryMessage(String chatId, String chatType, long startVersion, long endVersion,
                                         int start, int end, YYIMCallBack<List<YYMessage>> callBack) {
        MessageHandler.getInstance().getMessageHistoryMessage(chatId, chatType, startVersion, endVersion, start, end, callBack);
    }

    public void getViewFileMessageOnLine(String attachId, YYIMCallBack<String> callBack) {
        MessageHandler.getInstance().viewFileMessageOnLine(attachId, callBack);
    }

    public void getChatMediasById(String chatId, String chatType, MediaType mediaType, int start, int count,
                                  YYIMCallBack<YYChatGroupMedias> callBack) {
        if (YYMessage.TYPE_GROUPCHAT.equals(chatType)) {
            ChatGroupHandler.getInstance().getChatGroupMedias(chatId, mediaType, start, count, callBack);
        } else {
            ChatHandler.getInstance().getChatMedias(chatId, mediaType, start, count, callBack);
        }
    }

    public void searchChatMedias(String chatId, String chatType, MediaType mediaType, String key, int start, int count,
                                 YYIMCallBack<YYChatGroupMedias> callBack) {
        if (YYMessage.TYPE_GROUPCHAT.equals(chatType)) {
            ChatGroupHandler.getInstance().searchChatGroupMedia(chatId, mediaType, key, start, count, callBack);
        } else {
            ChatHandler.getInstance().searchChatMedia(chatId, mediaType, key, start, count, callBack);
        }
    }

    // ---------------------------------------------------------------- messages: sending

    private void send(String chatId, YYMessageContent content, String chatType, YYIMCallBack callBack) {
        MessageSendManage.getInstance().send(chatId, content, chatType, callBack);
    }

    public void sendTextMessage(String chatId, String text, String chatType, YYIMCallBack callBack) {
        send(chatId, new YYMessageContent(text, YYMessage.CONTENT_TEXT), chatType, callBack);
    }

    /** Text with an extension (JSON), then the remark as a second text when there is one. */
    public void sendTextMessage(String chatId, String text, String chatType, String extend, String remark, YYIMCallBack callBack) {
        YYMessageContent content = new YYMessageContent(text, YYMessage.CONTENT_TEXT);
        if (!TextUtils.isEmpty(extend)) {
            content.setExtend(extend);
        }
        send(chatId, content, chatType, callBack);
        if (!TextUtils.isEmpty(remark)) {
            sendTextMessage(chatId, remark, chatType, null);
        }
    }

    public void sendImageMessage(String chatId, String[] paths, String chatType, boolean original) {
        sendImageMessage(chatId, paths, chatType, original, null);
    }

    public void sendImageMessage(String chatId, String[] paths, String chatType, boolean original, YYIMCallBack callBack) {
        if (paths == null) {
            return;
        }
        for (String path : paths) {
            YYMessageContent content = new YYMessageContent(YYMessage.CONTENT_IMAGE);
            content.setLocalFilePath(path);
            content.setOriginal(original ? 1 : 0);
            send(chatId, content, chatType, callBack);
        }
    }

    /** Images, then the remark as a text when there is one. */
    public void sendImageMessage(String chatId, String[] paths, String chatType, String remark, boolean original, YYIMCallBack callBack) {
        sendImageMessage(chatId, paths, chatType, original, callBack);
        if (!TextUtils.isEmpty(remark)) {
            sendTextMessage(chatId, remark, chatType, null);
        }
    }

    public void sendAudioMessage(String chatId, String path, String chatType, YYIMCallBack callBack) {
        YYMessageContent content = new YYMessageContent(YYMessage.CONTENT_AUDIO);
        content.setLocalFilePath(path);
        send(chatId, content, chatType, callBack);
    }

    public void sendMicVideoMessage(String chatId, String path, String chatType, boolean original, long duration, YYIMCallBack callBack) {
        YYMessageContent content = new YYMessageContent(YYMessage.CONTENT_MICROVIDEO);
        content.setLocalFilePath(path);
        content.setOriginal(original ? 1 : 0);
        content.setDuration(duration);
        send(chatId, content, chatType, callBack);
    }

    public void sendFileMessage(String chatId, String path, String chatType) {
        YYMessageContent content = new YYMessageContent(YYMessage.CONTENT_FILE);
        content.setLocalFilePath(path);
        send(chatId, content, chatType, null);
    }

    /** A file, then the remark as a text when there is one. */
    public void sendFileMessage(String chatId, String path, String chatType, String remark, YYIMCallBack callBack) {
        YYMessageContent content = new YYMessageContent(YYMessage.CONTENT_FILE);
        content.setLocalFilePath(path);
        send(chatId, content, chatType, callBack);
        if (!TextUtils.isEmpty(remark)) {
            sendTextMessage(chatId, remark, chatType, null);
        }
    }

    /** A file that is already on the server (e.g. a cloud file): name, extension, size, id and address. */
    public void sendFileMessage(String chatId, String chatType, String fileName, String extension, long size, String fid, String attachId) {
        YYMessageContent content = new YYMessageContent(YYMessage.CONTENT_FILE);
        content.setFileName(fileName);
        content.setFileExtension(extension);
        content.setFileSize(size);
        content.setFid(fid);
        content.setAttachId(attachId);
        send(chatId, content, chatType, null);
    }

    /** A place: its map image (empty: none), address and the line under it, coordinates and map zoom. */
    public void sendLocationMessage(String chatId, String thumbPath, String address, String subAddress,
                                    double latitude, double longitude, int zoom, String chatType) {
        YYMessageContent content = new YYMessageContent(YYMessage.CONTENT_LOCATION);
        content.setLocalFilePath(thumbPath);
        content.setAddress(address);
        content.setSubAddress(subAddress);
        content.setLatitude(latitude);
        content.setLongitude(longitude);
        content.setZoom(zoom);
        send(chatId, content, chatType, null);
    }

    /**
     * An app card (business message): a text (its title) that carries the entity, also as the
     * extension that the chat's rows read.
     */
    public void sendBussinessMessage(String chatId, String chatType, YYAppBusinessEntity entity, YYIMCallBack callBack) {
        YYMessageContent content = new YYMessageContent(entity.getTitle(), YYMessage.CONTENT_TEXT);
        content.setYyAppBusinessEntity(entity);
        send(chatId, content, chatType, callBack);
    }

    /** An app card, then the remark as a text when there is one. */
    public void sendBussinessMessage(String chatId, String chatType, YYAppBusinessEntity entity, String remark, YYIMCallBack callBack) {
        sendBussinessMessage(chatId, chatType, entity, callBack);
        if (!TextUtils.isEmpty(remark)) {
            sendTextMessage(chatId, remark, chatType, null);
        }
    }

    public void sendRedPacketMessage(String chatId, String chatType, YYRedPacketEntity redPacket) {
        YYMessageContent content = new YYMessageContent(YYMessage.CONTENT_LUCKY_MONEY);
        content.setYyRedPacketEntity(redPacket);
        content.setMessage(JSON.toJSONString(redPacket));
        send(chatId, content, chatType, null);
    }

    /** Tells the sender of a red packet that it was opened. */
    public void sendRedPacketNotify(String to, String memberId, String redPacketId, String fid, String ftype, String qzId, YYIMCallBack callBack) {
        YYRedPacketEntity entity = new YYRedPacketEntity();
        entity.setId(redPacketId);
        entity.setMember_id(memberId);
        entity.setFid(fid);
        entity.setFtype(ftype);
        entity.setQz_id(qzId);
        YYMessageContent content = new YYMessageContent(YYMessage.CONTENT_LUCKY_MONEY);
        content.setYyRedPacketEntity(entity);
        content.setMessage(JSON.toJSONString(entity));
        send(to, content, YYMessage.TYPE_CHAT, callBack);
    }

    /** A question to the assistant bot, with its parameters. */
    public void sendIntelligentMessage(String botId, String text, String chatType, JSONObject params, YYIMCallBack callBack) {
        YYMessageContent content = new YYMessageContent(text, YYMessage.CONTENT_TEXT);
        if (params != null) {
            content.setExtend(params.toString());
        }
        send(botId, content, chatType, callBack);
    }

    /**
     * A text with the members it mentions and, when it answers a message, that message in its
     * extension next to the given parameters.
     */
    public void sendIntelligentMessage(String chatId, String text, String chatType, List<String> atUsers, JSONObject params,
                                       YYMessage replyTo, YYIMCallBack callBack) {
        YYMessageContent content = new YYMessageContent(text, YYMessage.CONTENT_TEXT);
        if (atUsers != null && !atUsers.isEmpty()) {
            content.setAtUser(new ArrayList<String>(atUsers));
        }
        com.alibaba.fastjson.JSONObject extend = params == null ? new com.alibaba.fastjson.JSONObject()
                : JSON.parseObject(params.toString());
        if (replyTo != null) {
            YYReplyMessage reply = new YYReplyMessage();
            reply.setId(replyTo.getPid());
            // in a group the message's from is the group, its opposite the member who wrote it
            reply.setFrom(YYMessage.TYPE_GROUPCHAT.equals(chatType) ? replyTo.getOppoId() : replyTo.getFromId());
            reply.setDate(replyTo.getDate() == null ? 0 : replyTo.getDate());
            reply.setContentType(replyTo.getType() == null ? 0 : replyTo.getType());
            reply.setContent(replyTo.getMessage());
            extend.put("replyMessage", reply);
        }
        if (!extend.isEmpty()) {
            content.setExtend(extend.toJSONString());
        }
        send(chatId, content, chatType, callBack);
    }

    /** Sends a stored message again. */
    public void resendMessage(int id, YYIMCallBack callBack) {
        YYMessage message = YYIMChatDBUtil.queryMessageById(id);
        if (message == null) {
            error(callBack, -1, "message not found");
            return;
        }
        MessageSendManage.getInstance().resend(message, callBack);
    }

    public void resendMessage(int id) {
        resendMessage(id, null);
    }

    public void revokeMessage(String chatId, String chatType, String pid, String senderId, YYIMCallBack callBack) {
        MessageHandler.getInstance().revokeMessage(chatId, chatType, pid, senderId, callBack);
    }

    /** Sends a copy of a message's content to another chat. */
    public void forward(String pid, String to, String chatType, String remark, YYMessage message) {
        if (message == null) {
            return;
        }
        forward(pid, to, chatType, remark, message.getChatContent());
    }

    /** Sends a copy of a message content to another chat, dated now, then the remark as a text. */
    public void forward(String pid, String to, String chatType, String remark, YYMessageContent content) {
        if (content != null) {
            content.setDateline(System.currentTimeMillis());
            send(to, content, chatType, null);
        }
        if (!TextUtils.isEmpty(remark)) {
            sendTextMessage(to, remark, chatType, null);
        }
    }

    /** Forwards messages one by one. */
    public void forwardMessages(String to, String chatType, String remark, List<YYMessage> messages) {
        if (messages != null) {
            for (YYMessage message : messages) {
                forward(message.getPid(), to, chatType, null, message);
            }
        }
        if (!TextUtils.isEmpty(remark)) {
            sendTextMessage(to, remark, chatType, null);
        }
    }

    /** The content of a combined message: title, digest text (also as lines) and the messages. */
    public YYMessageContent genCombineContent(String id, String title, String content, List<YYMessage> messages) {
        YYMessageContent combine = new YYMessageContent(YYMessage.CONTENT_COMBINED);
        combine.setTitle(title);
        combine.setMessage(content);
        combine.setCombineId(id);
        combine.setDigests(content == null ? null : Arrays.asList(content.split("\n")));
        List<YYCombineMessage> list = new ArrayList<YYCombineMessage>();
        if (messages != null) {
            for (YYMessage message : messages) {
                YYCombineMessage item = new YYCombineMessage();
                item.setId(message.getPid());
                // In a group chat the opposite id is the member who wrote the message, while a
                // received message's from id is the group.
                item.setFrom(message.isGroupChat() ? message.getOppoId() : message.getFromId());
                item.setOppId(message.getChatGroupId());
                item.setContent(message.getMessage());
                item.setContentType(message.getType());
                item.setDateline(message.getDate() == null ? 0 : message.getDate());
                list.add(item);
            }
        }
        combine.setMessages(list);
        return combine;
    }

    /** Forwards several messages as one combined message. */
    public void forwardCombineMessages(String to, String chatType, String remark, String title, String content, List<YYMessage> messages) {
        YYMessageContent combine = genCombineContent(JUMPHelper.getFullId(to) + System.currentTimeMillis(), title, content, messages);
        send(to, combine, chatType, null);
        if (!TextUtils.isEmpty(remark)) {
            sendTextMessage(to, remark, chatType, null);
        }
    }

    /** Forwards a combined message that sits inside another combined message. */
    public void forwarCombineMessage(String pid, String combineId, String to, String chatType, String remark) {
        YYCombineMessage combine = YYIMChatDBUtil.queryCombineMessage(pid, combineId);
        if (combine != null && combine.getMessageContent() != null) {
            YYMessageContent content = combine.getMessageContent();
            // a file's sender uploads the local copy that was downloaded for the history
            if (TextUtils.isEmpty(content.getLocalFilePath())) {
                content.setLocalFilePath(combine.getResPath());
            }
            content.setDateline(System.currentTimeMillis());
            send(to, content, chatType, null);
        }
        if (!TextUtils.isEmpty(remark)) {
            sendTextMessage(to, remark, chatType, null);
        }
    }

    /** Forwards a file that is on the server. */
    public void forwardFile(String to, String chatType, String attachId, String fileName, long fileSize, String remark) {
        YYMessageContent content = new YYMessageContent(YYMessage.CONTENT_FILE);
        content.setAttachId(attachId);
        content.setFileName(fileName);
        content.setFileSize(fileSize);
        if (fileName != null && fileName.lastIndexOf('.') >= 0) {
            content.setFileExtension(fileName.substring(fileName.lastIndexOf('.') + 1));
        }
        send(to, content, chatType, null);
        if (!TextUtils.isEmpty(remark)) {
            sendTextMessage(to, remark, chatType, null);
        }
    }

    /** Sends a cloud file: its local copy when there is one, else its address. */
    public void forwardCloudFile(String to, String chatType, String fileUrl, File localFile) {
        if (localFile != null && localFile.exists()) {
            sendFileMessage(to, localFile.getPath(), chatType);
        } else if (localFile != null) {
            forwardFile(to, chatType, fileUrl, localFile.getName(), 0, null);
        }
    }

    // ---------------------------------------------------------------- chat groups

    public YYChatGroup getChatGroupById(String chatGroupId) {
        return YYIMProviderHandler.getInstance().getChatGroupProvider().queryChatGroup(chatGroupId);
    }

    public List<YYChatGroup> getChatGroups() {
        return YYIMProviderHandler.getInstance().getChatGroupProvider().queryChatGroups();
    }

    public boolean isCollectedChatGroup(String chatGroupId) {
        return YYIMChatDBUtil.queryCollectChatgroup(chatGroupId) != null;
    }

    public List<YYChatGroup> getChatGroupsByKey(String key, int limit) {
        return YYIMChatDBUtil.getChatGroupByKey(key, limit);
    }

    public List<YYChatGroup> getTeamGroupsByKey(String key, int limit) {
        return YYIMChatDBUtil.getTeamGroupByKey(key, limit);
    }

    public List<YYChatGroup> getChatGroupMemberAndGroupInfo(String key, int limit) {
        return YYIMChatDBUtil.getChatGroupMemberAndGroupInfo(key, limit);
    }

    public List<YYChatGroup> getTeamGroupMemberAndGroupInfo(String key, int limit) {
        return YYIMChatDBUtil.getTeamGroupMemberAndGroupInfo(key, limit);
    }

    /** Active groups whose name holds the key, then the others, one page at a time. */
    public List<YYChatGroup> getChatGroupsNotContainDgroupByName(String key, int offset, int pageSize) {
        List<YYChatGroup> result = new ArrayList<YYChatGroup>();
        if (offset == 0) {
            result.addAll(ChatGroupHandler.getInstance().getActiveChatGroups(key));
        }
        result.addAll(ChatGroupHandler.getInstance().getUnActiveChatGroups(key, offset / Math.max(1, pageSize), pageSize));
        return result;
    }

    public void searchChatGroupByKey(final String key, final YYIMCallBack callBack) {
        async(new Runnable() {
            @Override
            public void run() {
                try {
                    success(callBack, YYIMProviderHandler.getInstance().getChatGroupProvider().searchChatGroupsByKey(key));
                } catch (Exception e) {
                    error(callBack, 0, e.getMessage());
                }
            }
        });
    }

    /** Members of a group from the local database; limit below 0 means all. */
    public List<YYChatGroupMember> getChatGroupMembers(String chatGroupId, int limit) {
        return getChatGroupMembers(chatGroupId, true, limit);
    }

    /** Members of a group: all of them, or (members false) its owner and admins. */
    public List<YYChatGroupMember> getChatGroupMembers(String chatGroupId, boolean members, int limit) {
        List<YYChatGroupMember> all = YYIMProviderHandler.getInstance().getChatGroupMemberProvider().queryGroupMembers(chatGroupId);
        List<YYChatGroupMember> result = new ArrayList<YYChatGroupMember>();
        if (all == null) {
            return result;
        }
        for (YYChatGroupMember member : all) {
            if (!members && !member.isAdmin()) {
                continue;
            }
            if (limit >= 0 && result.size() >= limit) {
                break;
            }
            result.add(member);
        }
        return result;
    }

    public List<YYChatGroupMember> getChatGroupMemberByid(String chatGroupId) {
        return getChatGroupMemberByid(chatGroupId, -1).getList();
    }

    /** The first members of a group with the group's size. */
    public YYChatGroupMemberList getChatGroupMemberByid(String chatGroupId, int limit) {
        List<YYChatGroupMember> all = YYIMProviderHandler.getInstance().getChatGroupMemberProvider().queryGroupMembers(chatGroupId);
        if (all == null) {
            all = new ArrayList<YYChatGroupMember>();
        }
        int size = all.size();
        List<YYChatGroupMember> list = limit >= 0 && all.size() > limit ? new ArrayList<YYChatGroupMember>(all.subList(0, limit)) : all;
        return new YYChatGroupMemberList(list, size, chatGroupId);
    }

    public List<YYChatGroupMember> getChatGroupMemberByMemberId(String chatGroupId, List<String> memberIds) {
        return YYIMProviderHandler.getInstance().getChatGroupMemberProvider().queryGroupMemberByMemberId(chatGroupId, memberIds);
    }

    /** Loads a group's members changed since the time stamp from the server. */
    public void getChatGroupMembesById(String chatGroupId, long ts, YYIMCallBack callBack) {
        ChatGroupHandler.getInstance().loadChatGroupMembers(chatGroupId, ts, callBack);
    }

    public void createChatGroupAndInvite(String groupName, List<String> memberIds, YYIMCallBack callBack) {
        createChatGroupAndInvite("", groupName, memberIds, callBack);
    }

    /** The callers pass the custom group id (may be empty) first, then the name. */
    public void createChatGroupAndInvite(final String customerId, final String groupName, final List<String> memberIds, final YYIMCallBack callBack) {
        async(new Runnable() {
            @Override
            public void run() {
                YYIMProviderHandler.getInstance().getChatGroupProvider().addChatGroup(customerId, groupName, memberIds, callBack);
            }
        });
    }

    public void invitationUser(final String chatGroupId, final List<String> memberIds, final YYIMCallBack callBack) {
        async(new Runnable() {
            @Override
            public void run() {
                YYIMProviderHandler.getInstance().getChatGroupMemberProvider().addGroupMember(memberIds, chatGroupId, callBack);
            }
        });
    }

    public void kickMember(final String chatGroupId, final String userId, final YYIMCallBack callBack) {
        async(new Runnable() {
            @Override
            public void run() {
                if (YYIMProviderHandler.getInstance().getChatGroupMemberProvider().deleteGroupMember(chatGroupId, userId)) {
                    success(callBack, null);
                } else {
                    error(callBack, 0, "kick member failed");
                }
            }
        });
    }

    public void renameChatGroup(final String chatGroupId, final String name, final YYIMCallBack callBack) {
        async(new Runnable() {
            @Override
            public void run() {
                try {
                    YYIMProviderHandler.getInstance().getChatGroupProvider().reNameChatGroup(chatGroupId, name);
                    success(callBack, null);
                } catch (Exception e) {
                    error(callBack, 0, e.getMessage());
                }
            }
        });
    }

    public void changeGroupOwner(final String chatGroupId, final String newOwner, final YYIMCallBack callBack) {
        async(new Runnable() {
            @Override
            public void run() {
                YYIMProviderHandler.getInstance().getChatGroupProvider().changeGroupOwner(chatGroupId, newOwner, callBack);
            }
        });
    }

    public void dismissChatGroup(final String chatGroupId, final YYIMCallBack callBack) {
        async(new Runnable() {
            @Override
            public void run() {
                YYIMProviderHandler.getInstance().getChatGroupProvider().dismissChatGroup(chatGroupId, callBack);
            }
        });
    }

    public void leaveChatGroup(final String chatGroupId, final YYIMCallBack callBack) {
        async(new Runnable() {
            @Override
            public void run() {
                if (YYIMProviderHandler.getInstance().getChatGroupProvider().deleteChatGroup(chatGroupId)) {
                    success(callBack, null);
                } else {
                    error(callBack, 0, "leave chat group failed");
                }
            }
        });
    }

    public void joinChatGroup(String chatGroupId, YYIMCallBack callBack) {
        joinChatGroup(chatGroupId, null, callBack);
    }

    /** Joins a group, with the token of its QR code when there is one. */
    public void joinChatGroup(final String chatGroupId, final String token, final YYIMCallBack callBack) {
        async(new Runnable() {
            @Override
            public void run() {
                YYIMProviderHandler.getInstance().getChatGroupProvider().joinChatGroups(chatGroupId, token, callBack);
            }
        });
    }

    public void participatFaceToFaceChatGroup(String cipher, double longitude, double latitude, YYIMCallBack<YYFaceToFaceChatGroup> callBack) {
        ChatGroupHandler.getInstance().participatFaceToFaceChatGroup(cipher, longitude, latitude, callBack);
    }

    public void joinFaceToFaceChatGroup(String cipher, String chatGroupId, YYIMCallBack<YYFaceToFaceChatGroup> callBack) {
        ChatGroupHandler.getInstance().joinFaceToFaceChatGroup(cipher, chatGroupId, callBack);
    }

    public void exitFaceToFaceChatGroup(String cipher, String chatGroupId, YYIMCallBack<YYFaceToFaceChatGroup> callBack) {
        ChatGroupHandler.getInstance().exitFaceToFaceChatGroup(cipher, chatGroupId, callBack);
    }

    // ---------------------------------------------------------------- public accounts

    public YYPubAccount queryPubAccount(String accountId) {
        return YYIMChatDBUtil.queryPubAccount(accountId);
    }

    public List<YYPubAccount> queryPubAccounts() {
        return YYIMChatDBUtil.queryPubAccounts();
    }

    public List<YYPubAccount> searchPubAccountByKey(String key, int limit) {
        return YYIMChatDBUtil.queryPubAccountByKey(key, limit);
    }

    /** The IM server's public accounts whose name holds the key (MultiSearchActivity's server search). */
    public void searchPubAccountByKey(final String key, final YYIMCallBack callBack) {
        new MessageRestHandler().searchPubAccounts(key, new YYIMSimpleCallBack<String>() {
            @Override
            public void onSuccess(String answer) {
                List<YYPubAccount> found = new ArrayList<YYPubAccount>();
                for (YYPubAccountInfo.DataBean account : JSON.parseObject(answer).getJSONArray("data")
                        .toJavaList(YYPubAccountInfo.DataBean.class)) {
                    found.add(new YYPubAccount(account));
                }
                success(callBack, found);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                error(callBack, errorCode, errorMessage);
            }
        });
    }

    /** Removes a public account and its conversation. */
    public void removePubAccount(String accountId, YYIMCallBack<Object> callBack) {
        YYIMChatDBUtil.deletePubAccount(accountId);
        deleteChatById(accountId);
        YYIMDBNotifier.getInstance().notifyPubAccounts();
        success(callBack, null);
    }

    public void subscribePubAccount(String accountId, YYIMCallBack<Object> callBack) {
        followPubAccount(accountId, callBack);
    }

    /** Follows a public account: it is loaded from the server into the local list. */
    public void followPubAccount(String accountId, YYIMCallBack callBack) {
        MessageHandler.getInstance().loadPubAccountInfo(accountId, callBack);
    }

    public void unSubscribePubAccount(String accountId, YYIMCallBack<Object> callBack) {
        removePubAccount(accountId, callBack);
    }

    /** The card of a public account, from the server; followed when it is in the local list. */
    public void getPubAccountDetailInfo(String qzId, final String accountId, final YYIMCallBack<YYPubAccounDetailInfo> callBack) {
        new MessageRestHandler().getPubAccountInfo(accountId, new YYIMSimpleCallBack<YYPubAccountInfo>() {
            @Override
            public void onSuccess(YYPubAccountInfo account) {
                if (account == null || account.getData() == null) {
                    error(callBack, 404, "public account not found");
                    return;
                }
                YYPubAccounDetailInfo info = new YYPubAccounDetailInfo();
                YYPubAccounDetailInfo.DetailInfo detail = new YYPubAccounDetailInfo.DetailInfo();
                detail.setOriginPubAccId(JUMPHelper.getBareId(account.getData().getJid()));
                detail.setPubAccName(account.getData().getName());
                detail.setType(account.getData().getType());
                detail.setSubscribed(queryPubAccount(accountId) != null);
                info.setResult(detail);
                success(callBack, info);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                error(callBack, errorCode, errorMessage);
            }
        });
    }

    /** The menu of a public account as stored with it. */
    /** The menu of a public account as stored locally, or null. */
    public YYPubAccountMenu queryPubAccountMenu(String accountId) {
        android.database.Cursor cursor = null;
        try {
            cursor = YYIMDBHandler.getInstance().query(PubAccountMenuDBTable.CONTENT_URI, new String[]{YYPubAccount.MENU_INFO},
                    "account_id=?", new String[]{JUMPHelper.getFullId(accountId)}, null);
            if (cursor != null && cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))) {
                return JSON.parseObject(cursor.getString(0), YYPubAccountMenu.class);
            }
        } catch (Exception e) {
            YYIMLogger.d(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /** The stored menu of a public account; the account is reloaded from the server, which stores a newer menu for later calls. */
    public void getPubAccountMenu(final String accountId, final long ts, final YYIMCallBack<YYPubAccountMenu> callBack) {
        async(new Runnable() {
            @Override
            public void run() {
                MessageHandler.getInstance().loadPubAccountInfo(accountId);
                YYPubAccountMenu menu = queryPubAccountMenu(accountId);
                if (menu == null) {
                    error(callBack, 404, "no menu");
                } else {
                    success(callBack, menu);
                }
            }
        });
    }

    /** A click on a menu item: sent to the account as a text message with the item's key. */
    public void triggerPubAccountMenuEvent(String accountId, String type, String key, String name, YYIMCallBack callBack) {
        sendTextMessage(accountId, TextUtils.isEmpty(key) ? name : key, YYMessage.TYPE_PUB_ACCOUNT, callBack);
    }

    // ---------------------------------------------------------------- assistant

    public void setIntelligentAble(boolean enable, YYIMSimpleCallBack callBack) {
        IntelligentHandler.getInstance().setIntelligentAble(enable, callBack);
    }

    public void finishIntelligentTask(String tenantId, String appCode, YYIMSimpleCallBack callBack) {
        IntelligentHandler.getInstance().finishIntelligentTask(tenantId, appCode, callBack);
    }
}
