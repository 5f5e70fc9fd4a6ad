/*
 * Chat row that shows a wide image in the right-side layout. getView inflates the layout once per
 * recycled view and tags it with an ImageRowViewHolder set up through initRightView. The inherited
 * bindView then reads that holder back and calls the loadImage override here, which uses Glide in
 * place of the base avatar loader.
 */
package com.galnovex.sns.im.adapter.chat.image;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.MessageEnum;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;

public class ImageBigWidthRightRow extends ImageMessageRow {
    public ImageBigWidthRightRow(Context ctx,ChatAdapterOpertionListener opertionListener) {
        super(ctx,opertionListener);
    }

    @Override
    public View getView(View convertView, ViewGroup viewGroup) {
        // Only a new row is inflated and tagged; a recycled convertView already holds its
        // ImageRowViewHolder, which bindView reads from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.chat_item_right_big_width_image, viewGroup, false);
            ImageRowViewHolder chatRowHolder = new ImageRowViewHolder(convertView);
            chatRowHolder.initRightView(convertView);
            convertView.setTag(chatRowHolder);
        }
        return convertView;
    }

    @Override
    protected void loadImage(YYMessage message, ImageView imageView) {
        String path = message.getRes_thumb_local();
        if (!path.startsWith("http") && !path.startsWith("https")) {
            path = "file://" + path;
        }
        Glide.with(getContext())
                .load(path)
                .into(imageView);
    }

    @Override
    public int getRowType() {
        // The ordinal is the row type, so reordering MessageEnum changes this number.
        return MessageEnum.BIG_WIDTH_IMAGE_RIGHT_MESSAGE_ENUM.ordinal();
    }
}
