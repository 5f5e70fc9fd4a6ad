/*
 * Text view that paints its text rotated by mDegrees around the centre of an offscreen bitmap,
 * instead of letting TextView draw it. setText stores the text in mText and gives TextView an
 * empty string, so super.onDraw paints no text. Each onDraw calls drawCustomText to render the
 * rotated text and tile it into mBitmap. onDraw then paints mBitmap over the view through a
 * repeating shader.
 */
package com.galnovex.chaoke.base.esn.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.R;
import com.galnovex.sns.im.util.common.DensityUtils;

public class RotateTextView extends TextView {

	private static final int DEFAULT_DEGREES = 0;
	private Bitmap mBitmap;
	private Paint mPaint = new Paint();
	// 需要旋转的文字
	private CharSequence mText;
	// 文字需要旋转的角度
	private int mDegrees;

	public RotateTextView(Context context) {
		super(context, null);
	}

	public RotateTextView(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.textViewStyle);
		setGravity(Gravity.CENTER);
		TypedArray a = context
				.obtainStyledAttributes(attrs, R.styleable.RotateTextView);
		mDegrees = a.getDimensionPixelSize(R.styleable.RotateTextView_degree,
				DEFAULT_DEGREES);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());

	}
	/**
	 * 调用该方法之前必须调用setText()方法
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// Resetting the paint clears the shader left by the previous draw before drawCustomText
		// reuses the paint.
		mPaint.reset();
		drawCustomText();
		canvas.save();
		if (mBitmap != null) {
			BitmapShader mBitmapShader = new BitmapShader(mBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			mPaint.setShader(mBitmapShader);
			canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), mPaint);
		}
		/* Invoke its superclass */
		super.onDraw(canvas);
		canvas.restore();
	}

	private void drawCustomText() {
		try {
			mPaint.setColor(getCurrentTextColor());
			mPaint.setTextSize(getTextSize());
			// 提前计算显示区域 以防止文字绘制不全
			int bitmapWidthCalculate = (int) (mText.length() * getTextSize());
			int bitmapHeightCalculate = getFontHeight(getTextSize());
			int fixBitmapHeight = Math.max(bitmapWidthCalculate,
					bitmapHeightCalculate); // 竖直高度不低于文字宽度
			int fixBitmapWidth = bitmapWidthCalculate
					+ DensityUtils.dipTopx(getContext(), 20);
			// x 方向缩进距离
			float xPadding = (float) DensityUtils.dipTopx(getContext(), 10);
			// 提高bitmap显示区域 以免旋转后显示不全
			Bitmap bitmap = Bitmap.createBitmap(fixBitmapWidth,
					fixBitmapHeight, Bitmap.Config.ARGB_4444);
			Canvas canvas = new Canvas(bitmap);
			// bitmap 的中点 为了实现自身中点旋转
			canvas.rotate(mDegrees, fixBitmapWidth / 2.0f,
					fixBitmapHeight / 2.0f);
			// In the example the baseline is (120 - 37) / 2 = 41.5 minus the negative ascent,
			// which centres the line vertically before the rotation acts on it.
			canvas.drawText(mText.toString(), xPadding, (fixBitmapHeight -bitmapHeightCalculate) / 2.0f - mPaint.ascent(), mPaint);
			BitmapShader mBitmapShader = new BitmapShader(bitmap,
					Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			mPaint.setShader(mBitmapShader);
			int w = getMeasuredWidth();
			int h = getMeasuredHeight();
			// Before the view has a measured size, mBitmap is not replaced.
			if (w > 0 && h > 0) {
				mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
				Canvas canvasRect = new Canvas(mBitmap);
				canvasRect.drawRect(0, 0, w, h, mPaint);
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	public void setDegrees(int degree) {
		mDegrees = degree;
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		mText = text;
		super.setText("", type);
	}

	public int getFontHeight(float fontSize) {
		Paint paint = new Paint();
		paint.setTextSize(fontSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Line height is the descent-to-ascent span, rounded up, plus 2 px.
		return (int) Math.ceil(fm.descent - fm.ascent) + 2;
	}

}
