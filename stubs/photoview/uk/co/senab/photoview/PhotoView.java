// Stand-in for PhotoView: an ImageView showing a picture that reports taps on it and zooms on a double tap.
package uk.co.senab.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private final PhotoViewAttacher mAttacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        mAttacher = new PhotoViewAttacher(this);
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        mAttacher.setOnPhotoTapListener(listener);
    }

    public float getScale() {
        return mAttacher.getScale();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = mAttacher.onTouch(this, event);
        // the view's own handling keeps long clicks working
        return super.onTouchEvent(event) || handled;
    }
}
