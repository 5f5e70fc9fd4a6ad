/*
 * A hand-drawn slider: a gray track line, a black line from the start up to x, and a round thumb
 * image centred on x. Position and size are static fields, so every instance shares x, radius,
 * width and max. Touch clamps x into the track and redraws on move while the finger stays within
 * 15 px above or below the bar.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galnovex.uap.um.util.BitmapUtil;

public class UMSeekbar2 extends View {
	private Context mContext = null;
	/**
	 * radious is recomputed as height/2 on every draw; x is the thumb centre and y the last touch
	 * y.
	 */
	private static float radious = 18, x = 18, y = 100;
	public static float height = 36;
	public static float width = 200;
	/**
	 * Track pixels per unit of max, set by setMax.
	 */
	public static float distance = 1;
	public static float max = 100;

	public UMSeekbar2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public UMSeekbar2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public UMSeekbar2(Context context) {
		super(context);
		init(context);
	}

	public void init(Context context) {
		this.mContext = context;
		setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				// Clamps x into the track, e.g. width 200 and radius 18 allow 18 to 182, so a
				// touch at 195 gives 182. Every action updates x, but only a move inside the band
				// redraws.
				x = Math.max(radious, Math.min(event.getX(), width - radious));
				y = event.getY();
				switch (action) {
				case MotionEvent.ACTION_MOVE:
					if (y < height + 15 && y > -15 && event.getX() > radious
							&& event.getX() < width - radious) {
						invalidate();
					}
					break;
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_UP:
					break;
				}
				// Returning true keeps the rest of the gesture coming to this listener.
				return true;
			}
		});
	}

	// 设置最大值
	public void setMax(float max) {
		UMSeekbar2.max = max;
		// Example: width 200 and max 50 give 4 px per unit.
		distance = width / UMSeekbar2.max;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Thumb diameter equals height, e.g. 36 gives radius 18.
		radious = height / 2;
		// 清屏操作
		canvas.drawARGB(0, 0, 0, 0);
		Paint paint1 = new Paint();
		Paint paint2 = new Paint();
		paint1.setColor(Color.BLACK);
		paint2.setColor(Color.GRAY);
		paint1.setStrokeWidth(2);
		paint2.setStrokeWidth(2);
		// The thumb image is loaded and rounded again on every draw.
		Bitmap barButton = toRoundBitmap(BitmapUtil.getBitmapFromSrc("com.galnovex.uap.um.drawable", "right_item_press.png"));
		// Track runs at y radious-1 from one radius in to one radius before the end; the black
		// part covers it up to x.
		canvas.drawLine(radious, radious - 1, width - radious, radious - 1,
				paint2);
		canvas.drawLine(radious, radious - 1, x, radious - 1, paint1);
		// Left edge at x minus radius centres the thumb on x.
		canvas.drawBitmap(barButton, x - radious, 0, paint1);
	}

	/**
	 * Scales the bitmap to a 2×radius square, paints an opaque rounded rect whose corner radius
	 * equals radius, a circle, then draws the scaled bitmap with SRC_IN so it shows only inside
	 * that circle and the corners stay transparent.
	 */
	public Bitmap toRoundBitmap(Bitmap bitmap) {
		// 原图的宽高
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float realWidth = UMSeekbar2.radious * 2;// 目标宽度
		float realHeight = UMSeekbar2.radious * 2;// 目标高度

		// 获取宽高缩放比例
		float sx = realWidth / width;
		float sy = realHeight / height;
		// 定义矩阵对象，矩阵变换,进行图片缩放
		Matrix matrix = new Matrix();
		// 缩放变换
		matrix.postScale(sx, sy);
		// 生成原始Bitmap的拷贝，然后通过矩阵变换，得到原始Bitmap拷贝通过缩放生成的新的bitmap
		Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		float src_width = UMSeekbar2.radious * 2;// 矩形的宽度
		float src_height = UMSeekbar2.radious * 2;// 矩形的高度

		// 在新建的透明bitmap上绘画
		Bitmap output = Bitmap.createBitmap((int) src_width, (int) src_height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect((int) 0f, (int) 0f, (int) src_width,
				(int) src_height);// 定义矩形大小
		RectF rectF = new RectF(rect);// 定义矩形
		paint.setAntiAlias(true);// 防止边缘锯齿
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xFF424242);
		canvas.drawRoundRect(rectF, UMSeekbar2.radious, UMSeekbar2.radious,
				paint);// 画矩形，4个角圆角化
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		canvas.drawBitmap(scaled, null, rect, paint);

		return output;
	}

}
