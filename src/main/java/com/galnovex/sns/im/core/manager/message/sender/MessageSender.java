/*
 * Base of the send pipeline: a sender holds one message and one callback, a subclass builds the
 * message, check() validates it by content type, and subclass processing ends in sendMessage.
 * sendMessage pushes the packet over the live connection and waits for the server receipt. On a
 * receipt it stores status 2 and the session version in the database and in memory, updates the
 * recent chat and, for group messages that ask for read stats, seeds a read-state row. Any failure
 * stores state 1 and reports code 1001. Each send or resend overwrites both fields.
 */
package com.galnovex.sns.im.core.manager.message.sender;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.galnovex.sns.im.core.JUMPManager;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatDBUtil;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMDBHandler;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.core.manager.message.MessageVersionManager;
import com.galnovex.sns.im.db.MessageDBTable;
import com.galnovex.sns.im.db.MucMessageReadStateDBTable;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYMessageContent;
import com.galnovex.sns.im.entity.message.YYMucMessageReadState;
import com.galnovex.sns.im.exception.YYIMMessageException;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.uap.sns.protocol.packet.message.AbstractMessagePacket;
import com.galnovex.uap.sns.protocol.packet.message.MUCMessagePacket;
import com.galnovex.uap.sns.protocol.packet.message.MessageReceiptsPacket;

public abstract class MessageSender {

    public final static String TAG = MessageSender.class.getSimpleName();

    private YYMessage message;
    private YYIMCallBack yyimCallBack;

    public YYMessage getMessage() {
        return message;
    }

    public void setMessage(YYMessage message) {
        this.message = message;
    }

    public YYIMCallBack getYyimCallBack() {
        return yyimCallBack;
    }

    public void setYyimCallBack(YYIMCallBack yyimCallBack) {
        this.yyimCallBack = yyimCallBack;
    }

    /**
     * Returns false instead of throwing: each rule raises YYIMMessageException, and the catch
     * swallows it along with any other exception, such as one from a null message or null chat
     * content.
     */
    protected boolean check() {
        boolean result = false;
        try {
            switch (message.getType()) {
                case YYMessage.CONTENT_TEXT:
                case YYMessage.CONTENT_LUCKY_MONEY:
                case YYMessage.CONTENT_SHARE:
                case YYMessage.CONTENT_CUSTOM:
                case YYMessage.CONTENT_VOIP:
                    if (TextUtils.isEmpty(message.getMessage())) {
                        throw new YYIMMessageException("消息为空");
                    }
                    break;
                case YYMessage.CONTENT_FILE:
                    // A file passes with either a local path or an existing attachment id, so a
                    // file that was already uploaded can be sent without a local copy.
                    if(TextUtils.isEmpty(message.getRes_local())&&TextUtils.isEmpty(message.getChatContent().getAttachId())){
                        throw new YYIMMessageException("文件路径为空");
                    }
                    break;
                case YYMessage.CONTENT_IMAGE:
                case YYMessage.CONTENT_MICROVIDEO:
                case YYMessage.CONTENT_AUDIO:
                    if(TextUtils.isEmpty(message.getRes_local())){
                        throw new YYIMMessageException("文件路径为空");
                    }
                    break;
                case YYMessage.CONTENT_COMBINED:
                    if(message.getChatContent() == null || message.getChatContent().getMessages() == null){
                        throw new YYIMMessageException("合并消息内容为空");
                    }
                    break;
                // Location messages are accepted with no content check.
                case YYMessage.CONTENT_LOCATION:
                    break;
                default:
                    throw new YYIMMessageException("暂不支持发送这种类型消息");
            }
            result = true;
        } catch (Exception e) {
            // 校验未通过
        }
        return result;
    }

    /**
     * 发送消息, 完整的工作流程
     */
    public void send(String chatGroupId, YYMessageContent content, String extra, YYIMCallBack yyimCallBack){
        // In the media senders, buildMessage stores the message and callback through the setters,
        // and check() then reads that message field.
        buildMessage(chatGroupId, content, extra, yyimCallBack);
        if (check()) {
            processSendMessage();
        } else {
            // A failed check reports -1 and skips processing, so the database insert does not
            // happen.
            if(yyimCallBack != null) {
                yyimCallBack.onError(-1, "消息内容错误");
            }
        }
    }

    /**
     * 重发
     */
    public void resend(YYMessage message, YYIMCallBack yyimCallBack){
        // Resend works on an existing message and skips buildMessage, so the pid and content are
        // kept; if the check fails it returns without calling the callback.
        this.message = message;
        this.yyimCallBack = yyimCallBack;
        if (check()) {
            processResendMessage();
        }
    }

