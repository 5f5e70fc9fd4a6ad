/*
 * Image view whose height is tied to its measured width by a ratio read from the ratio_width and
 * ratio_height attributes. Both default to 1, so the default shape is square.
 */
package com.galnovex.chaoke.base.esn.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galnovex.chaoke.base.esn.R;

public class RectImageView extends ImageView {

	private int mRatioWidth, mRatioHeight;

	public RectImageView(Context context) {
		this(context, null);
	}

	public RectImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RectImageView, 0, 0);
		try {
			mRatioWidth = a.getInt(R.styleable.RectImageView_ratio_width, 1);
			mRatioHeight = a.getInt(R.styleable.RectImageView_ratio_height, 1);
		} finally {
			a.recycle();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Example: a 16:9 ratio and a measured width of 320 give a height of (int)(320 * 0.5625) =
		// 180, which replaces the height super measured.
		setMeasuredDimension(getMeasuredWidth(), (int) (getMeasuredWidth() * (1.0f * mRatioHeight / mRatioWidth)));
	}
	
}
