/*
 * Renders video favorites in the favorite list and plays or downloads their files. createView
 * inflates the row and stores a VideoViewHolder as the view's tag, and bindView reads that tag
 * back to fill size, duration and cover and to install a click listener. A click opens the local
 * file through an intent when the file exists; otherwise it starts downloadVideo, whose callbacks
 * post back to the row and rebind it on success. Binding and those callbacks share the
 * boundEntities map, so results meant for a row that now shows another favorite are dropped.
 */
package com.selrivo.youpu.fav.adapter.video;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrivo.youpu.R;
import com.selrivo.youpu.fav.FavoriteManager;
import com.selrivo.youpu.fav.adapter.BaseFavoriteRowAdapter;
import com.selrivo.youpu.fav.entity.YYFavoriteExtra;
import com.selrivo.youpu.fav.entity.YYFavoriteList;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarType;
import com.galnovex.sns.im.entity.ImageLoadEntity;
import com.galnovex.sns.im.entity.YYMessageContent;
import com.galnovex.sns.im.http.Request;
import com.galnovex.sns.im.util.IMHelper;
import com.galnovex.sns.im.util.TimeUtil;
import com.galnovex.sns.im.util.common.FileUtils;
import com.galnovex.sns.im.util.common.ToastUtil;
import com.galnovex.sns.im.util.message.MessageResDownloadTask;
import com.galnovex.sns.im.util.message.ResHttpCallBack;

import java.util.Map;
import java.util.WeakHashMap;

public class VideoAdapter extends BaseFavoriteRowAdapter {

    /**
     * Built once from the constructor's context and reused for every row's cover image.
     */
    private AvatarManager avatarManager;

    // The favorite each row holder currently shows, so download callbacks can skip recycled rows.
    private final Map<VideoViewHolder, YYFavoriteList.Favorite> boundEntities = new WeakHashMap<>();

    public VideoAdapter(Context context) {
        super(context);
        avatarManager = new AvatarBuild(context).build();
    }

