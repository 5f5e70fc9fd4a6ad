/*
 * Holds a row's image view and optional GIF badge, both looked up once from the row layout.
 * gifMark is null when the layout lacks iv_gif, which bindView checks for.
 */
package com.galnovex.sns.im.adapter.chat.image;

import android.view.View;
import android.widget.ImageView;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.BaseRowViewHolder;

public class ImageRowViewHolder extends BaseRowViewHolder {
    ImageView imageImage;
    View gifMark;


    public ImageRowViewHolder(View itemView) {
        super(itemView);
        imageImage = (ImageView) itemView.findViewById(R.id.chat_item_image);
        gifMark = itemView.findViewById(R.id.iv_gif);
    }
}
