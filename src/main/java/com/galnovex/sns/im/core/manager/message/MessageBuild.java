/*
 * Converts an incoming message packet into a YYMessage. Callers set the sync and read flags, call
 * build, and then take the result from getMessage. build fills the fields shared by all packets,
 * applies rules chosen by the sender's bare id and the packet class, derives the status from the
 * flags, and tags the app key. The defaults treat the packet as received and addressed to the
 * current user, and the type-specific builders may flip the direction, swap from and to, or set
 * isSyncMessage themselves. One instance holds a single YYMessage, so reusing it overwrites the
 * earlier result unless setMessage supplies a new one.
 */
package com.galnovex.sns.im.core.manager.message;

import android.text.TextUtils;

import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYMessageContent;
import com.galnovex.sns.im.entity.message.YYMUCMessagePacket;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.uap.sns.protocol.packet.message.AbstractMessagePacket;
import com.galnovex.uap.sns.protocol.packet.message.MUCMessagePacket;
import com.galnovex.uap.sns.protocol.packet.message.MessageCarbonPacket;
import com.galnovex.uap.sns.protocol.packet.message.MessagePacket;
import com.galnovex.uap.sns.protocol.packet.message.PubAccountMessagePacket;

import org.jump.util.StringUtils;

/**
 * 消息生成类
 *
 */
public class MessageBuild {

    private YYMessage message = new YYMessage();
    private boolean isSyncMessage = false;
    /**
     * When true, @ marking is skipped, and together with isSyncMessage it gives status 4.
     */
    private boolean isReaded = false;

    public boolean isSyncMessage() {
        return isSyncMessage;
    }

    public MessageBuild setSyncMessage(boolean isSyncMessage) {
        this.isSyncMessage = isSyncMessage;
        return this;
    }

    public boolean isReaded() {
        return isReaded;
    }

    public MessageBuild setReaded(boolean isReaded) {
        this.isReaded = isReaded;
        return this;
    }

    public YYMessage getMessage() {
        return message;
    }

    public void setMessage(YYMessage message) {
        this.message = message;
    }

    /**
     * Order matters: buildCommonMessage sets the defaults, strategyBuildMessage overrides them,
     * and the status check at its end reads isSyncMessage after the type builders may have set it.
     */
    public MessageBuild build(AbstractMessagePacket msg) {
        buildCommonMessage(msg);
        strategyBuildMessage(msg);
        JUMPHelper.setMessageAppKey(message);
        return this;
    }

    private void buildCommonMessage(AbstractMessagePacket msg) {
        String content = msg.getContent();
        YYMessageContent messageContent = YYMessageContent.parseMessage(content, msg.getContentType());
        this.message.setPid(msg.getId());
        this.message.setMessage(content);
        this.message.setType(messageContent.getType());
        String resource = StringUtils.parseResource(msg.getFrom());//客户端类型
        this.message.setRes(resource);
        this.message.setDate(msg.getDateline());
        this.message.setToId(YYIMSessionManager.getInstance().getUserId());
        this.message.setDirection(YYMessage.DIRECTION_RECEIVE);
        this.message.setOppoId(JUMPHelper.getBareId(msg.getFrom()));
        this.message.setSessionVersion(msg.getSessionVersion());
        //未读消息中@了自己或所有人时标记为@消息
        if (null != messageContent.getAtUser() && !this.isReaded) {
            for (String atUser : messageContent.getAtUser()) {
                if (atUser.contains(YYIMSessionManager.getInstance().getUserId()) || atUser.contains("im_atall")) {
                    this.message.setAt(1);
                    break;
                }
            }
        }
        switch (messageContent.getType()) {
            // Files start with res_status 0.
            case YYMessage.CONTENT_FILE:
                this.message.setRes_status(0);
                break;
            // There is no break here, so audio falls through: it gets specific_status 0 and also
            // the image res_status 3.
            case YYMessage.CONTENT_AUDIO:
                this.message.setSpecific_status(0);
            case YYMessage.CONTENT_IMAGE:
                this.message.setRes_status(3);
                break;
            case YYMessage.CONTENT_CUSTOM:
                this.message.setCusContentType(messageContent.getCustomType());
                break;
            case YYMessage.CONTENT_VOIP:
                // A VoIP notification whose type is "end" gets specific_status 300, and every
                // other VoIP message gets 0.
                if (null != messageContent.getYyVoipNotifyContent() && messageContent.getYyVoipNotifyContent().getContent().getType().equals("end")) {
                    this.message.setSpecific_status(300);
                } else {
                    this.message.setSpecific_status(0);
                }
                break;
        }
    }

    /**
     * 根据具体消息类型生成消息对象
     *
     * @param msg
     */
    private void strategyBuildMessage(AbstractMessagePacket msg) {
        String bareId = JUMPHelper.getBareId(msg.getFrom());
        // The system-sender check comes before the class checks, so a system sender is always
        // built as a system message whatever the packet class.
        if (JUMPHelper.isSystemChat(bareId)) {
            buildSystemMessage(msg);
        } else if (msg instanceof MessagePacket) {
            buildSingleMessage(msg);
        } else if (msg instanceof MUCMessagePacket) {
            buildMucMessage(msg);
        } else if (msg instanceof PubAccountMessagePacket) {
            buildPubaccountMessage(msg);
        } else if (msg instanceof MessageCarbonPacket) {
            buildCarbonMessage(msg);
        }
        // Sync and read give 4, sync alone gives 2, and otherwise the status is 0, except for the
        // bare id below. Carbons always set isSyncMessage, so they end as 2 or 4.
        if (isSyncMessage && isReaded) {
            this.message.setStatus(4);
        } else if (isSyncMessage) {
            this.message.setStatus(2);
        } else {
            // 来自小友会话的消息直接设置为已读状态
            if (bareId.equals("xiaoyou_ai_bot_pre")) {
                this.message.setStatus(4);
            } else {
                this.message.setStatus(0);
            }
        }
    }

