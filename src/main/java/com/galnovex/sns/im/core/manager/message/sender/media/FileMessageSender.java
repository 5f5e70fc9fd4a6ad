/*
 * Sends file messages and reuses an earlier upload: if the content already has an attachment id
 * the packet goes out at once; otherwise the file is uploaded and the JSON result supplies the
 * stored path and file id. A result with a non-zero error code or no data marks the upload failed
 * and reports it. Text that cannot be parsed falls back to the parent's handling, which stores the
 * raw result as the attachment id.
 */
package com.galnovex.sns.im.core.manager.message.sender.media;

import android.content.ContentValues;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatDBUtil;
import com.galnovex.sns.im.core.manager.message.MessageUploadManage;
import com.galnovex.sns.im.core.manager.message.sender.MediaMessageSender;
import com.galnovex.sns.im.entity.YYFile;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYMessageContent;
import com.galnovex.sns.im.entity.file.UploadResultEntity;

public class FileMessageSender extends MediaMessageSender {

    @Override
    protected void processSendMessage() {
        YYIMChatDBUtil.addMessageToDB(getMessage());
        uploadAndSendMessage();
    }

    @Override
    protected void processResendMessage() {
        YYIMChatDBUtil.updateMessageState(getMessage().getPid(), 0);
        uploadAndSendMessage();
    }

    @Override
    protected void uploadAndSendMessage() {
        // This covers a resend after an earlier successful upload and content that arrives with an
        // attachment id already set; check() accepts a file message on that id alone.
        if(!TextUtils.isEmpty(getMessage().getChatContent().getAttachId())){
            sendMessage();
        } else {
            MessageUploadManage.getInstance().upload(getMessage(), new YYIMCallBack<String>() {
                @Override
                public void onSuccess(String data) {
                    updateMediaMessagePath(data);
                    // After a rejected upload the attachment id is still empty, so nothing is
                    // sent; updateMediaMessagePath has already reported the failure.
                    if (!TextUtils.isEmpty(getMessage().getChatContent().getAttachId()))
                        sendMessage();
                }

                @Override
                public void onProgress(int progress, String msg) {

                }

                @Override
                public void onError(int errorCode, String message) {
                    updateMediaMessageFailed();
                    if (getYyimCallBack() != null)
                        getYyimCallBack().onError(errorCode, message);
                }
            });
        }
    }

    @Override
    protected void updateMediaMessagePath(String data) {
        try {
            // Expects the upload result as JSON. A non-zero error code or missing data marks the
            // message as failed and reports the error.
            UploadResultEntity uploadResultEntity = JSON.parseObject(data, UploadResultEntity.class);
            if (uploadResultEntity.getData() == null || uploadResultEntity.getError_code() != 0) {
                updateMediaMessageFailed();
                if (getYyimCallBack() != null)
                    getYyimCallBack().onError(uploadResultEntity.getError_code(), "upload failed");
                return;
            }
            String path = uploadResultEntity.getData().getPath();
            String fid = uploadResultEntity.getData().getFid();
            // The returned path becomes the attachment id that controls sending, and the fid is
            // kept next to it in the content.
            getMessage().getChatContent().setAttachId(path);
            getMessage().getChatContent().setFid(fid);
            getMessage().getChatContent().setFrom(0);
            String fileMessageContent = YYMessageContent.parseContent(getMessage().getChatContent());
            getMessage().setMessage(fileMessageContent);
            getMessage().setRes_status(1);
            ContentValues contentValues = new ContentValues();
            contentValues.put("res_status", 1);
            contentValues.put("message", fileMessageContent);
            YYIMChatDBUtil.updateMessage(getMessage().getPid(), contentValues);
            if(getMessage().getType() == YYMessage.CONTENT_FILE){
                YYIMChatDBUtil.insertFile(new YYFile(getMessage()));
            }
        } catch (Exception e){
            // Any exception above, such as one from text that is not JSON, passes the raw data to
            // the parent, which stores it as the attachment id and sets res_status to 1.
            super.updateMediaMessagePath(data);
        }
    }
}
