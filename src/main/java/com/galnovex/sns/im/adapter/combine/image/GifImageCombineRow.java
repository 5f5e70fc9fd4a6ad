/*
 * Shows an animated image inside a merged-message list and opens a GIF preview when it is tapped.
 * Unlike ImageCombineRow, it sets the local file on the view directly by URI, and it never
 * switches to an original-size download. getView tags each new view with an ImageCombineHolder,
 * and bindView reads that holder back.
 */
package com.galnovex.sns.im.adapter.combine.image;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.CombineMessageActivity;
import com.galnovex.sns.im.activity.GifImagePreviewActivity;
import com.galnovex.sns.im.adapter.combine.BaseCombineRow;
import com.galnovex.sns.im.adapter.combine.CombineMessageEnum;
import com.galnovex.sns.im.entity.message.YYCombineMessage;
import com.galnovex.sns.im.util.common.FileUtils;

import java.io.File;

public class GifImageCombineRow extends BaseCombineRow {
    public GifImageCombineRow(Context context) {
        super(context);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.combine_gif_image_item, parent, false);
            ImageCombineHolder holder = new ImageCombineHolder(convertView);
            convertView.setTag(holder);
        }
        return convertView;
    }

    @Override
    public View bindView(View view, final YYCombineMessage yyMessage) {
        Object tag = view.getTag();
        // A view whose tag is not an ImageCombineHolder is returned unchanged.
        if (tag instanceof ImageCombineHolder) {
            ImageCombineHolder holder = (ImageCombineHolder) tag;
            if (yyMessage.getMessageContent() != null) {

                // The image is set only when the file at resPath exists. Otherwise the view is
                // cleared so a recycled view does not keep what it showed before.
                if (FileUtils.isFileExist(yyMessage.getResPath())) {
                    Uri fileUri = Uri.fromFile(new File(yyMessage.getResPath()));
                    holder.image.setImageURI(fileUri);
                } else {
                    holder.image.setImageURI((Uri) null);
                }
                holder.image.setOnClickListener(new AntiFastClickListener() {
                    @Override
                    protected void onValidClick(View v) {
                        // Existence is checked again at click time instead of relying on the check
                        // made at bind time. With no file there, the tap does nothing.
                        if (FileUtils.isFileExist(yyMessage.getResPath())) {
                            // The cast needs this row's context to be a CombineMessageActivity,
                            // which supplies the chat group id passed to the preview.
                            GifImagePreviewActivity.start(getContext(), yyMessage, ((CombineMessageActivity) getContext()).getChatGroupId());
                        }
                    }
                });
            }
        }
        return view;
    }

    @Override
    public int getRowType() {
        return CombineMessageEnum.GIF_IMAGE.ordinal();
    }
}
