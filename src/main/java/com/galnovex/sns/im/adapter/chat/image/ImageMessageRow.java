/*
 * Binds image and GIF chat messages to a row view and handles taps on them. bindView takes the
 * ImageRowViewHolder that a subclass's getView stored in the view tag, shows a placeholder, loads
 * the picture and wires click and long-click handlers. A tap opens a preview page when the file is
 * on disk or the message is a GIF; otherwise it starts a background download. downLoadWorkMap is
 * shared between the tap handler and the download callbacks. A message's pid is in that map while
 * its download runs, which keeps repeated taps from starting a second download.
 */
package com.galnovex.sns.im.adapter.chat.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarType;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.GifImagePreviewActivity;
import com.galnovex.sns.im.activity.MessageImageScrollActivity;
import com.galnovex.sns.im.adapter.chat.BaseMessageRow;
import com.galnovex.sns.im.entity.ImageLoadEntity;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.http.Request;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;
import com.galnovex.sns.im.util.IMHelper;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.FileUtils;
import com.galnovex.sns.im.util.message.MessageResDownloadTask;
import com.galnovex.sns.im.util.message.ResHttpCallBack;

import java.util.HashMap;

public abstract class ImageMessageRow extends BaseMessageRow {

    /**
     * Built once per row with ARGB_8888 bitmaps and used by the default loadImage.
     */
    private AvatarManager avatarManager;
    /**
     * Keyed by message pid; a true value means a download for that message is in flight.
     */
    private HashMap<String, Boolean> downLoadWorkMap = new HashMap<String, Boolean>();

    public ImageMessageRow(Context ctx,ChatAdapterOpertionListener opertionListener) {
        super(ctx,opertionListener);
        avatarManager = new AvatarBuild(ctx).setRgbMode(Bitmap.Config.ARGB_8888).build();
    }

    @Override
    public View bindView(View view, final YYMessage yyMessage) {
        Object object = view.getTag();
        if (object instanceof ImageRowViewHolder) {
            final ImageRowViewHolder viewHolder = (ImageRowViewHolder) object;
            setCanShare(true, viewHolder);
            viewHolder.imageImage.setVisibility(View.VISIBLE);
            // The default placeholder is shown first unless the view's tag already equals this
            // message's thumbnail path, so a recycled view does not keep the previous message's
            // picture.
            if(viewHolder.imageImage.getTag() == null || !viewHolder.imageImage.getTag().equals(yyMessage.getRes_thumb_local())) {
                viewHolder.imageImage.setImageResource(R.drawable.icon_default_image);
            }
            loadImage(yyMessage, viewHolder.imageImage);
            // gifMark is null when the layout has no iv_gif view, so this check is needed.
            if (viewHolder.gifMark != null) {
                viewHolder.gifMark.setVisibility(isBigGifImage(yyMessage) ? View.VISIBLE : View.GONE);
            }
            viewHolder.imageImage.setOnClickListener(new AntiFastClickListener() {

                @Override
                protected void onValidClick(View v) {
                    // Taps are handled only when the base row's onInterceptChildTouchEvent allows
                    // it.
                    if (onInterceptChildTouchEvent(yyMessage, true)) {
                        // A large GIF is checked at its GIF local path, and any other image at its
                        // thumbnail path.
                        final String path = isBigGifImage(yyMessage) ? IMHelper.getGifLocalPath(yyMessage) : yyMessage.getRes_thumb_local();
                        // Any GIF opens its preview page without checking the file; other images
                        // open only once the thumbnail exists.
                        if (isGif(yyMessage) || FileUtils.isFileExist(path)) {
                            openImagePage(yyMessage);
                        } else {
                            // A missing or false entry means no download is running for this pid.
                            if (downLoadWorkMap.get(yyMessage.getPid()) == null || !downLoadWorkMap.get(yyMessage.getPid())) {
                                download(viewHolder, yyMessage);
                            }
                        }
                    }
                }
            });
            viewHolder.imageImage.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View arg0) {
                    if (onInterceptChildTouchEvent(yyMessage, false)) {
                        showOpMessageDialog(yyMessage);
                    }
                    // The return value tells Android whether the long click was consumed.
                    return isBlockTouchEvent(yyMessage);
                }
            });
        }
        return view;
    }

    /**
     * Uses a threshold of 1024 * 500 = 512000 bytes: 512001 counts as big, 512000 does not.
     */
    protected boolean isBigGifImage(YYMessage message) {
        return isGif(message) && message.getChatContent().getFileSize() > 1024 * 500;
    }

    protected boolean isGif(YYMessage message) {
        return JUMPHelper.isGif(message.getChatContent().getFileExtension());
    }

    /**
     * Default loader for the subclasses that do not override it: it loads the thumbnail path
     * through the avatar manager.
     */
    protected void loadImage(YYMessage message, ImageView imageView) {
        avatarManager.loadAvatarOnRoute(new ImageLoadEntity(message.getRes_thumb_local()), AvatarType.image, imageView);
    }

    protected void openImagePage(YYMessage message) {
        if (isGif(message)) {
            GifImagePreviewActivity.start(getContext(), message);
        } else {
            Intent openImage = new Intent(getContext(), MessageImageScrollActivity.class);
            // For a sent message the chat is keyed by the recipient id, otherwise by the sender
            // id; the current message's _id marks where to start.
            openImage.putExtra("EXTRA_IMAGE_CHATS", message.getDirection().intValue() == YYMessage.DIRECTION_SEND ? message.getToId() : message.getFromId());
            openImage.putExtra("EXTRA_IMAGE_CURID", message.get_id());
            getContext().startActivity(openImage);
        }
    }

    /**
     * The method locks on this row instance. The pid is marked before the task is queued, so a
     * second tap does not queue a second download even before the worker starts.
     */
    private synchronized void download(final ImageRowViewHolder viewHolder, final YYMessage yyMessage) {
        downLoadWorkMap.put(yyMessage.getPid(), true);
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                int downloadMark;
                // Small GIFs fetch the original file and everything else fetches the thumbnail. A
                // GIF of exactly 512000 bytes is not "big", yet it is not under the limit here
                // either, so it fetches the thumbnail.
                if (isGif(yyMessage) && yyMessage.getChatContent().getFileSize() < 1024 * 500) {
                    downloadMark = MessageResDownloadTask.DownloadMark.DOWNLOAD_ORIGINAL.ordinal();
                } else {
                    downloadMark = MessageResDownloadTask.DownloadMark.DOWNLOAD_THRUMB.ordinal();
                }
                MessageResDownloadTask.getInstance().doDownLoad(yyMessage, downloadMark, new ResHttpCallBack.ResDownloadCallBack() {

                    @Override
                    public void onSuccess(String arg0) {
                        // Clearing the entry lets a later tap retry; the image is then loaded
                        // again now that the file exists.
                        downLoadWorkMap.remove(yyMessage.getPid());
                        viewHolder.imageImage.setTag("");
                        loadImage(yyMessage, viewHolder.imageImage);
                    }

                    @Override
                    public void onProgress(int arg0, int arg1) {
                    }

                    @Override
                    public void onFailure(Request arg0, Throwable arg1) {
                        // The entry is removed on failure too, so the next tap can try again.
                        downLoadWorkMap.remove(yyMessage.getPid());
                    }
                });
            }
        });
    }
}
