package com.galnovex.sns.im.core.manager.message.sender.common;

import com.galnovex.sns.im.core.manager.message.sender.CommMessageSender;

/**
 * 音视频通话消息的发送.
 */
public class VoipMessageSender extends CommMessageSender {
}