    /**
     * build Message
     */
    protected abstract void buildMessage(String chatGroupId, YYMessageContent content, String extra, YYIMCallBack yyimCallBack);

    /**
     * 发送消息
     */
    protected abstract void processSendMessage();

    /**
     * 重发消息
     */
    protected abstract void processResendMessage();

    /**
     * 消息发送
     */
    protected void sendMessage() {
        // Without a connection the message is set to state 1, the caller gets 1001 and a reconnect
        // check is started; nothing is sent.
        if(JUMPManager.getInstance().getConnection() == null) {
            YYIMLogger.d(TAG, "sendMessage connection is null");
            YYIMChatDBUtil.updateMessageState(message.getPid(), 1);
            if (yyimCallBack != null) {
                yyimCallBack.onError(1001, "connection is null");
            }
            JUMPManager.getInstance().checkConnection();
            return;
        }
        final AbstractMessagePacket packet = JUMPHelper.combineToMessagePacket(message);
        try {
            // Blocks until the server replies to this packet; nextResultOrThrow throws on an error
            // or on no reply, and a reply of another type fails the cast, so all three land in the
            // catch below.
            final MessageReceiptsPacket messageReceiptsPacket = (MessageReceiptsPacket) JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(packet).nextResultOrThrow();
            ContentValues cv = new ContentValues();
            cv.put("status", 2);
            cv.put("SESSION_VERSION", messageReceiptsPacket.getSessionVersion());
            YYIMChatDBUtil.updateMessage(MessageDBTable.CONTENT_URI, cv, "pid=?", new String[]{message.getPid()}, true);
            message.setStatus(2);
            message.setSessionVersion(messageReceiptsPacket.getSessionVersion());
            // The in-memory status and session version are set first, so the version manager and
            // the recent chat both see the acknowledged message.
            MessageVersionManager.getInstance().pushMessageAndCheckVersion(message);
            YYIMChatDBUtil.insertOrUpdateRecentChat(message);

            // The MUCMessagePacket cast is reached only for group chats, because && stops on any
            // other chat type; a statRead of 0 or less skips the read-state row.
            if (message.getChat_type().equals("groupchat") && ((MUCMessagePacket) packet).getStatRead() > 0) {
                YYIMDBHandler.getInstance().excuteTransaction(new Runnable() {
                    @Override
                    public void run() {
                        // 插入已读未读记录, none when one is kept already: the count the server pushed for
                        // a member who read it before this ran (DeliverHandler) is newer than "nobody has read it"
                        Cursor kept = YYIMDBHandler.getInstance().query(MucMessageReadStateDBTable.CONTENT_URI, null, "packetId =? and userid =? and chatGroupId =?",
                                new String[]{messageReceiptsPacket.getId(), YYIMSessionManager.getInstance().getFullUserId(), JUMPHelper.getFullId(message.getChatGroupId())}, null);
                        boolean known = kept.getCount() > 0;
                        kept.close();
                        if (known) {
                            return;
                        }
                        boolean isAll = true;
                        int totalCount = 0;
                        int statReadType = ((MUCMessagePacket) packet).getStatRead();
                        // statRead 1 counts every group member and flags the row as all; any other
                        // value counts only the @ users, so three mentioned users give totalCount
                        // 3 with the all flag 0.
                        if (statReadType == 1) {
                            totalCount = YYIMChatManager.getInstance().getChatGroupById(message.getChatGroupId()).getMemberCount();
                        } else {
                            isAll = false;
                            totalCount = message.getChatContent().getAtUser().size();
                        }
                        YYIMChatDBUtil.updateOrInsertMucState(new YYMucMessageReadState(
                                messageReceiptsPacket.getId(),
                                message.getChatGroupId(),
                                (isAll ? 1 : 0),
                                statReadType,
                                totalCount));
                    }
                });
            }
            if (yyimCallBack != null) {
                yyimCallBack.onSuccess(null);
            }
        } catch (Exception e) {
            YYIMLogger.d(TAG,e);
            // A timeout, a server error or a bad reply is stored as state 1, the same as a missing
            // connection, and reported as 1001 with the exception text.
            YYIMChatDBUtil.updateMessageState(message.getPid(), 1);
            if (yyimCallBack != null) {
                yyimCallBack.onError(1001, e.getMessage());
            }
        }
    }

}
