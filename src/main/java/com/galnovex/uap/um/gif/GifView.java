package com.galnovex.uap.um.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * A view that plays an animated GIF resource in a loop.
 */
public class GifView extends View {
	private Movie movie;
	private long start;

	public GifView(Context context) {
		super(context);
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	/** Plays the GIF of a raw or drawable resource id (0 clears it). */
	public void setGifImage(int resId) {
		movie = null;
		if (resId != 0) {
			InputStream in = getResources().openRawResource(resId);
			try {
				movie = Movie.decodeStream(in);
			} finally {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
		start = 0;
		requestLayout();
		invalidate();
	}

	/** Plays the GIF read from the stream. */
	public void setGifImage(InputStream in) {
		movie = in == null ? null : Movie.decodeStream(in);
		start = 0;
		requestLayout();
		invalidate();
	}

	public boolean hasMovie() {
		return movie != null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (movie == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec), resolveSize(movie.height(), heightMeasureSpec));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (start == 0) {
			start = now;
		}
		int duration = movie.duration() > 0 ? movie.duration() : 1000;
		movie.setTime((int) ((now - start) % duration));
		movie.draw(canvas, 0, 0);
		postInvalidateOnAnimation();
	}
}
