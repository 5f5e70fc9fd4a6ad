/*
 * Receives instant-message packets and server-side message syncs, stores them in the local
 * database and keeps the recent-chat list, read states and notifications up to date. Once
 * monitor() has registered the listener, live message packets go through processMessage. That
 * method drops empty or already-stored packets, builds a YYMessage, writes it to the database,
 * starts media downloads, updates read states and posts notifications. loadRecentChat fetches a
 * digest of recent chats, and processDigest upserts a recent-chat row per entry. On incremental
 * loads, processChatVersion also fetches the missing history range and replays each item through
 * buildAbsMessagePacket and processMessage. The singleton also holds a scene cache and a per-group
 * flag map for group read states (the flag map is reset by cancelMonitor), and it wraps several
 * REST calls made through MessageRestHandler.
 */
package com.galnovex.sns.im.core.manager.message;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.galnovex.sns.im.config.YYIMPreferenceConfig;
import com.galnovex.sns.im.core.JUMPManager;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChat;
import com.galnovex.sns.im.core.YYIMChatDBUtil;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMDBHandler;
import com.galnovex.sns.im.core.YYIMDBNotifier;
import com.galnovex.sns.im.core.YYIMNotifier;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.core.YYIMSettings;
import com.galnovex.sns.im.core.YYIMSimpleCallBack;
import com.galnovex.sns.im.core.manager.PacketHandler;
import com.galnovex.sns.im.core.manager.muc.ChatGroupHandler;
import com.galnovex.sns.im.db.MessageDBTable;
import com.galnovex.sns.im.db.MucMessageReadStateDBTable;
import com.galnovex.sns.im.db.PubAccountDBTable;
import com.galnovex.sns.im.db.PubAccountMenuDBTable;
import com.galnovex.sns.im.db.RecentMessageDBTable;
import com.galnovex.sns.im.entity.YYChatExtra;
import com.galnovex.sns.im.entity.YYChatGroupExtra;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYMessageContent;
import com.galnovex.sns.im.entity.YYPubAccount;
import com.galnovex.sns.im.entity.YYRecentChat;
import com.galnovex.sns.im.entity.content.YYVoipPubAccountContent;
import com.galnovex.sns.im.entity.esn.YYSenceInfo;
import com.galnovex.sns.im.entity.esnnotify.ESNSrcData;
import com.galnovex.sns.im.entity.message.YYCombineMessage;
import com.galnovex.sns.im.entity.message.YYDocViewEntity;
import com.galnovex.sns.im.entity.message.YYMUCMessagePacket;
import com.galnovex.sns.im.entity.message.YYMessageDigest;
import com.galnovex.sns.im.entity.message.YYMessageHistroy;
import com.galnovex.sns.im.entity.message.YYMucMessageDetail;
import com.galnovex.sns.im.entity.message.YYMucMessageReadState;
import com.galnovex.sns.im.entity.message.YYMucMessageReadStateList;
import com.galnovex.sns.im.entity.pubaccount.YYPubAccountInfo;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.CommonConstants;
import com.galnovex.sns.im.util.CommonThreadPoolExecutor;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.YMDbUtil;
import com.galnovex.sns.im.util.message.MessageResDownloadTask;
import com.galnovex.sns.im.util.message.UrlUtils;
import com.galnovex.uap.sns.protocol.packet.JumpPacket;
import com.galnovex.uap.sns.protocol.packet.message.AbstractMessagePacket;
import com.galnovex.uap.sns.protocol.packet.message.MUCMessagePacket;
import com.galnovex.uap.sns.protocol.packet.message.MessageCarbonPacket;
import com.galnovex.uap.sns.protocol.packet.message.MessagePacket;
import com.galnovex.uap.sns.protocol.packet.message.MessageReceiptsPacket;
import com.galnovex.uap.sns.protocol.packet.message.PubAccountMessagePacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.jump.JUMPException;
import org.jump.PacketListener;
import org.jump.filter.JumpReplyFilter;
import org.jump.filter.OrJumpFilter;
import org.jump.util.StringUtils;

/**
 * Used as a process-wide singleton through getInstance; the private constructor keeps every caller
 * on the same listener, caches and REST handler.
 */
public class MessageHandler extends PacketHandler {

    private final static String TAG = MessageHandler.class.getSimpleName();

    private static final MessageHandler instance = new MessageHandler();

    /**
     * Performs every HTTP call made here, and its getPool() executor is also used to move
     * receipts, version checks and read-state loads off the caller's thread.
     */
    private MessageRestHandler restHandler = new MessageRestHandler();

    /**
     * Version-gap threshold for processChatVersion: a gap below this is fetched in full, while a
     * gap of this size or more deletes the local chat and fetches only 15 messages.
     */
    private static final int GET_HISTORY_MESSAGE_MAX_NUM = 500;

    /**
     * In-memory scene cache keyed by genSenceKey; it is filled only by the asynchronous
     * getSenceInfo after a successful server response and is not cleared by cancelMonitor.
     */
    private Map<String, YYSenceInfo> sences = new HashMap<String, YYSenceInfo>();

    /**
     * Per-chat-group flag set to true once group read states are loaded; loadMucMsgReadState skips
     * groups flagged true unless forced, and cancelMonitor swaps in an empty map so that every
     * group reloads after the next monitor().
     */
    private Map<String, Boolean> loadMucMsgState = new HashMap<String, Boolean>();

    public static MessageHandler getInstance() {
        return instance;
    }

    /**
     * Filters nothing itself beyond the AbstractMessagePacket check; packets reaching it are live
     * ones, so they are processed with receipts and notifications on, not as sync, and not
     * pre-marked as read.
     */
    private class ChatListener implements PacketListener {
        @Override
        public void processPacket(JumpPacket packet)
                throws JUMPException.NotConnectedException {
            if (packet instanceof AbstractMessagePacket) {
                AbstractMessagePacket message = (AbstractMessagePacket) packet;
                MessageHandler.this.processMessage(message, true, false, false);
            }
        }
    }

    /**
     * A single listener instance is kept so that removePacketListener in addMessageListener and
     * cancelMonitor can detach exactly the object that was registered.
     */
    private final ChatListener chatListener = new ChatListener();

    private MessageHandler() {
    }

    @Override
    public void cancelMonitor() {
        JUMPManager.getInstance().getConnection()
                .removePacketListener(chatListener);
        // Replacing the map rather than keeping it means that read states for every group are
        // fetched again after a reconnect.
        loadMucMsgState = new HashMap<String, Boolean>();
    }

    @Override
    public void monitor() {
        addMessageListener();
    }


