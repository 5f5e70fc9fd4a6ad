/*
 * Binds a video message to a recycled chat row: file size, duration, a thumbnail from the local
 * thumb path, and one of three states (play icon, progress circle or failed icon). A tap on the
 * cover either opens the local file in another app or starts a background download; a long press
 * opens the message options dialog. Download ids are kept in the chat presenter, so every row
 * sharing that presenter sees them. When a download succeeds, the video plays only if its id is
 * still tracked and a view tagged with the holder is still in the activity window. Download
 * callbacks post their view changes to the progress circle.
 */
package com.galnovex.sns.im.adapter.chat.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarType;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.BaseMessageRow;
import com.galnovex.sns.im.contract.ChatContract;
import com.galnovex.sns.im.entity.ImageLoadEntity;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.http.Request;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;
import com.galnovex.sns.im.util.IMHelper;
import com.galnovex.sns.im.util.TimeUtil;
import com.galnovex.sns.im.util.common.FileUtils;
import com.galnovex.sns.im.util.common.ToastUtil;
import com.galnovex.sns.im.util.message.MessageResDownloadTask;
import com.galnovex.sns.im.util.message.ResHttpCallBack;

public abstract class VideoRow extends BaseMessageRow {
    public static final String TAG = VideoRow.class.getSimpleName();

    /**
     * Built once per row object from the constructor's context; used only to load the cover
     * thumbnail.
     */
    private AvatarManager avatarManager;
    /**
     * Taken from the listener once, at construction. If the listener is null this stays null:
     * every tracking helper below then does nothing, and containsDownloadVideo is false, so a
     * finished download never plays on its own.
     */
    private ChatContract.IPresenter mChatPresenter;

    public VideoRow(Context context, ChatAdapterOpertionListener chatAdapterOpertionListener) {
        super(context, chatAdapterOpertionListener);
        this.avatarManager = new AvatarBuild(context).build();
        // Reads the listener field set by the super constructor, so it must run after super().
        initChatPresenter();
    }

