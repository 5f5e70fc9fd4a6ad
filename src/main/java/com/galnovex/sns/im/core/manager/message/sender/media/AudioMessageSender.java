package com.galnovex.sns.im.core.manager.message.sender.media;

import android.media.MediaPlayer;

import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.manager.message.sender.MediaMessageSender;
import com.galnovex.sns.im.entity.YYMessageContent;

/**
 * 语音消息的发送: 先上传文件, 再发送消息. The message carries the recording's length in seconds;
 * one under a second is not sent (error 1002).
 */
public class AudioMessageSender extends MediaMessageSender {

    @Override
    public void send(String chatGroupId, YYMessageContent content, String extra, YYIMCallBack yyimCallBack) {
        long seconds = 0;
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(content.getLocalFilePath());
            player.prepare();
            seconds = player.getDuration() / 1000;
        } catch (Exception e) {
            // not a playable recording
        } finally {
            player.release();
        }
        if (seconds < 1) {
            if (yyimCallBack != null) {
                yyimCallBack.onError(1002, "audio too short");
            }
            return;
        }
        content.setDuration(seconds);
        super.send(chatGroupId, content, extra, yyimCallBack);
    }
}
