package com.galnovex.ai.xiaoyoulibrary.adapter;

import com.galnovex.ai.xiaoyoulibrary.conversation.Conversation;
import com.galnovex.sns.im.entity.YYMessage;

/**
 * Receiver for chat messages; ChatMessageAdapter implements it.
 */
public interface ChatMessageSink {
    void addMessage(YYMessage message);

    void scrollToBottom();

    Conversation getConversation();
}
