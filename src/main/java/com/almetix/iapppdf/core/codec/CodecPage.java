package com.almetix.iapppdf.core.codec;

import android.graphics.RectF;

import com.almetix.iapppdf.common.bitmaps.ByteBufferBitmap;
import com.almetix.iapppdf.core.ViewState;

/**
 * One page of a codec document.
 */
public interface CodecPage {
    int getWidth();

    int getHeight();

    /**
     * Renders the part pageSliceBounds (fractions 0..1 of the page) into a width x height bitmap.
     */
    ByteBufferBitmap renderBitmap(ViewState viewState, int width, int height, RectF pageSliceBounds);

    void recycle();

    boolean isRecycled();
}