    /**
     * Converts a server history item into the packet type that processMessage expects, so that
     * synced history goes through the same pipeline as live packets. For "groupchat" the sender
     * becomes mucid + "/" + sender, e.g. mucid "g1" and sender "u1" give "g1/u1", and the revoke
     * user is carried over. "pubaccountchat" gives a plain PubAccountMessagePacket. Any other type
     * gives a chat packet.
     */
    private AbstractMessagePacket buildAbsMessagePacket(String type, YYMessageHistroy.MessageHistoryItem info) {
        AbstractMessagePacket messagePacket;
        if (type.equals("groupchat")) {
            String sender = info.getMucid() + "/" + info.getSender();
            YYMUCMessagePacket mucMessagePacket = new YYMUCMessagePacket(info.getPacketId(),
                    sender, info.getReceiver(), AbstractMessagePacket.ContentType.valueOf(info.getContentType()),
                    info.getContent(), true,
                    info.getTs());
            messagePacket = mucMessagePacket;
            mucMessagePacket.setSessionVersion(info.getSessionVersion());
            mucMessagePacket.setContentType(info.getContentType());
            mucMessagePacket.setRevokeUserId(info.getRevokeUser());
        } else if (type.equals("pubaccountchat")) {
            PubAccountMessagePacket pubAccountMessagePacket = new PubAccountMessagePacket(info.getPacketId(), info.getSender(), info.getReceiver(), AbstractMessagePacket.ContentType.valueOf(info.getContentType()), info.getContent(), true,
                    info.getTs());
            messagePacket = pubAccountMessagePacket;
            pubAccountMessagePacket.setSessionVersion(info.getSessionVersion());
            pubAccountMessagePacket.setContentType(info.getContentType());
        } else {
            MessagePacket chatMessagePacket = new MessagePacket(info.getPacketId(), info.getSender(), info.getReceiver(), AbstractMessagePacket.ContentType.valueOf(info.getContentType()), info.getContent(), true,
                    info.getTs());
            messagePacket = chatMessagePacket;
            chatMessagePacket.setSessionVersion(info.getSessionVersion());
            // In one-to-one chats, an item whose sender's bare id is the signed-in user is wrapped
            // in a MessageCarbonPacket, while items from the peer stay a plain MessagePacket; the
            // content type is set on whichever object is returned.
            if (JUMPHelper.getBareId(info.getSender()).equals(YYIMSessionManager.getInstance().getUserId())) {
                MessageCarbonPacket messageCarbonPacket = new MessageCarbonPacket(chatMessagePacket);
                messageCarbonPacket.setSessionVersion(info.getSessionVersion());
                messageCarbonPacket.setContentType(info.getContentType());
                messagePacket = messageCarbonPacket;
            } else {
                chatMessagePacket.setContentType(info.getContentType());
            }

        }
        return messagePacket;
    }


