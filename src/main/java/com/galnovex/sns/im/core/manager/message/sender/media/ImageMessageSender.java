package com.galnovex.sns.im.core.manager.message.sender.media;

import android.content.ContentValues;
import android.text.TextUtils;

import com.galnovex.sns.im.core.YYIMChatDBUtil;
import com.galnovex.sns.im.core.manager.message.sender.MediaMessageSender;

/**
 * 图片消息的发送: 先上传文件, 再发送消息. A picture that already has an attach id (a forward) is
 * sent as it is, with no local file and no second upload, as FileMessageSender sends a file.
 */
public class ImageMessageSender extends MediaMessageSender {

    @Override
    protected boolean check() {
        return super.check() || getMessage() != null && !TextUtils.isEmpty(getMessage().getChatContent().getAttachId());
    }

    @Override
    protected void uploadAndSendMessage() {
        if (TextUtils.isEmpty(getMessage().getChatContent().getAttachId())) {
            super.uploadAndSendMessage();
        } else {
            // On the server, not on this phone, as a received video before it is opened: res_status 0,
            // not buildMessage's 3 (a video's failed mark)
            getMessage().setRes_status(0);
            ContentValues contentValues = new ContentValues();
            contentValues.put("res_status", 0);
            YYIMChatDBUtil.updateMessage(getMessage().getPid(), contentValues);
            sendMessage();
        }
    }
}
