/*
 * Draws a row of vertical bars whose heights follow the last volume passed to setVolume, with
 * random jitter so they flicker like a level meter. setVolume turns the volume into a ratio and a
 * clamped bar height, then requests a redraw. onDraw spreads mRectCount bars across the width,
 * centred vertically. Bar size, colour and count come from XML attributes.
 */
package com.selrivo.youpu.library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.selrivo.youpu.library.R;

import java.util.Random;

public class VoiceLineView extends View {
	private float mRectWidth;
	private float mRectHeight;
	private float mRectSpace;
	private float mRectInitHeight;
	private int mVoiceLineColor;
	private Paint mPaint = new Paint();
	private int mRectCount;
	private float mRectRealHeight;
	Random mRandom = new Random();
	private float mAmpRatio;

	public VoiceLineView(Context context) {
		super(context);
		initAtts(context, null);
	}

	public VoiceLineView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initAtts(context, attrs);
	}

	public VoiceLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initAtts(context, attrs);
	}

	private void initAtts(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VoiceLineView);
		mVoiceLineColor = a.getColor(R.styleable.VoiceLineView_VoiceLineView_lineColor, getResources().getColor(R.color.color_E6E8E7));
		// The defaults are raw pixels, because getDimension returns the default value unscaled.
		mRectWidth = a.getDimension(R.styleable.VoiceLineView_rectWidth, 6);
		mRectHeight = a.getDimension(R.styleable.VoiceLineView_rectHeight, 100);
		mRectSpace = a.getDimension(R.styleable.VoiceLineView_rectSpace, 16);
		mRectInitHeight = a.getDimension(R.styleable.VoiceLineView_rectInitHeight, 32);
		mRectCount = a.getInt(R.styleable.VoiceLineView_rectCount, 12);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn until setVolume gives a positive height, so a volume of 0 or below
		// leaves the view blank.
		if (mRectRealHeight != 0) {
			// This is integer division. A width of 300 with 12 bars gives a step of 25 px: the
			// first bar sits at x = mRectWidth and each later bar 25 px further right.
			float gapWidth = getWidth() / mRectCount;
			float offsetY = getHeight() / 2;
			float startWidth = mRectWidth;
			mPaint.setStrokeWidth(mRectWidth);
			// A SQUARE cap extends each bar past both ends by half the stroke width.
			mPaint.setStrokeCap(Paint.Cap.SQUARE);
			mPaint.setColor(mVoiceLineColor);
			for (int i = 0; i < mRectCount; i++) {
				// Random.nextInt needs a positive bound
				int randomBound = (int) (mRectRealHeight * (1 - mAmpRatio));
				// With a real height of 50 and a ratio of 0.5, randomBound is 25 and the bar
				// height falls between 25 and 49. At full volume the bound is 0 and every bar
				// is the full real height.
				float lineHeight = mRectRealHeight * mAmpRatio
								   + (randomBound > 0 ? mRandom.nextInt(randomBound) : 0);
				if (i != 0) {
					startWidth = startWidth + gapWidth;
				}
				canvas.drawLine(startWidth, offsetY - lineHeight / 2,
						startWidth, offsetY + lineHeight / 2, mPaint);
			}
		}
	}

	public void setVolume(float volume) {
		// A volume of 5.5 gives a ratio of 0.5 and, with the default 100 px height, a real height
		// of 50. Volumes above 11 push the ratio past 1 and the height is clamped to mRectHeight.
		mAmpRatio = volume / 11;
		float curRealHeight = mAmpRatio * mRectHeight;
		if (curRealHeight < 0) {
			curRealHeight = 0;
		}
		mRectRealHeight = curRealHeight > mRectHeight ? mRectHeight : curRealHeight;
		// Unlike invalidate, postInvalidate may be called off the UI thread.
		postInvalidate();
	}

	public int getVoiceLineColor() {
		return mVoiceLineColor;
	}

	/**
	 * These setters only store the value, which shows up at the next redraw, for example after the
	 * next setVolume.
	 */
	public void setVoiceLineColor(int mVoiceLineColor) {
		this.mVoiceLineColor = mVoiceLineColor;
	}

	public float getRectWidth() {
		return mRectWidth;
	}

	public void setRectWidth(float mRectWidth) {
		this.mRectWidth = mRectWidth;
	}

	public float getRectSpace() {
		return mRectSpace;
	}

	public void setRectSpace(float mRectSpace) {
		this.mRectSpace = mRectSpace;
	}

	public float getRectInitHeight() {
		return mRectInitHeight;
	}

	public void setRectInitHeight(float mRectInitHeight) {
		this.mRectInitHeight = mRectInitHeight;
	}

	public Paint getPaint() {
		return mPaint;
	}

	public void setPaint(Paint mPaint) {
		this.mPaint = mPaint;
	}

	public int getRectCount() {
		return mRectCount;
	}

	public void setRectCount(int mRectCount) {
		this.mRectCount = mRectCount;
	}
}
