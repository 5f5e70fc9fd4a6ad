/*
 * Binds a micro-video message to a recycled row and handles inline playback and downloading. Each
 * bind records which message the holder shows, stops any earlier playback, loads the thumbnail and
 * chooses between the play and failed icons. Tapping the cover either downloads a missing file on
 * a background thread or flips the message's playing flag. Turning the flag on starts muted,
 * looping inline playback; turning it off opens the video pager. Download callbacks are posted to
 * the progress view and check that the holder still shows the same message.
 */
package com.galnovex.sns.im.adapter.chat.microvideo;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarType;
import com.galnovex.sns.im.activity.VideoPagerActivity;
import com.galnovex.sns.im.adapter.chat.BaseMessageRow;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.entity.ImageLoadEntity;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.http.Request;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.common.FileUtils;
import com.galnovex.sns.im.util.message.MessageResDownloadTask;
import com.galnovex.sns.im.util.message.ResHttpCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * Description：	微视频cell基类<br>
 */

public abstract class MicroVideoRow extends BaseMessageRow {

    /**
     * One loader per row object, used for the cover thumbnail on every bind.
     */
    private AvatarManager avatarManager;

    public MicroVideoRow(Context context, ChatAdapterOpertionListener operationImp) {
        super(context,operationImp);
        this.avatarManager = new AvatarBuild(context).build();
    }

