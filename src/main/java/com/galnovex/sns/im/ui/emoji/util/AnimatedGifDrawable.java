/*
 * Decodes a GIF stream into a frame-by-frame AnimationDrawable and keeps its own current-frame
 * index, separate from AnimationDrawable's. Each nextFrame call advances that index cyclically and
 * notifies the listener. After that, getDrawable and getFrameDuration report the new frame, so a
 * caller can schedule the next advance from the current frame's delay.
 */
package com.galnovex.sns.im.ui.emoji.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

public class AnimatedGifDrawable extends AnimationDrawable {

    private UpdateListener mListener;
    /**
     * Index of the frame reported by getDrawable; it starts at the first frame and only nextFrame
     * changes it.
     */
    private int mCurrentIndex = 0;

    public AnimatedGifDrawable(Resources resources, int width, InputStream inputStream, UpdateListener listener) {
        mListener = listener;

        GifDecoder decoder = new GifDecoder();
        decoder.read(inputStream);
        for (int index = 0; index < decoder.getFrameCount(); index++) {
            Bitmap bitmap = decoder.getFrame(index);
            BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
            // A positive width gives a square frame with a 4-pixel left offset and extra right
            // margin; width 30 gives bounds (4, 0, 38, 30), and bounds.right is what
            // AnimatedImageSpan reports as its width.
            if (width > 0) {
                drawable.setBounds(4, 0, width + 8, width);
            } else {
                drawable.setBounds(4, 0, bitmap.getWidth() + 8, bitmap.getHeight());
            }
            addFrame(drawable, decoder.getDelay(index));
            if (index == 0) {
                if (width > 0) {
                    drawable.setBounds(4, 0, width + 8, width);
                } else {
                    drawable.setBounds(4, 0, bitmap.getWidth() + 8, bitmap.getHeight());
                }
            }
        }
    }

    public void nextFrame() {
        // Wraps to zero after the last frame; with 3 frames the index runs 0, 1, 2, 0.
        mCurrentIndex = (mCurrentIndex + 1) % getNumberOfFrames();

        if (mListener != null) {
            mListener.update();
        }
    }

    public int getFrameDuration() {
        return getDuration(mCurrentIndex);
    }

    public Drawable getDrawable() {
        return getFrame(mCurrentIndex);
    }

    public interface UpdateListener {
        void update();
    }
}