    /**
     * Has two modes chosen by a per-user settings flag. When a full digest is needed it requests
     * with timestamp -1 and stores versions only. Otherwise it requests changes since the last
     * saved timestamp and lets processDigest fetch missing history. In the incremental mode
     * callBack hears nothing when the digest list is empty; errors are passed straight through in
     * both modes.
     */
    public void loadRecentChat(final YYIMCallBack<Boolean> callBack) {

        if (YYIMSettings.getInstance().getUserNeedLoadDigest(YYIMSessionManager.getInstance().getUserId())) {
            restHandler.loadRecentChat(-1L, -1, new YYIMSimpleCallBack<String>() {
                @Override
                public void onSuccess(final String object) {
                    // Parsing and the database transaction run on the shared thread pool, not on
                    // the thread that delivered the REST response.
                    CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            final YYMessageDigest yyMessageDigest = JSON.parseObject(object, YYMessageDigest.class);
                            // With isloadMessage false, processDigest sets each chat's version
                            // directly to the digest's session version and fetches no history, and
                            // no load-start or load-end broadcast is sent.
                            processDigest(yyMessageDigest, false);
                            // These settings are written only after processDigest returns, so an
                            // exception while parsing or storing leaves the per-user flag set and
                            // the next call repeats the full load.
                            YYIMSettings.getInstance().setInitChatVersion(true);
                            YYIMSettings.getInstance().setUserNeedLoadDigest(YYIMSessionManager.getInstance().getUserId(), false);
                            YYIMLogger.d("loadRecentChat", "version:" + yyMessageDigest.getPersonalVersion());
                            if (callBack != null) {
                                callBack.onSuccess(true);
                            }
                        }
                    });
                }

                @Override
                public void onError(int code, String msg) {
                    if (callBack != null) {
                        callBack.onError(code, msg);
                    }
                }
            });
        } else {
            // The timestamp read here is the one processDigest saves after a successful
            // incremental or full pass.
            restHandler.loadRecentChat(YYIMSettings.getInstance().getUserLoadRecentChatTs(YYIMSessionManager.getInstance().getUserId()), -1, new YYIMSimpleCallBack<String>() {
                @Override
                public void onSuccess(final String object) {
                    CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            YYMessageDigest digest = JSON.parseObject(object, YYMessageDigest.class);
                            if (digest.getList() != null && digest.getList().size() > 0) {
                                // Passing true makes processDigest broadcast load start and end
                                // and run processChatVersion for each changed chat.
                                processDigest(digest, true);
                                if (callBack != null) {
                                    callBack.onSuccess(true);
                                }
                            }
                        }
                    });
                }

                @Override
                public void onError(int code, String msg) {
                    if (callBack != null) {
                        callBack.onError(code, msg);
                    }
                }
            });
        }

    }

    /**
     * Does nothing for false; callers pass whether the current chat is the last one of a digest
     * load, so the end broadcast and the collectDataEnd state are set once, pairing with the start
     * set in processDigest.
     */
    private void notifyLoadOfflineMessageEnd(boolean end) {

        if (end) {
            YYIMChat.getInstance().getAppContext().sendBroadcast(new Intent(CommonConstants.JUMP_LOADDATA_END));
            JUMPManager.getInstance().setState(JUMPManager.ConnectState.collectDataEnd);
        }


    }

    /**
     * Broadcasts JUMP_APP_H5_UPDATE only for messages not sent by this user that come from the
     * public account "notify_app" and carry ESN source data of type 85; the intent carries the
     * source's qz_id and appid "85".
     */
    private void notifyAnnounce(YYMessage message) {

        if (message.getDirection() != YYMessage.DIRECTION_SEND) {
            String fromId = message.getFromId();
            if (message.getChat_type().equals("pubaccountchat") && fromId.equals("notify_app")) {
                ESNSrcData srcData = message.getChatContent().getEsnSrcData();
                if (srcData != null) {
                    if (srcData.getType() == 85) {
                        Intent intent = new Intent(CommonConstants.JUMP_APP_H5_UPDATE);
                        intent.putExtra("qzid", String.valueOf(srcData.getQz_id()));
                        intent.putExtra("appid", "85");
                        YYIMChat.getInstance().getAppContext().sendBroadcast(intent);
                    }
                }
            }
        }
    }


    /**
     * Brings the local copy of one chat up to the server's session version. History is fetched
     * only when 0 < chatVersion < sessionVersion. With chatVersion 100 and sessionVersion 130 the
     * gap of 30 is fetched in full. With 100 and 700 the gap of 600 reaches
     * GET_HISTORY_MESSAGE_MAX_NUM, so the chat is deleted and 15 messages are fetched. With
     * chatVersion 0, or chatVersion at or above sessionVersion, it only signals the end and calls
     * onSuccess(null).
     */
    private void processChatVersion(final String chatGroupId, final String type, final long chatVersion, final long sessionVersion, final boolean islastMessage, final long selfReadedVersion, final YYIMCallBack<YYMessageHistroy> callBack) {
        YYIMLogger.d(TAG, String.format("processChatVersion chatGroupId=%s, chatVersion=%s, sessionVersion=%s, selfReadedVersion=%s",
                chatGroupId, chatVersion, sessionVersion, selfReadedVersion));
        if (chatVersion > 0 && chatVersion < sessionVersion) {
            int start = 0;
            // callBack must be non-null when a fetch is needed, since onProgress is called on it
            // here without the null check used on the other paths.
            callBack.onProgress(start,"");
            // too many missing messages: drop the local chat and only fetch the latest ones
            int maxNum = (sessionVersion - chatVersion < GET_HISTORY_MESSAGE_MAX_NUM) ? (int) (sessionVersion - chatVersion) : 15;
            if ((sessionVersion - chatVersion) >= GET_HISTORY_MESSAGE_MAX_NUM) {
                // The local chat is deleted before the request, so if the request then fails the
                // chat stays deleted and its version is not advanced.
                YYIMChatManager.getInstance().deleteChatById(chatGroupId);
            }
            restHandler.getMessageHistoryMessage(chatGroupId, type, chatVersion, sessionVersion, start, maxNum, new YYIMSimpleCallBack<YYMessageHistroy>() {
                @Override
                public void onSuccess(YYMessageHistroy histroy) {

                    // When the connection manager is no longer initialised, the end is still
                    // signalled for the last chat so that the load-end broadcast is not lost, but
                    // nothing is stored and callBack is not called.
                    if (!JUMPManager.isInited()) {
                        notifyLoadOfflineMessageEnd(islastMessage);
                        return;
                    }

                    if (histroy != null) {
                        List<YYMessageHistroy.MessageHistoryItem> msgList = histroy.getList();
                        if (msgList != null) {
                            for (YYMessageHistroy.MessageHistoryItem info : msgList) {
                                YYIMLogger.d(TAG, "processChatVersion chatGroupId=" + chatGroupId + ", getPacketId=" + info.getPacketId() + ", selfReadedVersion=" + selfReadedVersion + ", getSessionVersion=" + info.getSessionVersion() + ", getVersion=" + info.getVersion());
                                AbstractMessagePacket messagePacket = buildAbsMessagePacket(type, info);
                                // Replayed items send no receipts and raise no notifications; an
                                // item counts as read when selfReadedVersion reaches its session
                                // version, e.g. 120 marks an item at 118 read and leaves one at
                                // 125 unread, and -1 leaves every item unread.
                                processMessage(messagePacket, false, selfReadedVersion >= info.getSessionVersion(), false);
                                // Stopping mid-list here skips setChatVersion below, so the next
                                // sync requests the same range again.
                                if (!JUMPManager.isInited()) {
                                    return;
                                }
                            }
                        }
                    }

                    if (selfReadedVersion > 0) {
                        // Moves this user's own earlier messages in the chat up to the read
                        // version, as processSelfReadedMessage describes.
                        processSelfReadedMessage(chatGroupId, selfReadedVersion);
                    }

                    if (histroy != null) {
                        try {
                            // Failures while applying the peer's read version are only logged, so
                            // they do not block saving the chat version or calling back.
                            processContactReadedMessage(chatGroupId, histroy.getContactReadVersion());
                        } catch (Exception e) {
                            YYIMLogger.d("processChatVersion processContactReadedMessage", e);
                        }
                    }

                    if (JUMPManager.isInited()) {
                        // The new chat version is saved only after every item has been replayed,
                        // and only while the connection manager is still initialised.
                        YYIMSettings.getInstance().setChatVersion(chatGroupId, sessionVersion);
                        notifyLoadOfflineMessageEnd(islastMessage);
                        if (callBack != null) {
                            callBack.onSuccess(histroy);
                        }
                    }

                }

                @Override
                public void onError(int code, String msg) {
                    // On failure the end is still signalled so that a digest load can finish, and
                    // callBack gets -1 and an empty message instead of the server's code and text.
                    notifyLoadOfflineMessageEnd(islastMessage);
                    if (callBack != null) {
                        callBack.onError(-1, "");
                    }

                }
            });
        } else {
            notifyLoadOfflineMessageEnd(islastMessage);
            if (callBack != null) {
                callBack.onSuccess(null);
            }

        }
    }


    /**
     * Fetches one page of history for a chat and returns the resulting YYMessage objects. Items
     * are replayed with isReaded true, so they are stored as read. A history item whose pid is
     * already stored is treated as a duplicate by processMessage and left out of the list, as are
     * items with empty content or a failed insert. The peer's read version from the response is
     * applied afterwards, and notifyHistoryMessage is sent after the callback.
     */
    public void getMessageHistoryMessage(final String id, final String type, final long startversion, final long endversion, int start, int end, final YYIMCallBack<List<YYMessage>> callBack) {

        restHandler.getMessageHistoryMessage(id, type, startversion, endversion, start, end, new YYIMSimpleCallBack<YYMessageHistroy>() {
            @Override
            public void onSuccess(YYMessageHistroy histroy) {

                List<YYMessage> list = new ArrayList<YYMessage>();
                if (histroy != null) {
                    List<YYMessageHistroy.MessageHistoryItem> msgList = histroy.getList();
                    if (msgList != null) {
                        for (YYMessageHistroy.MessageHistoryItem info : msgList) {
                            AbstractMessagePacket messagePacket = buildAbsMessagePacket(type, info);
                            YYMessage message = processMessage(messagePacket, false, true, false);
                            if (message != null) {
                                // Each returned message gets the peer's user record attached; a
                                // share message whose extend value begins with "group" also gets
                                // the chat group looked up by that extend value.
                                message.setUser(YYIMChatManager.getInstance().queryUser(message.getOppoId()));
                                if (message.getType().equals(YYMessage.CONTENT_SHARE) && message.getChatContent().getExtend().startsWith("group")) {
                                    message.setYyChatGroup(YYIMChatManager.getInstance().getChatGroupById(message.getChatContent().getExtend()));
                                }
                                list.add(message);
                            }

                        }
                    }

                }
                if (histroy != null) {
                    try {
                        processContactReadedMessage(id, histroy.getContactReadVersion());
                    } catch (Exception e) {
                        YYIMLogger.d("getMessageHistoryMessage processContactReadedMessage", e);
                    }
                }
                if (callBack != null) {
                    callBack.onSuccess(list);
                }
                YYIMDBNotifier.getInstance().notifyHistoryMessage();


            }

            @Override
            public void onError(int code, String msg) {
                if (callBack != null) {
                    callBack.onError(code, msg);
                }

            }
        });
    }

    /**
     * Chooses the revoke call on a pool thread. In a group, an owner uses the no-limit variant
     * with the sender id and other members use the normal group revoke. Every other chat type uses
     * the one-to-one revoke. callBack is handed straight to the REST handler.
     */
    public void revokeMessage(final String chatGroupId, final String type, final String pid, final String senderId, final YYIMCallBack callBack) {
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (type.equals("groupchat")) {
                    if (ChatGroupHandler.getInstance().isGroupOwner(chatGroupId)) {
                        restHandler.revokeGroupMessageNoLimit(chatGroupId, pid, senderId, callBack);
                    } else {
                        restHandler.revokeGroupMessage(chatGroupId, pid, callBack);
                    }
                } else {
                    restHandler.revokeMessage(chatGroupId, pid, callBack);
                }
            }
        });
    }

    /**
     * Builds the online file-view URL without fetching the file: it obtains a token and appends
     * attachId (as converted by UrlUtils), the downloader's full id and the token to the
     * configured base URL. A token error goes to callBack unchanged.
     */
    public void viewFileMessageOnLine(final String attchid, final YYIMCallBack<String> callBack) {
        YYIMSessionManager.getInstance().getToken(false, new YYIMSimpleCallBack<String>() {
            @Override
            public void onSuccess(String tokenTemp) {
                String url = YYIMSettings.getInstance().getViewMessageFileUrl();
                Map<String, String> params = new HashMap<String, String>();
                params.put("attachId", UrlUtils.getViewFileOnlineAttachid(attchid));
                params.put("downloader", JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()));
                params.put("token", tokenTemp);
                if (callBack != null) {
                    callBack.onSuccess(UrlUtils.plusExtendUrlParam(url, params));
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (callBack != null) {
                    callBack.onError(code, msg);
                }
            }
        });
    }

    /**
     * Removes the listener before adding it so that repeated monitor() calls do not register it
     * twice. The filter accepts plain chat, group chat, public-account and carbon message packets.
     */
    private void addMessageListener() {
        getConnect().removePacketListener(chatListener);
        OrJumpFilter filter = new OrJumpFilter(new JumpReplyFilter(
                MessagePacket.class), new JumpReplyFilter(MUCMessagePacket.class));
        OrJumpFilter filter1 = new OrJumpFilter(filter, new JumpReplyFilter(PubAccountMessagePacket.class));
        filter = new OrJumpFilter(filter1, new JumpReplyFilter(
                MessageCarbonPacket.class));
        getConnect().addPacketListener(chatListener, filter);
    }

    /**
     * The receipt is built and sent on the REST pool, only for packets that ask for one; it reuses
     * the packet id and is addressed to the packet's sender, and send errors are logged and
     * dropped.
     */
    private void sendMessageReceiptsPacket(final AbstractMessagePacket packet) {
        restHandler.getPool().execute(new Runnable() {

            @Override
            public void run() {
                if (packet.isReceipts()) {
                    MessageReceiptsPacket messageReceiptPacket = new MessageReceiptsPacket(
                            packet.getId(), "", packet.getFrom(), null);
                    try {
                        JUMPManager.getInstance().getConnection()
                                .sendPacket(messageReceiptPacket);
                    } catch (Exception e) {
                        YYIMLogger.d(TAG, e);
                    }
                }
            }
        });
    }

    /**
     * A packet with an empty pid is never treated as a duplicate, so such packets are stored every
     * time they arrive.
     */
    private boolean checkDuplicate(String pid) {
        return !TextUtils.isEmpty(pid)
                && YYIMChatDBUtil.isMessageReceived(pid);
    }

    public void loadPubAccountInfo(final String accountId) {
        loadPubAccountInfo(accountId, null);
    }

    /** As above; the callback hears when the account is stored (or its info can't be had). */
    public void loadPubAccountInfo(final String accountId, final YYIMCallBack<Object> callBack) {

        // On success with data, the account, its menu and its tags are written in one database
        // transaction before the callback; a null response or null data ends in onError 404.
        restHandler.getPubAccountInfo(accountId, new YYIMSimpleCallBack<YYPubAccountInfo>() {
            @Override
            public void onSuccess(final YYPubAccountInfo object) {

                if (object != null && object.getData() != null) {

                    YYIMDBHandler.getInstance().excuteTransactionSync(new Runnable() {
                        @Override
                        public void run() {

                            YYPubAccount yyPubAccount = new YYPubAccount(object.getData());
                            // Upserts the account: an update keyed on the current user and the
                            // account id (bare id turned back into a full id) runs first, and a
                            // row is inserted only when no row matched.
                            int cnt = YYIMDBHandler.getInstance().update(PubAccountDBTable.CONTENT_URI, yyPubAccount.toContentValues(),
                                    "user_id =? and account_id =? ",
                                    new String[]{YYIMSessionManager.getInstance().getFullUserId(), JUMPHelper.getFullId(JUMPHelper.getBareId(object.getData().getJid()))});
                            if (cnt == 0) {
                                YYIMDBHandler.getInstance().insert(PubAccountDBTable.CONTENT_URI, yyPubAccount.toContentValues());
                            }
                            ContentValues menuValues = object.getData().toMenuContentValues();
                            // The menu is replaced, not merged: old menu rows for the account are
                            // deleted before the new one is inserted, and the old menu stays when
                            // the response has none.
                            if (menuValues != null) {
                                YYIMDBHandler.getInstance().delete(PubAccountMenuDBTable.CONTENT_URI, "account_id =?",
                                        new String[]{JUMPHelper.getFullId(JUMPHelper.getBareId(object.getData().getJid()))});
                                YYIMDBHandler.getInstance().insert(PubAccountMenuDBTable.CONTENT_URI, menuValues);
                            }
                            // Tags are also replaced in full: all tags of the account are cleared,
                            // then each tag from the response is added.
                            YYIMChatDBUtil.delPubAccountTag(JUMPHelper.getBareId(object.getData().getJid()));
                            if (object.getData().getTag() != null) {
                                for (String tag : object.getData().getTag()) {
                                    YYIMChatDBUtil.addPubAccountTag(JUMPHelper.getBareId(object.getData().getJid()), tag);
                                }
                            }
                            YYIMDBNotifier.getInstance().notifyPubAccounts();
                        }
                    });
                }
                if (callBack != null && object != null && object.getData() != null) {
                    callBack.onSuccess(null);
                } else if (callBack != null) {
                    callBack.onError(404, "public account not found");
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (callBack != null) {
                    callBack.onError(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * The peer account id is the bare to-id for messages this user sent and the bare from-id
     * otherwise. Messages from the "netconference" account are turned into meeting records,
     * stamped with the account id, message date and current user. Other public-account messages
     * trigger loadPubAccountInfo when the account is not stored locally. Other chat types are
     * ignored.
     */
    private void processPubAccontMessage(YYMessage message) {

        String accountId = "";
        if (message.getDirection().equals(YYMessage.DIRECTION_SEND)) {
            accountId = JUMPHelper.getBareId(message.getToId());
        } else {
            accountId = JUMPHelper.getBareId(message.getFromId());
        }

        if (message.getChat_type().equals("pubaccountchat")
                && "netconference".equals(accountId)) {
            YYVoipPubAccountContent.ContentEntity content = message.getChatContent().getYyVoipPubAccountContent().getContent();

            content.setChatGroupId(accountId);
            content.setMessageDate(message.getDate());
            content.setUserId(YYIMSessionManager.getInstance().getUserId());

            YYIMChatDBUtil.insertOrUpdateNetMeetingRecord(message.getChatContent().getYyVoipPubAccountContent());
        } else if (message.getChat_type().equals("pubaccountchat")) {

            YYPubAccount yyPubAccount = YYIMChatManager.getInstance().queryPubAccount(accountId);
            if (yyPubAccount == null) {
                loadPubAccountInfo(accountId);
            }
        }

    }

    /**
     * Runs on the REST pool and fails with -1 when no recent chat is stored for the id.
     */
    public void checkChatVersion(final String chatGroupId, final String chatType, final long sessionVersion, final YYIMCallBack<YYMessageHistroy> callBack) {
        restHandler.getPool().execute(new Runnable() {
            @Override
            public void run() {
                YYRecentChat yyRecentChat = YYIMChatDBUtil.queryRecentChat(chatGroupId);
                if (yyRecentChat != null) {
                    // The caller's sessionVersion is passed as the local chat version and the
                    // stored recent chat's session version as the target, so history is fetched
                    // only when the stored version is ahead of the given one. No read version is
                    // applied and no load-end broadcast is sent.
                    processChatVersion(chatGroupId, chatType, sessionVersion, yyRecentChat.getSessionVersion(), false, -1, callBack);
                } else {
                    if (callBack != null) {
                        callBack.onError(-1, "");
                    }
                }

            }
        });


    }

    /**
     * Applies a recent-chat digest inside one YYIMDBHandler transaction. Each entry is either
     * removed, skipped when it has no last message, or turned into a YYMessage that is upserted as
     * the recent-chat row. When isloadMessage is true, the load start is broadcast and
     * processChatVersion fetches missing history for each chat. Otherwise each chat version is set
     * straight to the entry's session version. An empty or null list does nothing at all, and the
     * saved timestamp stays unchanged.
     */
    private void processDigest(final YYMessageDigest yyMessageDigest, final boolean isloadMessage) {

        YYIMDBHandler.getInstance().excuteTransactionSync(new Runnable() {
            @Override
            public void run() {
                if (yyMessageDigest.getList() != null && yyMessageDigest.getList().size() > 0) {
                    String self_id = YYIMSessionManager.getInstance().getUserId();
                    if (isloadMessage) {
                        YYIMChat.getInstance().getAppContext().sendBroadcast(new Intent(CommonConstants.JUMP_LOADDATA_START));
                        JUMPManager.getInstance().setState(JUMPManager.ConnectState.collectDataStart);
                    }
                    boolean jumpout = false;
                    for (YYMessageDigest.MessageItem item : yyMessageDigest.getList()) {
                        YYMessageHistroy.MessageHistoryItem info = null;
                        boolean lastmessage = false;
                        // The last entry is found by comparing with the list's final element, so
                        // that the load-end broadcast from notifyLoadOfflineMessageEnd is tied to
                        // that entry whichever branch it takes.
                        if (isloadMessage && (item.equals(yyMessageDigest.getList().get(yyMessageDigest.getList().size() - 1)))) {

                            lastmessage = true;
                        }

                        if (!TextUtils.isEmpty(item.getState()) && item.getState().equals("remove")) {
                            // A "remove" entry deletes the local chat and produces no recent-chat
                            // row; it still counts toward the end signal.
                            YYIMChatManager.getInstance().deleteChatById(JUMPHelper.getBareId(item.getJid()));
                            notifyLoadOfflineMessageEnd(lastmessage);
                            continue;
                        } else if (TextUtils.isEmpty(item.getLastMessage())) {
                            notifyLoadOfflineMessageEnd(lastmessage);
                            continue;
                        } else {
                            info = JSON.parseObject(item.getLastMessage(), YYMessageHistroy.MessageHistoryItem.class);
                        }
                        if (info != null) {

                            // The chat type is taken from the jid: group jids give "groupchat",
                            // public-account jids give "pubaccountchat", and all others give
                            // "chat".
                            String type = JUMPHelper.isGroupChat(item.getJid()) ? "groupchat" : JUMPHelper.isPubAccountJid(item.getJid()) ? "pubaccountchat" : "chat";

                            AbstractMessagePacket packet = buildAbsMessagePacket(type, info);

                            YYIMLogger.d(TAG, String.format("processDigest chatGroupId=%s, getContactReadedVersion=%s, sessionVersion=%s, selfReadedVersion=%s", item.getJid(), item.getContactReadedVersion(), info.getSessionVersion(), item.getReadedVersion()));
                            // The digest's last message is built without being stored as a message
                            // row; it is marked read when the entry's read version reaches its
                            // session version, e.g. 40 against 40 is read and 39 against 40 is
                            // not.
                            YYMessage message = new MessageBuild().setReaded(item.getReadedVersion() >= info.getSessionVersion()).build(packet).getMessage();

                            if (isloadMessage) {

                                // The locally saved version for the chat decides the fetch range;
                                // when it is not above 0, processChatVersion fetches nothing and
                                // only signals the end.
                                long chatVersion = YYIMSettings.getInstance().getChatVersion(message.getChatGroupId());

                                // The peer's read version from the digest entry is applied whether
                                // the history fetch succeeds or fails.
                                processChatVersion(message.getChatGroupId(), message.getChat_type(), chatVersion, item.getSessionVersion(), lastmessage, item.getReadedVersion(), new YYIMSimpleCallBack<YYMessageHistroy>() {
                                    @Override
                                    public void onSuccess(YYMessageHistroy yyMessageHistroy) {
                                        processContactReadedMessage(JUMPHelper.getBareId(item.getJid()), item.getContactReadedVersion());
                                    }

                                    @Override
                                    public void onError(int code, String msg) {
                                        processContactReadedMessage(JUMPHelper.getBareId(item.getJid()), item.getContactReadedVersion());
                                    }
                                });
                            } else {
                                YYIMSettings.getInstance().setChatVersion(message.getChatGroupId(), item.getSessionVersion());
                            }

                            // Any failed upsert sets jumpout, which suppresses the recent-chat
                            // change notification and the timestamp save below, so the next
                            // incremental load asks for the same window again.
                            if (!insertOrUpdataRecentChat(message, item.getReadedVersion(), item.getSessionVersion())) {
                                jumpout = true;
                            }

                            if (!JUMPManager.isInited()) {
                                // Returning here leaves the remaining entries unprocessed and
                                // saves no timestamp.
                                return;
                            }
                        } else {
                            notifyLoadOfflineMessageEnd(lastmessage);
                        }
                    }
                    if (!jumpout) {
                        YYIMDBNotifier.getInstance().notifyRecentChatChange();
                    }

                    // self_id was captured before the loop, so the digest timestamp is saved only
                    // if the same user is still signed in and the connection manager is still
                    // initialised.
                    if (JUMPManager.isInited() && self_id.equals(YYIMSessionManager.getInstance().getUserId()) && !jumpout) {
                        YYIMSettings.getInstance().setUserLoadRecentChatTs(YYIMSessionManager.getInstance().getUserId(), yyMessageDigest.getTs());
                    }

                }
            }
        });

    }

    /**
     * Upserts the recent-chat row for a message and reports whether a row was written. The top,
     * do-not-disturb and collect-to-assistant flags come from the group extras for group chats;
     * other chats take the first two from chat extras and leave assistant collection off. The
     * unread count is sessionVersion - readedVersion, floored at 0, e.g. 50 - 45 gives 5 and 50 -
     * 60 gives 0.
     */
    private boolean insertOrUpdataRecentChat(YYMessage message, long readedVersion, long sessionVersion) {

        String chatGroupId = message.getChatGroupId();
        boolean res = false;

        ContentValues values = message.toRCContentValues();

        int is_top = YYChatGroupExtra.SETTING_OFF;
        int is_nodistub = YYChatGroupExtra.SETTING_OFF;
        int is_collect_to_assistant = YYChatGroupExtra.SETTING_OFF;
        if (message.getChat_type().equals("groupchat")) {
            YYChatGroupExtra extra = YYIMChatDBUtil.queryChatGroupExtra(chatGroupId);
            is_top = extra == null ? YYChatGroupExtra.SETTING_OFF : extra.getChatTop();
            is_nodistub = extra == null ? YYChatGroupExtra.SETTING_OFF : extra.getChatDisturb();
            is_collect_to_assistant = extra == null ? YYChatGroupExtra.SETTING_OFF : extra.getCollectToAssistant();
        } else {

            YYChatExtra extra = YYIMChatDBUtil.queryChatExtra(chatGroupId);
            is_top = extra == null ? YYChatExtra.SETTING_OFF : extra.getChatTop();
            is_nodistub = extra == null ? YYChatExtra.SETTING_OFF : extra.getChatDisturb();
        }
        long readedcount = sessionVersion - readedVersion;
        if ("xiaoyou_ai_bot_pre".equals(JUMPHelper.getBareId(message.getFromId()))) {
            // Messages whose sender's bare id is "xiaoyou_ai_bot_pre" never add an unread count.
            readedcount = 0;
        }
        values.put("is_top", is_top);
        values.put("is_nodistub", is_nodistub);
        values.put("is_collect_to_assistant", is_collect_to_assistant);
        values.put("last_readed_session_version", readedVersion);
        values.put("revoke_user_id", TextUtils.isEmpty(message.getRevokeUserId()) ? "" : message.getRevokeUserId());
        Cursor cursor = null;
        try {
            cursor = YYIMDBHandler.getInstance().query(RecentMessageDBTable.CONTENT_URI, RecentMessageDBTable.ALL_COLUMNS,
                    "self_id =? and group_chat_id =?", new String[]{
                    JUMPHelper.getFullId(YYIMSessionManager.getInstance()
                            .getUserId()), JUMPHelper.getFullId(chatGroupId)}, null);

            if (message.isAT()) {
                // The @ session version is written only for messages that mention the user, so an
                // earlier value stays in place for other messages.
                values.put("last_at_session_version", message.getSessionVersion());
            }

            if (!cursor.moveToNext()) {
                // A new row starts with the computed unread count and ISAT 0, and the result is
                // true when the insert returns a Uri.
                values.put("newmsg_count", readedcount <= 0 ? 0 : readedcount);
                values.put("ISAT", 0);
                res = YYIMDBHandler.getInstance()
                        .insert(RecentMessageDBTable.CONTENT_URI, values) != null;
            } else {
                // When the stored row is newer than this message, every prepared value is dropped,
                // so only the unread count and ISAT are updated and the newer last message and its
                // flags stay in the row.
                if (YMDbUtil.getLong(cursor, "date") > message
                        .getDate()) {
                    values.clear();
                }
                values.put("newmsg_count", readedcount <= 0 ? 0 : readedcount);
                values.put("ISAT", 0);
                // The result is true when at least one row was updated.
                res = YYIMChatDBUtil.updateRecentChat(chatGroupId, values, false) > 0;
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return res;
    }

    /**
     * Sets status 2 on this user's rows in the chat that have direction 0, a session version up to
     * the given one, and status below 2 other than 1; e.g. rows with status 0 become 2, while rows
     * with status 1 or 3 stay as they are.
     */
    private void processSelfReadedMessage(String chatGroupId, long sessionVersion) {

        ContentValues values = new ContentValues();
        values.put("status", 2);
        YYIMChatDBUtil.updateMessage(MessageDBTable.CONTENT_URI, values, "status<? and status !=1 and group_chat_id =? and self_id =? and SESSION_VERSION <=? and direction =?",
                new String[]{String.valueOf(2), JUMPHelper.getFullId(chatGroupId), JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()), String.valueOf(sessionVersion), String.valueOf(0)}, true);

    }

    /**
     * Same pattern for direction 1 with target status 4: rows with status 0, 2 or 3 and a session
     * version up to the given one become 4, and status 1 is left alone.
     */
    private void processContactReadedMessage(String chatGroupId, long sessionVersion) {

        ContentValues values = new ContentValues();
        values.put("status", 4);
        YYIMChatDBUtil.updateMessage(MessageDBTable.CONTENT_URI, values, "status<? and status !=1 and group_chat_id =? and self_id =? and SESSION_VERSION <=? and direction =?",
                new String[]{String.valueOf(4), JUMPHelper.getFullId(chatGroupId), JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()), String.valueOf(sessionVersion), String.valueOf(1)}, true);

    }

    /**
     * Runs every packet through the same pipeline and returns the stored message, or null for
     * empty content, a duplicate pid or a failed insert. receipt is true only for live packets
     * from ChatListener. It controls the receipt reply, the database write mode, the announcement
     * broadcast and the notification. isSyncMessage and isReaded are handed to MessageBuild.
     */
    private YYMessage processMessage(AbstractMessagePacket packet,
                                     boolean receipt, boolean isSyncMessage, boolean isReaded) {

        YYMessage message = null;
        if (TextUtils.isEmpty(packet.getContent())) {
            return message;
        }
        if (receipt) {
            // The receipt goes out before the duplicate check, so a packet delivered again is
            // acknowledged again but not stored twice.
            sendMessageReceiptsPacket(packet);
        }
        if (!StringUtils.isEmpty(packet.getId()) && checkDuplicate(packet.getId())) {
            YYIMLogger.d(TAG, "重复包过滤 pid :" + packet.getId());
            return null;
        } else {

            MessageBuild messageBuild = new MessageBuild();
            message = messageBuild.setSyncMessage(isSyncMessage).setReaded(isReaded).build(packet).getMessage();
            Uri uri = null;
            // Image, micro video and audio messages are stored first, and a download is started
            // only when the insert returns a Uri. A GIF image under 512000 in file size gets its
            // original, other images get a thumbnail, micro videos get a video thumbnail, and
            // audio gets the compressed file.
            switch (message.getType()) {
                case YYMessage.CONTENT_IMAGE:
                case YYMessage.CONTENT_MICROVIDEO:
                case YYMessage.CONTENT_AUDIO:
                    uri = YYIMChatDBUtil.addMessageToDB(message, receipt);
                    if (uri != null) {
                        int downlaodMark = 0;
                        if (message.getType().intValue() == YYMessage.CONTENT_IMAGE) {
                            YYMessageContent content = message.getChatContent();
                            if (JUMPHelper.isGif(content.getFileExtension()) && (content.getFileSize() < 512000)) {
                                downlaodMark = MessageResDownloadTask.DownloadMark.DOWNLOAD_ORIGINAL.ordinal();
                            } else {
                                downlaodMark = MessageResDownloadTask.DownloadMark.DOWNLOAD_THRUMB.ordinal();
                            }
                        } else if (message.getType().intValue() == YYMessage.CONTENT_MICROVIDEO) {
                            downlaodMark = MessageResDownloadTask.DownloadMark.DOWNLOAD_VIDEO_THUMBNAIL.ordinal();
                        } else {
                            downlaodMark = MessageResDownloadTask.DownloadMark.DOWNLOAD_COMPRESS.ordinal();
                        }
                        MessageResDownloadTask.getInstance().doDownLoad(message, downlaodMark, uri, null);
                    }
                    break;
                default:
                    // 先把消息写数据库
                    uri = YYIMChatDBUtil.addMessageToDB(message, receipt);
                    break;
            }
            if (uri == null) {
                return null;
            } else {
                if (receipt) {
                    notifyAnnounce(message);
                }

                if (message.getChat_type().equals("chat") && message.getDirection().equals(YYMessage.DIRECTION_RECEIVE)) {
                    // A received one-to-one message sets status 4 on direction-1 rows in the chat
                    // up to its session version, through processContactReadedMessage.
                    processContactReadedMessage(message.getChatGroupId(), message.getSessionVersion());
                }

                processPubAccontMessage(message);

                // Every stored message is handed to MessageVersionManager, whether it arrived live
                // or from history.
                MessageVersionManager.getInstance().pushMessageAndCheckVersion(message);

                // 若数据库存储成功，则此处发notify通知消息收到
                if (!messageBuild.isSyncMessage() && receipt) {
                    YYIMNotifier.getInstance().notifyChatMsg(message);
                }

            }
        }
        return message;
    }

    /**
     * Looks only at the cache and returns null for a scene that has not been fetched; the key
     * joins appid, tokentype and senceid.
     */
    public YYSenceInfo getSenceInfo(String appid, String tokentype, String senceid) {
        return sences.get(genSenceKey(appid, tokentype, senceid));
    }

    /**
     * Keys are joined with no separator, so different splits of the same characters give one key,
     * e.g. ("a","bc","d") and ("ab","c","d") both give "abcd".
     */
    private String genSenceKey(String appid, String tokentype, String senceid) {
        return appid + tokentype + senceid;
    }

    /**
     * Serves the cached scene only when refresh is not forced, the scene is cached, and its stored
     * expiry is more than two hours away (60 * 60 * 1000 * 2 = 7200000 ms). With no stored expiry
     * the default -1 forces a fetch. callBack must be non-null on the cached path, since it is
     * called there without a check. The cache key uses esntoken, not oatype.
     */
    public void getSenceInfo(final String appid, final String oatype, final String esntoken, final String senceid, boolean forcerefresh, final YYIMCallBack<YYSenceInfo> callBack) {
        final String key = genSenceKey(appid, esntoken, senceid);
        long tokenExpireSec = YYIMPreferenceConfig.getInstance().getLong("tokenExpireSec" + key, Long.valueOf(-1));
        long tokenExpireSecParam = tokenExpireSec > 0 ? tokenExpireSec - System.currentTimeMillis() : -1;
        if (!forcerefresh && sences.get(key) != null && tokenExpireSecParam > 60 * 60 * 1000 * 2) {
            callBack.onSuccess(sences.get(key));
        } else {
            restHandler.getSenceInfo(appid, oatype, esntoken, senceid, new YYIMSimpleCallBack<YYSenceInfo>() {
                @Override
                public void onSuccess(YYSenceInfo object) {
                    if (object.getResult() != null) {
                        // The expiry is stored as an absolute time in milliseconds; e.g.
                        // tokenExpireSec 86400 sets it 24 hours ahead, so after 23 hours the
                        // remaining hour is under the two-hour margin and the next call fetches
                        // again.
                        YYIMPreferenceConfig.getInstance().setLong("tokenExpireSec" + key, object.getResult().getTokenExpireSec() * 1000L + System.currentTimeMillis());
                        // A response without a result is not cached and its expiry is not saved,
                        // yet it is still passed to callBack.
                        sences.put(key, object);
                    }
                    if (callBack != null) {
                        callBack.onSuccess(object);
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    if (callBack != null) {
                        callBack.onError(code, msg);
                    }
                }
            });
        }

    }

    public void getDocView(String oatoken, String docid, String updatetoken, YYIMCallBack<YYDocViewEntity> callBack) {
        restHandler.getDocView(oatoken, docid, updatetoken, callBack);
    }

    public void getEsnChangeToTaskUrl(String chatGroupId, String token, String type, YYIMCallBack<String> callBack) {
        restHandler.getEsnChangeToTaskUrl(chatGroupId, token, type, callBack);
    }

    /**
     * The local chat is deleted only after the server confirms the removal; on error the local
     * data stays and the code is passed through.
     */
    public void removeRecentChat(final String chatGroupId, String chatType, final YYIMCallBack callBack) {

        restHandler.removeRecentChat(chatGroupId, chatType, new YYIMSimpleCallBack() {
            @Override
            public void onProgress(int progress, String strMsg) {
            }

            @Override
            public void onSuccess(Object o) {
                YYIMChatManager.getInstance().deleteChatById(chatGroupId);
                if (callBack != null) {
                    callBack.onSuccess(o);
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (callBack != null) {
                    callBack.onError(code, msg);
                }
            }
        });
    }

    /**
     * Unlike the single-chat overload, this one deletes nothing locally on success and only relays
     * the result.
     */
    public void removeRecentChat(String[] chatGroupIds, final YYIMCallBack callBack) {
        restHandler.removeRecentChat(chatGroupIds, new YYIMSimpleCallBack() {
            @Override
            public void onSuccess(Object object) {
                if (callBack != null) {
                    callBack.onSuccess(object);
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (callBack != null) {
                    callBack.onError(code, msg);
                }
            }
        });
    }


    /**
     * Loads group read states for every message from version 0 up to the recent chat's session
     * version, unless the group is already flagged and forceLoad is false. It does nothing when no
     * recent chat exists. The group's rows for the current user are deleted and rewritten in one
     * transaction, and listeners are notified. The flag is set only when every insert succeeds, or
     * when the server returns no states.
     */
    public void loadMucMsgReadState(final String chatGroupId, boolean forceLoad) {
        if (loadMucMsgState.get(chatGroupId) == null || !loadMucMsgState.get(chatGroupId) || forceLoad) {
            restHandler.getPool().execute(new Runnable() {
                @Override
                public void run() {
                    YYRecentChat yyRecentChat = YYIMChatManager.getInstance().getRecentChatById(chatGroupId);
                    if (yyRecentChat != null) {
                        restHandler.loadMucMsgReadState(chatGroupId, 0, yyRecentChat.getSessionVersion(), new YYIMSimpleCallBack<YYMucMessageReadStateList>() {
                            @Override
                            public void onSuccess(final YYMucMessageReadStateList object) {
                                if (object != null && object.getList() != null && object.getList().size() > 0) {

                                    YYIMDBHandler.getInstance().excuteTransactionSync(new Runnable() {
                                        @Override
                                        public void run() {
                                            String userId = YYIMSessionManager.getInstance().getFullUserId();
                                            YYIMDBHandler.getInstance().delete(MucMessageReadStateDBTable.CONTENT_URI, "chatGroupId=? and userid=?", new String[]{JUMPHelper.getFullId(chatGroupId), userId});
                                            boolean success = true;
                                            for (YYMucMessageReadStateList.ListBean listBean : object.getList()) {
                                                YYMucMessageReadState yyMucMessageReadState = new YYMucMessageReadState(chatGroupId, listBean);
                                                Uri insertUri = YYIMDBHandler.getInstance().insert(MucMessageReadStateDBTable.CONTENT_URI, yyMucMessageReadState.toContentValue());
                                                if (insertUri == null) {
                                                    success = false;
                                                }
                                            }
                                            YYIMDBNotifier.getInstance().notifyMucMessageStateChange();
                                            if (success)
                                                loadMucMsgState.put(chatGroupId, true);
                                        }
                                    });

                                } else {
                                    loadMucMsgState.put(chatGroupId, true);
                                }
                            }
                        });
                    }

                }

            });

        }

    }

    public void loadMucReadStateDetail(final String friend_id, String mucMsgId, final YYIMCallBack<YYMucMessageDetail> callBack) {
        restHandler.loadMucReadStateDetail(friend_id, mucMsgId, new YYIMSimpleCallBack<YYMucMessageDetail>() {
            @Override
            public void onSuccess(YYMucMessageDetail object) {
                if (callBack != null) {
                    callBack.onSuccess(object);
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (callBack != null) {
                    callBack.onError(code, msg);
                }
            }
        });
    }

    public List<YYCombineMessage> getCombineMessages(String chatGroupId) {
        return YYIMChatDBUtil.queryCombineMessages(chatGroupId);
    }

    /**
     * Sets "used" inside the message's "extend" field, which is itself a JSON string, and writes
     * the whole message back by pid. If the message or its extend value is not valid JSON, or
     * "extend" is absent, org.json throws JSONException and the database is left unchanged.
     */
    public void updateMessageUseStatus(YYMessage message, boolean status) {
        String pid = message.getPid();
        String newMessageContent = null;
        try {
            //update message info
            JSONObject jsonObject = new JSONObject(message.getMessage());

            //update extend
            String extendStr = jsonObject.getString("extend");
            JSONObject extJsonObj = new JSONObject(extendStr);
            if (extJsonObj != null) {
                extJsonObj.put("used", status);
                // extend is written back as a string rather than a nested object, keeping the same
                // shape the message was read in.
                jsonObject.put("extend", extJsonObj.toString());
            }
            newMessageContent = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            newMessageContent = null;
        }

        if (null != newMessageContent) {
            //update msg db
            ContentValues values = new ContentValues();
            values.put("message", newMessageContent);
            YYIMChatDBUtil.updateMessage(pid, values);
        }
    }
}