    /**
     * 生成MessagePacket消息体
     *
     * @param msg
     */
    private void buildCarbonMessage(AbstractMessagePacket msg) {
        String resource = StringUtils.parseResource(msg.getFrom());
        this.message.setFromId(JUMPHelper.getBareId(msg.getFrom()));
        if (msg.getType().equals(AbstractMessagePacket.Type.chat)) {
            this.message.setChat_type("chat");
        } else if (msg.getType().equals(AbstractMessagePacket.Type.groupchat)) {
            this.message.setChat_type("groupchat");
        } else if (msg.getType().equals(AbstractMessagePacket.Type.pubaccount)) {
            this.message.setChat_type("pubaccountchat");
        }
        this.message.setToId(JUMPHelper.getBareId(((MessageCarbonPacket) msg).getReceiver()));
        // A carbon counts as sent when the resource is empty, contains "ios" or "android", or the
        // receiver is not the current user. For example, resource "pc" with the current user as
        // receiver is treated as received.
        if (TextUtils.isEmpty(resource) || resource.contains("ios") || resource.contains("android") || !JUMPHelper.isOwn(this.message.getToId())) {
            this.message.setDirection(YYMessage.DIRECTION_SEND);
        } else {
            this.message.setDirection(YYMessage.DIRECTION_RECEIVE);
        }
        // The opposite party is the receiver, whichever direction was chosen.
        this.message.setOppoId(this.message.getToId());
        isSyncMessage = true;
    }

    /**
     * 生成公众号消息体
     *
     * @param msg
     */
    private void buildPubaccountMessage(AbstractMessagePacket msg) {
        this.message.setFromId(JUMPHelper.getBareId(msg.getFrom()));
        // The resource of the sender address, reduced to a bare id, is present only for synced
        // messages.
        String resource = JUMPHelper.getBareId(StringUtils.parseResource(msg.getFrom()));
        //同步会话才会存在该字段
        if (!TextUtils.isEmpty(resource)) {
            this.message.setOppoId(resource);
            // A resource equal to the current user means the user sent this message, so direction
            // becomes send and from and to are swapped.
            if (resource.equals(YYIMSessionManager.getInstance().getUserId())) {
                this.message.setDirection(YYMessage.DIRECTION_SEND);
                this.message.setFromId(resource);
                this.message.setToId(JUMPHelper.getBareId(msg.getFrom()));
                isSyncMessage = true;
            }
        }
        this.message.setChat_type("pubaccountchat");
    }

    /**
     * 生成多人消息体
     *
     * @param msg
     */
    private void buildMucMessage(AbstractMessagePacket msg) {
        this.message.setFromId(JUMPHelper.getBareId(msg.getFrom()));
        this.message.setChat_type("groupchat");
        //确定是不是群组的同步消息？
        String jid = StringUtils.parseResource(msg.getFrom());
        // Keeps only the part before the first dot, so "alice.android" becomes "alice". When there
        // is no dot or the dot comes first, the resource is left unchanged.
        int index = jid.indexOf(".");
        if (index > 0) {
            jid = jid.substring(0, index);
        }
        // A match with the user id or the full user id marks the user's own message. Because
        // buildCommonMessage set toId to the current user, the swap makes fromId the user and toId
        // the group's bare id.
        if (YYIMSessionManager.getInstance().getUserId().equals(jid) || YYIMSessionManager.getInstance().getFullUserId().equals(jid) || YYIMSessionManager.getInstance().getUserId().equals(jid)) {
            this.message.setDirection(YYMessage.DIRECTION_SEND);
            String tmp = this.message.getFromId();
            this.message.setFromId(this.message.getToId());
            this.message.setToId(tmp);
            isSyncMessage = true;
        }
        // For group messages the opposite party is the trimmed sender id taken from the resource.
        this.message.setOppoId(jid);
        //撤回消息处理
        if (msg instanceof YYMUCMessagePacket) {
            // Only YYMUCMessagePacket carries a revoking user id.
            this.message.setRevokeUserId(((YYMUCMessagePacket) msg).getRevokeUserId());
        }
    }

    /**
     * 生成MessagePacket消息体
     *
     * @param msg
     */
    private void buildSingleMessage(AbstractMessagePacket msg) {
        this.message.setFromId(JUMPHelper.getBareId(msg.getFrom()));
        this.message.setChat_type("chat");
    }

    /**
     * 生成系统消息体
     *
     * @param msg
     */
    private void buildSystemMessage(AbstractMessagePacket msg) {
        // System messages always use the constant sender "IM".
        this.message.setFromId("IM");
        this.message.setChat_type("systemchat");
    }
}
