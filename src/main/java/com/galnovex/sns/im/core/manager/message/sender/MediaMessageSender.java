/*
 * Sends messages whose content carries a local file: buildMessage copies the file into chat
 * storage and fills in its name, size and extension, the processing step stores the message or
 * resets its state, then the file is uploaded and, once the upload returns an attachment id, the
 * base class sends the packet. The res_status column goes from 3 at build to 1 after the upload or
 * 2 when it fails. An upload failure also goes to the stored callback, and subclasses can override
 * both the upload step and the path update.
 */
package com.galnovex.sns.im.core.manager.message.sender;

import android.content.ContentValues;
import android.text.TextUtils;

import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatDBUtil;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.core.manager.message.MessageUploadManage;
import com.galnovex.sns.im.entity.YYFile;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYMessageContent;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.uap.sns.protocol.util.IDMaker;

import java.io.File;

public abstract class MediaMessageSender extends MessageSender {

    @Override
    protected void buildMessage(String chatGroupId, YYMessageContent content, String extra, YYIMCallBack yyimCallBack) {
        // On missing input the message field is left as it was, so in send() a fresh sender's null
        // message fails check() and the caller gets error -1.
        if (content == null || TextUtils.isEmpty(chatGroupId) || TextUtils.isEmpty(extra))
            return;
        setYyimCallBack(yyimCallBack);
        if(!TextUtils.isEmpty(content.getLocalFilePath())) {
            // Every later step reads the copied path, not the path the caller gave.
            content.setLocalFilePath(JUMPHelper.copyChatFile(chatGroupId,content.getType(),content.getLocalFilePath()));
            File file = new File(content.getLocalFilePath());
            content.setFileName(file.getName());
            content.setFileSize(file.length());
            // Takes the text after the last dot; with no dot lastIndexOf gives -1, so "report.pdf"
            // yields "pdf" but "README" yields the whole name.
            content.setFileExtension(file.getName().substring(file.getName().lastIndexOf(".") + 1));
        }
        setMessage(YYMessage.buildSendMessage(chatGroupId, content, extra));
        getMessage().setRes_status(3);
        // The uuid is the full user id, an underscore and a freshly generated id.
        getMessage().setUuid(YYIMSessionManager.getInstance().getFullUserId()+"_"+IDMaker.makeId());
    }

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

    protected void uploadAndSendMessage() {
        MessageUploadManage.getInstance().upload(getMessage(), new YYIMCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                // The packet goes out only after the stored content holds the attachment id.
                updateMediaMessagePath(data);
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

    protected void updateMediaMessagePath(String data) {
        getMessage().getChatContent().setAttachId(data);
        String fileMessageContent = YYMessageContent.parseContent(getMessage().getChatContent());
        getMessage().setMessage(fileMessageContent);
        getMessage().setRes_status(1);
        ContentValues contentValues = new ContentValues();
        contentValues.put("res_status", 1);
        contentValues.put("message", fileMessageContent);
        YYIMChatDBUtil.updateMessage(getMessage().getPid(), contentValues);
        // Only file-type messages also get a row in the file table.
        if(getMessage().getType() == YYMessage.CONTENT_FILE){
            YYIMChatDBUtil.insertFile(new YYFile(getMessage()));
        }
    }

    protected void updateMediaMessageFailed() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("res_status", 2);
        contentValues.put("status", 1);
        YYIMChatDBUtil.updateMessage(getMessage().getPid(), contentValues);
    }

}