    @Override
    public View createView(View convertView, ViewGroup parent) {
        // Inflate only when the list has no view to recycle; the tag set here is what bindView
        // expects, and a recycled view keeps its existing holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.favorite_video_item, parent, false);
            convertView.setTag(new VideoViewHolder(convertView));
        }
        return convertView;
    }

    @Override
    public void bindView(final View view, final YYFavoriteList.Favorite entity) {
        Object tag = view.getTag();
        // A view whose tag is not a VideoViewHolder is left untouched.
        if (tag instanceof VideoViewHolder) {
            final VideoViewHolder holder = (VideoViewHolder) tag;
            // Recorded before the content check, so even a row that stops early no longer matches
            // the favorite an earlier download was started for.
            boundEntities.put(holder, entity);
            YYFavoriteExtra extra = entity.getFavoriteExtra();
            // Without message content the row gets no new size, duration, cover or click listener.
            if (extra == null || extra.getMessageContent() == null) {
                return;
            }
            holder.sizeText.setText(FileUtils.bytes2kb(extra.getMessageContent().getFileSize()));//大小
            // The duration is multiplied by 1000L so the product is computed as a long, e.g. 75
            // becomes 75000 before formatting.
            holder.durationText.setText(String.valueOf(TimeUtil.getMinAndSec(extra.getMessageContent().getDuration() * 1000L)));

            FavoriteManager manager = FavoriteManager.getInstance();
            final String coverPath = manager.getLocalFilePath(entity, MessageResDownloadTask.DownloadMark.DOWNLOAD_VIDEO_THUMBNAIL.ordinal());
            avatarManager.loadAvatarOnRoute(new ImageLoadEntity(coverPath), AvatarType.image, holder.coverView);
            // Reset so a recycled row does not start from another video's percentage.
            holder.progressCircle.setProgress(0);

            // This path is fixed at bind time and is the one the click handler checks and opens.
            final String localFilePath = manager.getLocalFilePath(entity, 0);
            if (!FileUtils.isFileExist(localFilePath)) {
                holder.playIcon.setVisibility(View.VISIBLE);
                holder.progressCircle.setVisibility(View.GONE);
                holder.failedIcon.setVisibility(View.GONE);
            } else {
                holder.playIcon.setVisibility(View.VISIBLE);
                holder.progressCircle.setVisibility(View.GONE);
                holder.failedIcon.setVisibility(View.GONE);
            }

            holder.coverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Existence is checked at click time, not at bind time, so a file present by
                    // then is opened directly.
                    if (!FileUtils.isFileExist(localFilePath)) {
                        holder.failedIcon.setVisibility(View.GONE);
                        holder.progressCircle.setVisibility(View.VISIBLE);
                        holder.playIcon.setVisibility(View.GONE);
                        downloadVideo(view, entity, holder);
                        return;
                    }

                    Intent videoFileIntent = IMHelper.getVideoFileIntent(localFilePath);
                    // A null intent does nothing; a failing startActivity, such as when no app can
                    // open the file, shows a short toast instead.
                    if (videoFileIntent != null) {
                        try {
                            getContext().startActivity(videoFileIntent);
                        } catch (Exception e) {
                            ToastUtil.showShort(getContext(), getContext().getString(R.string.im_no_third_app_to_beopen));
                        }
                    }
                }
            });
        }
    }

    /**
     * Runs the download on its own thread. Every view change from the callbacks is posted through
     * the progress circle, so it runs on that view's UI thread, and is skipped once the row shows
     * another favorite. The favorite must already have
     * extra and message content, which bindView checked before setting the click listener.
     */
    private void downloadVideo(final View view, final YYFavoriteList.Favorite entity, final VideoViewHolder holder) {
        //下载视频源文件
        new Thread() {
            @Override
            public void run() {
                // This mark selects the full video, unlike the thumbnail mark used for the cover
                // path.
                final int downloadMark = MessageResDownloadTask.DownloadMark.DOWNLOAD_VIDEO.ordinal();
                // Read on the worker thread; the null checks in bindView before the listener was
                // set are what keep this from failing.
                final YYMessageContent messageContent = entity.getFavoriteExtra().getMessageContent();
                MessageResDownloadTask downloadTask = MessageResDownloadTask.getInstance();
                downloadTask.doDownLoad("", messageContent.getAttachId(), messageContent.getFileExtension(),
                FavoriteManager.getInstance().toMessageType(entity), downloadMark,
                new ResHttpCallBack.ResDownloadCallBack() {
                    @Override
                    public void onProgress(final int currentSize, final int totalSize) {
                        holder.progressCircle.post(new Runnable() {
                            @Override
                            public void run() {
                                // Compared by identity: a row now mapped to a different Favorite
                                // object ignores this update.
                                if (boundEntities.get(holder) != entity) {
                                    return;
                                }
                                // The percentage is scaled as a long against the reported total
                                // size, or the message's file size when none is reported, e.g.
                                // 512000 of 1024000 bytes gives 50.
                                long total = totalSize > 0 ? totalSize : messageContent.getFileSize();
                                // Guards the division when neither size is known.
                                if (total > 0) {
                                    holder.progressCircle.setProgress((int) (currentSize * 100L / total));
                                }
                            }
                        });
                    }

                    @Override
                    public void onSuccess(String filePath) {
                        holder.progressCircle.post(new Runnable() {
                            @Override
                            public void run() {
                                if (boundEntities.get(holder) != entity) {
                                    return;
                                }
                                holder.progressCircle.setVisibility(View.GONE);
                                // Rebinding restores the play icon, refreshes texts and cover, and
                                // installs a fresh click listener for the row.
                                bindView(view, entity);
                            }
                        });
                    }

                    @Override
                    public void onFailure(Request request, Throwable throwable) {
                        holder.progressCircle.post(new Runnable() {
                            @Override
                            public void run() {
                                if (boundEntities.get(holder) != entity) {
                                    return;
                                }
                                holder.progressCircle.setVisibility(View.GONE);
                                // The failed icon stays until the next click, which hides it and
                                // retries the download when the file is still missing.
                                holder.failedIcon.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });
            }
        }.start();
    }
}
