/*
 * Sends short videos through the image sender's pipeline. First it grabs a frame of the video,
 * saves it as a JPEG thumbnail in the chat's cache folder and records that path on the message.
 */
package com.galnovex.sns.im.core.manager.message.sender.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.common.YMStorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

public class MicVideoSender extends ImageMessageSender {

    @Override
    protected void processSendMessage() {
        // Runs before the inherited processing, so the thumbnail path is already on the message
        // when that processing starts; a failed thumbnail is only logged, and sending continues.
        buildVideoThumbnail();
        super.processSendMessage();
    }

    private void buildVideoThumbnail(){
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(getMessage().getRes_local());
            // OPTION_PREVIOUS_SYNC takes the sync frame at or before 1 microsecond.
            Bitmap bit = media.getFrameAtTime(1L, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC); //获得视频第一帧的Bitmap对象
            File bitFile = new File(YMStorageUtil.getCachePath(8,getMessage().getChatGroupId()).getPath()+ File.separator+ UUID.randomUUID()+"_video_thumb.jpg");
            if(bitFile.exists()){
                bitFile.delete();
            }
            FileOutputStream out = new FileOutputStream(bitFile);
            boolean saved = false;
            try {
                bit.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
                saved = true;
            } finally {
                // If writing fails, the stream is closed and the partial file deleted, and the
                // exception skips setting the thumbnail path.
                if (!saved) {
                    try { out.close(); } catch (java.io.IOException ignored) { }
                    bitFile.delete();
                }
            }
            getMessage().setRes_thumb_local(bitFile.getPath());
        } catch (Exception e){
            YYIMLogger.d(TAG,e);
        } finally {
            try { media.release(); } catch (java.io.IOException e) { }
        }
    }
}