    @Override
    public View bindView(View convertView, final YYMessage yyMessage) {
        Object holder = convertView.getTag();
        if (holder instanceof MicroVideoRowViewHolder) {
            final MicroVideoRowViewHolder holderReal = (MicroVideoRowViewHolder) holder;
            setCanShare(true, holderReal);
            // The pid is recorded first so that download callbacks started for an earlier message
            // on this recycled holder can see that the holder has moved on.
            boundPids.put(holderReal, yyMessage.getPid());

            // A recycled holder may still be playing an earlier message, so that playback is
            // stopped and released before the new message is shown.
            if(holderReal.videoPlayerView.isPlaying()){
                holderReal.videoPlayerView.stop();
                holderReal.videoPlayerView.release();
            }
            holderReal.videoPlayerView.setVisibility(View.INVISIBLE);
            avatarManager.loadAvatarOnRoute(
                    new ImageLoadEntity(yyMessage.getRes_thumb_local()), AvatarType.image,
                    holderReal.videoCover);
            // Progress resets to zero here because onProgress only ever raises it.
            holderReal.circlePercentView.setProgress(0);
            // Without a local file, a res_status of 0 shows the play icon, and a null or any other
            // status shows the failed icon. With the file present, the play icon shows. The
            // progress circle is hidden in every one of these cases.
            if(!FileUtils.isFileExist(yyMessage.getRes_local()))
            {
                if(yyMessage.getRes_status() != null && yyMessage.getRes_status() == 0) {
                    holderReal.playIcon.setVisibility(View.VISIBLE);
                    holderReal.circlePercentView.setVisibility(View.GONE);
                    holderReal.playFailedIcon.setVisibility(View.GONE);
                }
                else{
                    holderReal.playIcon.setVisibility(View.GONE);
                    holderReal.circlePercentView.setVisibility(View.GONE);
                    holderReal.playFailedIcon.setVisibility(View.VISIBLE);
                }
            }else
            {
                holderReal.playIcon.setVisibility(View.VISIBLE);
                holderReal.circlePercentView.setVisibility(View.GONE);
                holderReal.playFailedIcon.setVisibility(View.GONE);
            }

            // A message flagged as playing starts again inline when its row is bound again. A
            // missing entry counts as not playing.
            if(players.get(yyMessage.getPid())!=null&&players.get(yyMessage.getPid())) {
                holderReal.videoPlayerView.setVisibility(View.VISIBLE);
                startVideo(holderReal,yyMessage.getRes_local());
            }

            holderReal.videoCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onInterceptChildTouchEvent(yyMessage, true))
                    {
                        // A missing file switches the row to the progress circle and starts a
                        // download; the playing flag is not changed on this path.
                        if(!FileUtils.isFileExist(yyMessage.getRes_local())) {
                            holderReal.playFailedIcon.setVisibility(View.GONE);
                            holderReal.circlePercentView.setVisibility(View.VISIBLE);
                            holderReal.playIcon.setVisibility(View.GONE);
                            download(yyMessage,holderReal);
                        }
                        else{
                            // A tap on a message flagged as playing clears the flag and calls
                            // stopVideo, which also opens the pager.
                            if(players.get(yyMessage.getPid())!=null&&players.get(yyMessage.getPid()))
                            {
                                players.put(yyMessage.getPid(), false);
                                stopVideo(holderReal,yyMessage);
                            }
                            else {
                                players.put(yyMessage.getPid(), true);
                                // If inline start fails, the flag goes back to false so a later
                                // bind does not try to play it.
                                if(!startVideo(holderReal, yyMessage.getRes_local()))
                                {
                                    players.put(yyMessage.getPid(), false);
                                }
                            }
                        }
                    }
                }
            });

            holderReal.videoCover.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long tap shows the operations dialog only when the interceptor allows it.
                    // Whether the touch is consumed comes from isBlockTouchEvent.
                    if(onInterceptChildTouchEvent(yyMessage, false)) {
                        showOpMessageDialog(yyMessage);
                    }
                    return isBlockTouchEvent(yyMessage);
                }
            });
        }
        return convertView;
    }

    // 记录各消息的播放状态
    private Map<String, Boolean> players = new HashMap<>();

    // 记录各holder当前绑定的消息
    private Map<MicroVideoRowViewHolder, String> boundPids = new HashMap<>();

    /**
     * True only when the holder's most recently bound pid equals the message's pid. A holder that
     * was never bound gives false.
     */
    private boolean isBound(MicroVideoRowViewHolder holder, YYMessage message){
        String pid = boundPids.get(holder);
        return pid != null && pid.equals(message.getPid());
    }

    public static final String TAG = MicroVideoRow.class.getSimpleName();

    /**
     * Sets the data source, mutes the player, enables looping, prepares and starts, in that order.
     * Any exception hides the player, is logged and returns false, so callers can reset the
     * playing flag.
     */
    private boolean startVideo(final MicroVideoRowViewHolder holder, final String res){
        boolean started = true;
        try {
            holder.videoPlayerView.setVisibility(View.VISIBLE);
            holder.videoPlayerView.setDataSource(res);
            holder.videoPlayerView.setVolume(0, 0);
            holder.videoPlayerView.setLooping(true);
            holder.videoPlayerView.prepare();
            holder.videoPlayerView.start();
        }catch (Exception e){
            holder.videoPlayerView.setVisibility(View.GONE);
            YYIMLogger.d(TAG, e.getLocalizedMessage());
            started = false;
        }
        return started;
    }

    /**
     * Stops and releases the player only if it is playing, then hides it. The chat id is the
     * recipient for a sent message and the sender otherwise. The pager receives the messages
     * fetched for that chat with type 10, this message's id and the player view. The context is
     * cast to Activity, so the row needs an activity context.
     */
    private void stopVideo(final MicroVideoRowViewHolder holder, final YYMessage message){
        if(holder.videoPlayerView.isPlaying()){
            holder.videoPlayerView.stop();
            holder.videoPlayerView.release();
        }
        holder.videoPlayerView.setVisibility(View.GONE);

        String chatId = message.getDirection() == YYMessage.DIRECTION_SEND ? message.getToId() : message.getFromId();
        VideoPagerActivity.start((Activity) getContext(),
                YYIMChatManager.getInstance().getMessageByType(chatId, 10),
                message.get_id(),
                holder.videoPlayerView);
    }

    /**
     * The download runs on a new thread. Each callback posts its work to the progress view so the
     * UI changes run on the UI thread.
     */
    private void download(final YYMessage yyMessage, final MicroVideoRowViewHolder videoRowViewHolder){
        new Thread(){
            @Override
            public void run() {
                MessageResDownloadTask.getInstance().doDownLoad(yyMessage, MessageResDownloadTask.DownloadMark.DOWNLOAD_VIDEO.ordinal(),new ResHttpCallBack.ResDownloadCallBack(){
                    @Override
                    public void onProgress(final int bytesWritten,final int totalBytes){
                        videoRowViewHolder.circlePercentView.post(new Runnable() {
                            @Override
                            public void run() {
                                // The percentage uses totalBytes, or the message's fileSize when
                                // none is reported, computed in long, e.g. 512 of 2048 bytes gives 25.
                                long total = totalBytes > 0 ? totalBytes : yyMessage.getChatContent().getFileSize();
                                if(total <= 0){
                                    return;
                                }
                                int percent = (int)(bytesWritten*100L/total);
                                // Progress only moves forward, so a smaller or repeated value is
                                // ignored.
                                if(percent > videoRowViewHolder.circlePercentView.getProgress()){
                                    videoRowViewHolder.circlePercentView.setProgress(percent);

                                }
                            }
                        });
                    }

                    @Override
                    public void onSuccess(String filePath){
                        videoRowViewHolder.circlePercentView.post(new Runnable() {
                            @Override
                            public void run() {
                                // After a successful download, the video is marked playing and
                                // starts immediately if the row still shows this message.
                                players.put(yyMessage.getPid(), true);
                                // The flag is set before the bound check, so a message whose row
                                // was recycled still plays the next time it is bound.
                                if(!isBound(videoRowViewHolder, yyMessage)){
                                    return;
                                }
                                videoRowViewHolder.videoPlayerView.setVisibility(View.VISIBLE);
                                startVideo(videoRowViewHolder, yyMessage.getRes_local());
                                videoRowViewHolder.circlePercentView.setVisibility(View.GONE);
                            }
                        });
                    }

                    @Override
                    public void onFailure(Request request, Throwable e){
                        videoRowViewHolder.circlePercentView.post(new Runnable() {
                            @Override
                            public void run() {
                                // A failure is shown only on a holder still bound to this message.
                                // The playing flag is left as it was, and because the file is
                                // still missing, a later tap starts the download again.
                                if(isBound(videoRowViewHolder, yyMessage)){
                                    videoRowViewHolder.circlePercentView.setVisibility(View.GONE);
                                    videoRowViewHolder.playFailedIcon.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                });
            }
        }.start();
    }

}
