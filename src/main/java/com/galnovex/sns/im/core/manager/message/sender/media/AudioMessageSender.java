package com.galnovex.sns.im.core.manager.message.sender.media;

import com.galnovex.sns.im.core.manager.message.sender.MediaMessageSender;

/**
 * 语音消息的发送: 先上传文件, 再发送消息.
 */
public class AudioMessageSender extends MediaMessageSender {
}