    @Override
    public View bindView(View rootView, final YYMessage yyMessage) {
        // A view whose tag is not a VideoRowViewHolder is returned unchanged, with no listeners
        // attached.
        Object tag = rootView.getTag();
        if (tag instanceof VideoRowViewHolder) {
            final VideoRowViewHolder videoRowViewHolder = (VideoRowViewHolder) tag;
            setCanShare(true, videoRowViewHolder);

            videoRowViewHolder.videoSize.setText(FileUtils.bytes2kb(yyMessage.getChatContent().getFileSize()));
            // The stored duration is multiplied by 1000L in long arithmetic before formatting; for
            // example 75 becomes 75000.
            videoRowViewHolder.videoDurition.setText(String.valueOf(TimeUtil.getMinAndSec(yyMessage.getChatContent().getDuration() * 1000L)));

            avatarManager.loadAvatarOnRoute(new ImageLoadEntity(yyMessage.getRes_thumb_local()),AvatarType.image, videoRowViewHolder.videoCover);
            // The holder may be recycled from another message, and onProgress only moves the
            // circle forward. Without this reset, a leftover value such as 80 would hide every
            // update below 80.
            videoRowViewHolder.circlePercentView.setProgress(0);
            // Three cases: local file present gives the play icon; file missing with res_status 0
            // also gives the play icon, and a tap downloads it; file missing with res_status null
            // or any other value gives the failed icon.
            if (!FileUtils.isFileExist(yyMessage.getRes_local())) {//视频文件不存在
                if (yyMessage.getRes_status() != null && yyMessage.getRes_status().intValue() == 0) {
                    videoRowViewHolder.playIcon.setVisibility(View.VISIBLE);
                    videoRowViewHolder.circlePercentView.setVisibility(View.GONE);
                    videoRowViewHolder.playFailedIcon.setVisibility(View.GONE);
                } else {
                    videoRowViewHolder.playIcon.setVisibility(View.GONE);
                    videoRowViewHolder.circlePercentView.setVisibility(View.GONE);
                    videoRowViewHolder.playFailedIcon.setVisibility(View.VISIBLE);
                }
            } else {//已存在
                videoRowViewHolder.playIcon.setVisibility(View.VISIBLE);
                videoRowViewHolder.circlePercentView.setVisibility(View.GONE);
                videoRowViewHolder.playFailedIcon.setVisibility(View.GONE);
            }
            // Listeners are set again on every bind so that they capture this message and holder,
            // not the ones a recycled view was last bound to.
            videoRowViewHolder.videoCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onInterceptChildTouchEvent(yyMessage, true)) {
                        // File existence is checked again at tap time, because the file may have
                        // been downloaded since the row was bound.
                        if (!FileUtils.isFileExist(yyMessage.getRes_local())) {
                            videoRowViewHolder.playFailedIcon.setVisibility(View.GONE);
                            videoRowViewHolder.circlePercentView.setVisibility(View.VISIBLE);
                            videoRowViewHolder.playIcon.setVisibility(View.GONE);
                            // The row switches to the progress circle before the download starts,
                            // so the first progress update lands on a visible view.
                            download(yyMessage, videoRowViewHolder);
                        } else {
                            playVideo(yyMessage.getRes_local());
                        }
                    }
                }
            });

            videoRowViewHolder.videoCover.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (onInterceptChildTouchEvent(yyMessage, false)) {
                        showOpMessageDialog(yyMessage);
                    }
                    // Whether the long press is consumed depends only on isBlockTouchEvent, even
                    // when the dialog was not shown.
                    return isBlockTouchEvent(yyMessage);
                }
            });

        }

        return rootView;
    }

    private void download(final YYMessage yyMessage, final VideoRowViewHolder videoRowViewHolder) {
        // The id is registered before the thread starts, so that onSuccess can later find it with
        // containsDownloadVideo.
        addDownloadVideo(yyMessage.get_id());
        Thread thread = new Thread() {
            @Override
            public void run() {
                // The download runs on a new plain thread for each tap that needs it, with the
                // video mark passed as an ordinal.
                MessageResDownloadTask.getInstance().doDownLoad(yyMessage, MessageResDownloadTask.DownloadMark.DOWNLOAD_VIDEO.ordinal(), new ResHttpCallBack.ResDownloadCallBack() {
                    @Override
                    public void onProgress(final int bytesWritten, final int totalLength) {
                        videoRowViewHolder.circlePercentView.post(new Runnable() {
                            @Override
                            public void run() {
                                // Percent of the reported total length (or getFileSize when none is
                                // reported) computed in long, e.g. 512000 of 2048000 bytes gives 25.
                                // Values below the current progress are ignored, so the circle
                                // never moves back.
                                long total = totalLength > 0 ? totalLength : yyMessage.getChatContent().getFileSize();
                                if (total <= 0) {
                                    return;
                                }
                                int progress = (int) (bytesWritten * 100L / total);
                                if (progress > videoRowViewHolder.circlePercentView.getProgress()) {
                                    videoRowViewHolder.circlePercentView.setProgress(progress);
                                }
                            }
                        });

                    }

                    @Override
                    public void onSuccess(String resLocal) {
                        videoRowViewHolder.circlePercentView.post(new Runnable() {
                            @Override
                            public void run() {
                                videoRowViewHolder.circlePercentView.setVisibility(View.GONE);
                            }
                        });
                        if (containsDownloadVideo(yyMessage.get_id())) {
                            if (getContext() instanceof Activity) {
                                View view2 = ((Activity) getContext()).getWindow().getDecorView().findViewWithTag(videoRowViewHolder);
                                if (view2 != null) {
                                    clearDownloadVideos();
                                    playVideo(resLocal);
                                }else {
                                    removeDownloadVideo(yyMessage.get_id());
                                }
                            } else {
                                removeDownloadVideo(yyMessage.get_id());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Request request, Throwable throwable) {
                        // The id is dropped and the row shows the failed icon.
                        removeDownloadVideo(yyMessage.get_id());
                        videoRowViewHolder.circlePercentView.post(new Runnable() {
                            @Override
                            public void run() {
                                videoRowViewHolder.circlePercentView.setVisibility(View.GONE);
                                videoRowViewHolder.playIcon.setVisibility(View.GONE);
                                videoRowViewHolder.playFailedIcon.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });
            }
        };
        thread.start();
    }

    /**
     * A null intent does nothing. If startActivity throws, for example because no installed app
     * handles the intent, a short toast is shown instead.
     */
    private void playVideo(String path) {
        Intent videoFileIntent = IMHelper.getVideoFileIntent(path);
        if (videoFileIntent != null) {
            try {
                getContext().startActivity(videoFileIntent);
            } catch (Exception e) {
                ToastUtil.showShort(getContext(), getContext().getString(R.string.im_no_third_app_to_beopen));
            }
        }
    }

    private void initChatPresenter() {
        if (chatAdapterOpertionListener != null){
            mChatPresenter = chatAdapterOpertionListener.getChatPresenter();
        }
    }

    /**
     * Each tracking helper below does nothing when the presenter is null, so callers need no null
     * checks.
     */
    private void addDownloadVideo(Integer messageId){
        if (mChatPresenter != null){
            mChatPresenter.addDownloadVideo(messageId);
        }
    }

    private boolean containsDownloadVideo(Integer messageId){
        return mChatPresenter != null && mChatPresenter.containsDownloadVideo(messageId);
    }

    private void clearDownloadVideos(){
        if (mChatPresenter != null){
            mChatPresenter.clearDownloadVideos();
        }
    }

    private void removeDownloadVideo(Integer messageId){
        if (mChatPresenter != null){
            mChatPresenter.removeDownloadVideo(messageId);
        }
    }
}
