/*
 * Lets chat items append messages, scroll the chat to the bottom, and reach the PluginHost.
 */
package com.galnovex.ai.xiaoyoulibrary.adapter;

import com.galnovex.ai.xiaoyoulibrary.plugin.PluginHost;
import com.galnovex.sns.im.entity.YYMessage;

public interface ChatMessageSink {
    void addMessage(YYMessage message);

    void scrollToBottom();

    PluginHost getConversation();
}
