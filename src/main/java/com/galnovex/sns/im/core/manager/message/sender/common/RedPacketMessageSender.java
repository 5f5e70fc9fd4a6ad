package com.galnovex.sns.im.core.manager.message.sender.common;

import com.galnovex.sns.im.core.manager.message.sender.CommMessageSender;

/**
 * 红包消息的发送.
 */
public class RedPacketMessageSender extends CommMessageSender {
}
