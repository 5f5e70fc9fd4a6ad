/*
 * Holds the image view and the optional GIF badge of an image row, both looked up once for each
 * inflated layout.
 */
package com.galnovex.sns.im.adapter.combine.image;

import android.view.View;
import android.widget.ImageView;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.combine.BaseCombineRowHolder;

public class ImageCombineHolder extends BaseCombineRowHolder {
    public ImageView image;
    public View gifMark;
    public ImageCombineHolder(View view) {
        super(view);
        image = (ImageView) view.findViewById(R.id.image);
        // findViewById gives null when a layout has no iv_gif, and callers check for that before
        // use.
        gifMark = view.findViewById(R.id.iv_gif);
    }
}
