package com.galnovex.sns.im.core.manager.message.sender.common;

import com.galnovex.sns.im.core.manager.message.sender.CommMessageSender;

/**
 * 自定义消息的发送.
 */
public class CustomMessageSender extends CommMessageSender {
}
