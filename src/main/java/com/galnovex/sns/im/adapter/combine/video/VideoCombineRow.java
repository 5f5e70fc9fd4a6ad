/*
 * Shows a video entry inside a combined-message list and downloads its file on demand. getView
 * inflates the video layout once and tags it with a VideoCombineHolder; bindView then fills in the
 * size, duration and cover from the message and sets the click handler. A tap plays the local file
 * through another app when the file exists; otherwise it starts download, which runs on a new
 * thread and reports back through callbacks that post view changes onto the progress circle. The
 * holder's views are shared between the click handler and those callbacks.
 */
package com.galnovex.sns.im.adapter.combine.video;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarType;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.CombineMessageActivity;
import com.galnovex.sns.im.adapter.combine.BaseCombineRow;
import com.galnovex.sns.im.adapter.combine.CombineMessageEnum;
import com.galnovex.sns.im.entity.ImageLoadEntity;
import com.galnovex.sns.im.entity.message.YYCombineMessage;
import com.galnovex.sns.im.http.Request;
import com.galnovex.sns.im.util.IMHelper;
import com.galnovex.sns.im.util.TimeUtil;
import com.galnovex.sns.im.util.common.FileUtils;
import com.galnovex.sns.im.util.common.ToastUtil;
import com.galnovex.sns.im.util.message.MessageResDownloadTask;
import com.galnovex.sns.im.util.message.ResHttpCallBack;

/**
 * 视频消息对象
 * 
 */
public class VideoCombineRow extends BaseCombineRow {

    /**
     * Built once per row object with the avatar_width dimension as its radius, and reused to load
     * every cover this row binds.
     */
    private final AvatarManager avatarManager;

    public VideoCombineRow(Context context) {
        super(context);
        AvatarBuild avatarBuild = new AvatarBuild(context);
        avatarBuild.setAvatarRadius((int) context
                .getResources().getDimension(R.dimen.avatar_width));
        avatarManager = avatarBuild.build();
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.combine_video_item, parent, false);
            VideoCombineHolder videoRowViewHolder = new VideoCombineHolder(convertView);
            convertView.setTag(videoRowViewHolder);
        }
        return convertView;
    }

    @Override
    public View bindView(View convertView, final YYCombineMessage yyMessage) {
        // Views not tagged with a VideoCombineHolder, and messages without content, are returned
        // untouched.
        Object tag = convertView.getTag();
        if (tag instanceof VideoCombineHolder) {
            final VideoCombineHolder viewHolder = (VideoCombineHolder) tag;
            if (yyMessage.getMessageContent() == null) {
                return convertView;
            }
            viewHolder.videoSize.setText(FileUtils.bytes2kb(yyMessage.getMessageContent().getFileSize()));
            // The duration is multiplied by 1000L, so the arithmetic is done in long and a large
            // int value cannot overflow before formatting.
            viewHolder.videoDurition.setText(String.valueOf(TimeUtil.getMinAndSec(yyMessage.getMessageContent()
                    .getDuration() * 1000L)));
            // 加载图片
            avatarManager.loadAvatarOnRoute(new ImageLoadEntity(yyMessage.getThumPath()), AvatarType.image,
                    viewHolder.videoCover);
            // Views are recycled, so the progress and icon visibility are reset on every bind to
            // clear what a previous message left behind.
            viewHolder.circlePercentView.setProgress(0);
            boolean resPathExist = FileUtils.isFileExist(yyMessage.getResPath());
            if (!resPathExist) {
                // 不存在，需要点击下载
                viewHolder.playIcon.setVisibility(View.VISIBLE);
                viewHolder.circlePercentView.setVisibility(View.GONE);
                viewHolder.playFailedIcon.setVisibility(View.GONE);
            } else {
                viewHolder.playIcon.setVisibility(View.VISIBLE);
                viewHolder.circlePercentView.setVisibility(View.GONE);
                viewHolder.playFailedIcon.setVisibility(View.GONE);
            }
            viewHolder.videoCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Existence is checked again at tap time because the file may have been
                    // downloaded since the row was bound.
                    boolean resPathExist = FileUtils.isFileExist(yyMessage.getResPath());
                    if (!resPathExist) {
                        // 不存在，需要点击下载
                        viewHolder.playFailedIcon.setVisibility(View.GONE);
                        // Switches from the play icon to the progress circle before the download
                        // begins, so its progress callbacks update a visible circle.
                        viewHolder.circlePercentView.setVisibility(View.VISIBLE);
                        viewHolder.playIcon.setVisibility(View.GONE);
                        download(yyMessage, viewHolder);
                        return;
                    }
                    Intent videoFileIntent = IMHelper.getVideoFileIntent(yyMessage.getResPath());
                    // A null intent means no playback is attempted; if no activity can handle the
                    // intent, startActivity throws and a short toast is shown instead.
                    if ( videoFileIntent != null) {
                        try {
                            getContext().startActivity(videoFileIntent);
                        } catch (Exception e) {
                            ToastUtil.showShort(getContext(),
                                    getContext().getString(R.string.im_no_third_app_to_beopen));
                        }
                    }
                }
            });
        }
        return convertView;
    }

    @Override
    public int getRowType() {
        // The row type is the enum constant's ordinal, so reordering CombineMessageEnum changes
        // this value.
        return CombineMessageEnum.VIDEO.ordinal();
    }

    /**
     * Runs the download off the UI thread; the row's context must be a CombineMessageActivity,
     * because the chat group id is read through a cast inside the thread.
     */
    private void download(final YYCombineMessage yyMessage, final VideoCombineHolder videoRowViewHolder) {
        new Thread() {
            public void run() {
                MessageResDownloadTask.getInstance().downLoad(
                        ((CombineMessageActivity) getContext()).getChatGroupId(), yyMessage,
                        MessageResDownloadTask.DownloadMark.DOWNLOAD_VIDEO.ordinal(), new ResHttpCallBack.ResDownloadCallBack() {

                            @Override
                            public void onSuccess(String filePath) {
                                // View.post runs each change on the UI thread, whichever thread
                                // the callback arrives on.
                                videoRowViewHolder.circlePercentView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // On success only the circle is hidden; the play icon
                                        // stays gone until the row is bound again.
                                        videoRowViewHolder.circlePercentView.setVisibility(View.GONE);
                                    }
                                });
                            }

                            @Override
                            public void onProgress(final int bytesWritten, final int totalSize) {
                                videoRowViewHolder.circlePercentView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The percent is computed in long against the supplied
                                        // total size, or the message's file size when that is not
                                        // positive: 512000 of 2048000 bytes gives 25.
                                        long total = totalSize > 0 ? totalSize : yyMessage
                                                .getMessageContent().getFileSize();
                                        if (total > 0) {
                                            videoRowViewHolder.circlePercentView.setProgress((int) (bytesWritten * 100L / total));
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailure(Request request, Throwable e) {
                                videoRowViewHolder.circlePercentView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // On failure the circle is hidden and the failed icon is
                                        // shown; a later tap finds no file and starts the download
                                        // again.
                                        videoRowViewHolder.circlePercentView.setVisibility(View.GONE);
                                        videoRowViewHolder.playFailedIcon.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        });
            };
        }.start();

    }
}
