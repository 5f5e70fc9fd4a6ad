/*
 * Shows a still or animated image inside a merged-message list and opens a viewer when it is
 * tapped. getView inflates the layout once and tags it with an ImageCombineHolder. bindView loads
 * the message's local resPath through an AvatarManager, shows or hides the GIF badge, and sets a
 * click listener. A click does nothing unless the resPath file exists. GIFs then go to a GIF
 * preview, sometimes using the original download, while other images open a scrolling viewer. The
 * big-width and big-height rows reuse this binding with their own layouts.
 */
package com.galnovex.sns.im.adapter.combine.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarType;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.CombineImageScrollActivity;
import com.galnovex.sns.im.activity.CombineMessageActivity;
import com.galnovex.sns.im.activity.GifImagePreviewActivity;
import com.galnovex.sns.im.adapter.combine.BaseCombineRow;
import com.galnovex.sns.im.adapter.combine.CombineMessageEnum;
import com.galnovex.sns.im.entity.ImageLoadEntity;
import com.galnovex.sns.im.entity.YYMessageContent;
import com.galnovex.sns.im.entity.message.YYCombineMessage;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.FileUtils;
import com.galnovex.sns.im.util.message.MessageResDownloadTask;

public class ImageCombineRow extends BaseCombineRow {

    /**
     * One manager is built per row object, in ARGB_8888 so images keep full colour and alpha, and
     * it is shared by every view this row binds.
     */
    private final AvatarManager avatarManager;

    public ImageCombineRow(Context context) {
        super(context);
        avatarManager = new AvatarBuild(context).setRgbMode(Bitmap.Config.ARGB_8888).build();
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.combine_image_item, parent, false);
            ImageCombineHolder holder = new ImageCombineHolder(convertView);
            convertView.setTag(holder);
        }
        return convertView;
    }

    @Override
    public View bindView(View view, final YYCombineMessage yyMessage) {

        Object tag = view.getTag();
        if (tag instanceof ImageCombineHolder) {
            ImageCombineHolder holder = (ImageCombineHolder) tag;
            if (yyMessage.getMessageContent() != null) {

                // The path is handed to the loader without an existence check; only the click
                // handler checks that the file is there.
                avatarManager.loadAvatarOnRoute(new ImageLoadEntity(yyMessage.getResPath()), AvatarType.image, holder.image);

                // A layout without an iv_gif view leaves gifMark null, so the badge step is
                // skipped.
                if (holder.gifMark != null) {
                    holder.gifMark.setVisibility(JUMPHelper.isGif(yyMessage.getMessageContent().getFileExtension()) ?
                            View.VISIBLE : View.GONE);
                }
                holder.image.setOnClickListener(new AntiFastClickListener() {

                    @Override
                    protected void onValidClick(View v) {
                        boolean fileExist = FileUtils.isFileExist(yyMessage.getResPath());
                        if (fileExist) {

                            YYMessageContent messageContent = yyMessage.getMessageContent();
                            // The cast needs the hosting context to be a CombineMessageActivity.
                            String chatGroupId = ((CombineMessageActivity) getContext()).getChatGroupId();

                            if (JUMPHelper.isGif(messageContent.getFileExtension())) {//动态图
                                // 512000 is 500 × 1024. A GIF of size 600000 tries the original
                                // download, while one of size 400000 previews the current resPath
                                // as it is.
                                if (messageContent.getFileSize() >= 512000L) {
                                    // 大图使用原图路径
                                    String attachId = messageContent.getAttachId();
                                    // The local path is built from the group id, attach id, type,
                                    // extension and the ordinal of the DOWNLOAD_ORIGINAL mark.
                                    String path = JUMPHelper.getLocalPathByAttachId(chatGroupId,
                                            attachId,
                                            messageContent.getType(),
                                            messageContent.getFileExtension(),
                                            MessageResDownloadTask.DownloadMark.DOWNLOAD_ORIGINAL.ordinal());

                                    // This changes the message itself only once the original is
                                    // there. Until then the preview fetches the original for the
                                    // content, and the row keeps its own copy.
                                    if (!FileUtils.isFileExist(path)) {
                                        GifImagePreviewActivity.start(getContext(), messageContent, chatGroupId);
                                        return;
                                    }
                                    // Pointing resPath at the original means later binds and
                                    // clicks for this message load the original too.
                                    yyMessage.setResPath(path);

                                }
                                GifImagePreviewActivity.start(getContext(), yyMessage, chatGroupId);
                            } else {
                                // Images that are not GIFs open the scrolling viewer, keyed by the
                                // message's pid under chat_pid and its id under curid.
                                Intent intent = new Intent(getContext(), CombineImageScrollActivity.class);
                                intent.putExtra("chat_pid", yyMessage.getPid());
                                intent.putExtra("curid", yyMessage.getId());
                                getContext().startActivity(intent);
                            }
                        }
                    }
                });
            }
        }
        return view;
    }

    @Override
    public int getRowType() {
        return CombineMessageEnum.IMAGE.ordinal();
    }
}
