/*
 * An image row that differs from ImageCombineRow only in its big-width layout and its
 * BIG_WIDTH_IMAGE row type. Binding, the GIF badge and click handling are all inherited.
 */
package com.galnovex.sns.im.adapter.combine.image;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.combine.CombineMessageEnum;

public class BigWidthImageCombineRow extends ImageCombineRow{
    public BigWidthImageCombineRow(Context context) {
        super(context);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            // This layout must contain R.id.image, because the inherited bindView uses
            // holder.image without a null check.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.combine_big_width_image_item, parent, false);
            ImageCombineHolder holder = new ImageCombineHolder(convertView);
            convertView.setTag(holder);
        }
        return convertView;
    }

    @Override
    public int getRowType() {
        return CombineMessageEnum.BIG_WIDTH_IMAGE.ordinal();
    }
}
