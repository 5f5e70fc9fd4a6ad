package com.galnovex.sns.im.core.manager.message.sender.media;

import android.text.TextUtils;

import com.galnovex.sns.im.core.manager.message.sender.MediaMessageSender;

/**
 * 位置消息的发送: 先上传文件, 再发送消息. A place without a map image is sent at once.
 */
public class LocationMessageSender extends MediaMessageSender {

    @Override
    protected void uploadAndSendMessage() {
        if (TextUtils.isEmpty(getMessage().getRes_local())) {
            sendMessage();
        } else {
            super.uploadAndSendMessage();
        }
    }
}
