/*
 * Chat row for a GIF in the right-side layout. getView inflates the layout once and tags it with a
 * holder set up through initRightView. The inherited bindView reads that holder back, shows the
 * GIF badge for large GIFs and calls the loadImage override here. That override picks the source
 * by size: the thumbnail for large GIFs, the local GIF file for small ones.
 */
package com.galnovex.sns.im.adapter.chat.image;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.MessageEnum;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;
import com.galnovex.sns.im.util.IMHelper;
import com.galnovex.sns.im.util.common.FileUtils;

import java.io.File;

public class ImageGifRightRow extends ImageMessageRow {
    public ImageGifRightRow(Context ctx,ChatAdapterOpertionListener opertionListener) {
        super(ctx,opertionListener);
    }

    @Override
    public View getView(View convertView, ViewGroup viewGroup) {
        // Only a new row is inflated and tagged; a recycled view already carries its holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.chat_item_right_gif_image, viewGroup, false);
            ImageRowViewHolder chatRowHolder = new ImageRowViewHolder(convertView);
            chatRowHolder.initRightView(convertView);
            convertView.setTag(chatRowHolder);
        }
        return convertView;
    }

    @Override
    protected void loadImage(YYMessage message, ImageView imageView) {
        // A GIF over 512000 bytes goes through the base avatar loader with its thumbnail path; for
        // example, a 600 KB file (614400 bytes) takes this branch.
        if (isBigGifImage(message)) {
            super.loadImage(message, imageView);
        } else {
            // A small GIF is shown straight from its local file. If the file is not there yet, the
            // view keeps its current drawable until a tap starts the download and the success
            // callback loads it again.
            if (FileUtils.isFileExist(IMHelper.getGifLocalPath(message))) {
                imageView.setImageURI(Uri.fromFile(new File(IMHelper.getGifLocalPath(message))));
            }
        }
    }

    @Override
    public int getRowType() {
        // The ordinal is the row type, so reordering MessageEnum changes this number.
        return MessageEnum.GIF_IMAGE_RIGHT_ENUM.ordinal();
    }
}
