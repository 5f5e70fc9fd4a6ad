/*
 * Darkens a view while it is pressed and restores it on release or cancel by setting a color
 * matrix filter. The filter goes on the background if there is one. If there is none and the view
 * is an ImageView, it goes on the image drawable instead.
 */
package com.galnovex.chaoke.base.esn.listener;

import android.graphics.ColorMatrixColorFilter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class EffectListener implements View.OnTouchListener {
	/**
	 * A 4x5 row-major color matrix that maps each RGB channel c to 0.3*c + 44.45 and leaves alpha
	 * as is. White (255) becomes about 121 and black becomes about 44.
	 */
	public static float[] SCROLL_DOWN = new float[] { 0.3f, 0, 0, 0, 44.45f, 0, 0.3f, 0, 0, 44.45f, 0, 0, 0.3f, 0, 44.45f, 0, 0, 0, 1, 0 };
	/**
	 * The identity color matrix, so applying it returns the drawable to its unfiltered colors.
	 */
	public final float[] SCROLL_CANCEL = new float[] { 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0 };

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			if (v instanceof ImageView) {
				if (v.getBackground() != null) {
					v.getBackground().setColorFilter(new ColorMatrixColorFilter(SCROLL_DOWN));
				} else {
					ImageView imageView = (ImageView) v;
					if (imageView.getDrawable() != null) {
						imageView.getDrawable().setColorFilter(new ColorMatrixColorFilter(SCROLL_DOWN));
					}
				}
			} else {
				if (v.getBackground() != null) {
					v.getBackground().setColorFilter(new ColorMatrixColorFilter(SCROLL_DOWN));
				}
			}
		}
			break;
		case MotionEvent.ACTION_UP: {
			if (v instanceof ImageView) {
				if (v.getBackground() != null) {
					v.getBackground().setColorFilter(new ColorMatrixColorFilter(SCROLL_CANCEL));
				} else {
					ImageView imageView = (ImageView) v;
					if (imageView.getDrawable() != null) {
						imageView.getDrawable().setColorFilter(new ColorMatrixColorFilter(SCROLL_CANCEL));
					}
				}
			} else {
				if (v.getBackground() != null) {
					v.getBackground().setColorFilter(new ColorMatrixColorFilter(SCROLL_CANCEL));
				}
			}
		}
			break;
		case MotionEvent.ACTION_CANCEL:{
			if (v instanceof ImageView) {
				if (v.getBackground() != null) {
					v.getBackground().setColorFilter(new ColorMatrixColorFilter(SCROLL_CANCEL));
				} else {
					ImageView imageView = (ImageView) v;
					if (imageView.getDrawable() != null) {
						imageView.getDrawable().setColorFilter(new ColorMatrixColorFilter(SCROLL_CANCEL));
					}
				}
			} else {
				if (v.getBackground() != null) {
					v.getBackground().setColorFilter(new ColorMatrixColorFilter(SCROLL_CANCEL));
				}
			}
		}
			break;
		}
		// Returning false leaves the event unconsumed, so the view's own click and press handling
		// still runs.
		return false;
	}

}
