package com.galnovex.sns.im.core.manager.message.sender.media;

import com.galnovex.sns.im.core.manager.message.sender.MediaMessageSender;

/**
 * 图片消息的发送: 先上传文件, 再发送消息.
 */
public class ImageMessageSender extends MediaMessageSender {
}
