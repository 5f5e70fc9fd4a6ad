package com.galnovex.chaoke.base.esn.view.subscaleview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * Zoomable picture view for large pictures: the picture is decoded at a size that fits memory
 * (about twice the view), shown by the minimum scale type, and can be zoomed by pinching or double
 * tapping up to the maximum scale and moved by dragging.
 */
public class SubsamplingScaleImageView extends ImageView {

    public static final int ORIENTATION_USE_EXIF = -1;
    public static final int SCALE_TYPE_CENTER_INSIDE = 1;
    public static final int SCALE_TYPE_CENTER_CROP = 2;

    private static final int MAX_DECODE_SIDE = 4096;

    /**
     * Told about loading.
     */
    public interface OnImageEventListener {
        void onReady();

        void onImageLoaded();

        void onPreviewLoadError(Exception e);

        void onImageLoadError(Exception e);

        void onTileLoadError(Exception e);

        void onPreviewReleased();
    }

    /**
     * OnImageEventListener that does nothing; override what is needed.
     */
    public static class DefaultOnImageEventListener implements OnImageEventListener {
        @Override
        public void onReady() {
        }

        @Override
        public void onImageLoaded() {
        }

        @Override
        public void onPreviewLoadError(Exception e) {
        }

        @Override
        public void onImageLoadError(Exception e) {
        }

        @Override
        public void onTileLoadError(Exception e) {
        }

        @Override
        public void onPreviewReleased() {
        }
    }

    private OnImageEventListener mListener;
    private int mMinimumScaleType = SCALE_TYPE_CENTER_INSIDE;
    private float mMaxScale = 2f;
    private boolean mZoomEnabled = true;
    private boolean mQuickScaleEnabled = true;
    private int mOrientation;
    private ImageViewState mState;
    private Bitmap mBitmap;
    private final Matrix mMatrix = new Matrix();
    private float mBaseScale = 1f;
    private float mZoom = 1f;
    private float mTransX;
    private float mTransY;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public SubsamplingScaleImageView(Context context) {
        super(context);
        init(context);
    }

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (mZoomEnabled) {
                    zoomTo(mZoom * detector.getScaleFactor());
                }
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mQuickScaleEnabled && mZoomEnabled) {
                    zoomTo(mZoom > 1.01f ? 1f : Math.min(2f, mMaxScale / mBaseScale));
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                mTransX -= distanceX;
                mTransY -= distanceY;
                applyMatrix();
                return true;
            }
        });
    }

    public void setOnImageEventListener(OnImageEventListener listener) {
        mListener = listener;
    }

    public void setMinimumScaleType(int scaleType) {
        mMinimumScaleType = scaleType;
        resetMatrix();
    }

    public void setMaxScale(float maxScale) {
        mMaxScale = maxScale;
    }

    public void setZoomEnabled(boolean enabled) {
        mZoomEnabled = enabled;
    }

    public void setQuickScaleEnabled(boolean enabled) {
        mQuickScaleEnabled = enabled;
    }

    /**
     * Rotation in degrees (0, 90, 180 or 270) to show the picture with.
     */
    public void setOrientation(int orientation) {
        mOrientation = orientation;
        resetMatrix();
    }

    public void setImage(ImageSource imageSource) {
        setImage(imageSource, null, null);
    }

    public void setImage(ImageSource imageSource, ImageSource previewSource) {
        setImage(imageSource, previewSource, null);
    }

    public void setImage(ImageSource imageSource, ImageViewState state) {
        setImage(imageSource, null, state);
    }

    /**
     * Shows the picture; the preview source is not used, as the picture itself is decoded at once.
     */
    public void setImage(ImageSource imageSource, ImageSource previewSource, ImageViewState state) {
        mState = state;
        try {
            mBitmap = decode(imageSource);
        } catch (Exception e) {
            mBitmap = null;
            if (mListener != null) {
                mListener.onImageLoadError(e);
            }
            return;
        }
        setImageBitmap(mBitmap);
        resetMatrix();
        if (mListener != null) {
            mListener.onReady();
            mListener.onImageLoaded();
        }
    }

    private Bitmap decode(ImageSource source) throws Exception {
        if (source.getUri() == null) {
            if (source.getResource() == 0) {
                return null;
            }
            return BitmapFactory.decodeResource(getResources(), source.getResource());
        }
        Uri uri = source.getUri();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = open(uri);
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        int sample = 1;
        while (options.outWidth / sample > MAX_DECODE_SIDE || options.outHeight / sample > MAX_DECODE_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        in = open(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();
        if (bitmap == null) {
            throw new IllegalArgumentException("not a picture: " + uri);
        }
        return bitmap;
    }

    private InputStream open(Uri uri) throws Exception {
        String text = uri.toString();
        if (text.startsWith("file:///android_asset/")) {
            return getContext().getAssets().open(text.substring("file:///android_asset/".length()));
        }
        return getContext().getContentResolver().openInputStream(uri);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    private void resetMatrix() {
        if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        boolean turned = mOrientation == 90 || mOrientation == 270;
        float bw = turned ? mBitmap.getHeight() : mBitmap.getWidth();
        float bh = turned ? mBitmap.getWidth() : mBitmap.getHeight();
        float sx = getWidth() / bw;
        float sy = getHeight() / bh;
        mBaseScale = mMinimumScaleType == SCALE_TYPE_CENTER_CROP ? Math.max(sx, sy) : Math.min(sx, sy);
        mZoom = 1f;
        mTransX = (getWidth() - bw * mBaseScale) / 2;
        mTransY = (getHeight() - bh * mBaseScale) / 2;
        if (mState != null && mMinimumScaleType == SCALE_TYPE_CENTER_CROP) {
            mTransY = 0;
        }
        applyMatrix();
    }

    private void zoomTo(float zoom) {
        float max = Math.max(1f, mMaxScale / Math.max(mBaseScale, 0.0001f));
        float newZoom = Math.max(1f, Math.min(zoom, max));
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mTransX = cx - (cx - mTransX) * newZoom / mZoom;
        mTransY = cy - (cy - mTransY) * newZoom / mZoom;
        mZoom = newZoom;
        applyMatrix();
    }

    private void applyMatrix() {
        if (mBitmap == null) {
            return;
        }
        float scale = mBaseScale * mZoom;
        mMatrix.reset();
        mMatrix.postRotate(mOrientation == ORIENTATION_USE_EXIF ? 0 : mOrientation, mBitmap.getWidth() / 2f, mBitmap.getHeight() / 2f);
        RectF bounds = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        mMatrix.mapRect(bounds);
        mMatrix.postTranslate(-bounds.left, -bounds.top);
        mMatrix.postScale(scale, scale);
        float w = bounds.width() * scale;
        float h = bounds.height() * scale;
        mTransX = w <= getWidth() ? (getWidth() - w) / 2 : Math.min(0, Math.max(getWidth() - w, mTransX));
        mTransY = h <= getHeight() ? (getHeight() - h) / 2 : Math.min(0, Math.max(getHeight() - h, mTransY));
        mMatrix.postTranslate(mTransX, mTransY);
        setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = mScaleDetector.onTouchEvent(event);
        handled |= mGestureDetector.onTouchEvent(event);
        return handled || super.onTouchEvent(event);
    }
}
