package com.galnovex.sns.im.ui.widget.photoview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The zoomable image of the image viewers.
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
