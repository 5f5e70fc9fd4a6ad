package com.selrivo.youpu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows the picture to crop, centred, and cuts out the square that lies horizontalPadding inside
 * the left and right edges (the hole of the mask over it).
 */
public class ClipImageView extends ImageView {

    private int mHorizontalPadding;

    public ClipImageView(Context context) {
        this(context, null);
    }

    public ClipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_INSIDE);
    }

    public void setHorizontalPadding(int horizontalPadding) {
        mHorizontalPadding = horizontalPadding;
    }

    /** The square under the mask's hole, as a new bitmap. */
    public Bitmap clip() {
        int width = getWidth();
        int height = getHeight();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        int side = Math.max(1, Math.min(width - 2 * mHorizontalPadding, height));
        int left = Math.max(0, (width - side) / 2);
        int top = Math.max(0, (height - side) / 2);
        side = Math.min(side, Math.min(bitmap.getWidth() - left, bitmap.getHeight() - top));
        return Bitmap.createBitmap(bitmap, left, top, side, side);
    }
}
