package com.galnovex.sns.im.core.manager.message.sender.media;

import com.galnovex.sns.im.core.manager.message.sender.MediaMessageSender;

/**
 * 位置消息的发送: 先上传文件, 再发送消息.
 */
public class LocationMessageSender extends MediaMessageSender {
}
