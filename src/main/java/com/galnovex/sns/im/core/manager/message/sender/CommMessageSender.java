package com.galnovex.sns.im.core.manager.message.sender;

import android.text.TextUtils;

import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatDBUtil;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYMessageContent;
import com.galnovex.uap.sns.protocol.util.IDMaker;

/**
 * Sends a message that carries no file: stored, then sent at once.
 */
public class CommMessageSender extends MessageSender {

    @Override
    protected void buildMessage(String chatGroupId, YYMessageContent content, String extra, YYIMCallBack yyimCallBack) {
        if (content == null || TextUtils.isEmpty(chatGroupId) || TextUtils.isEmpty(extra))
            return;
        setYyimCallBack(yyimCallBack);
        setMessage(YYMessage.buildSendMessage(chatGroupId, content, extra));
        getMessage().setUuid(YYIMSessionManager.getInstance().getFullUserId() + "_" + IDMaker.makeId());
    }

    @Override
    protected void processSendMessage() {
        YYIMChatDBUtil.addMessageToDB(getMessage());
        sendMessage();
    }

    @Override
    protected void processResendMessage() {
        YYIMChatDBUtil.updateMessageState(getMessage().getPid(), 0);
        sendMessage();
    }
}
