/*
 * Draws the view's image clipped to rounded corners or, when the circle flag is set, to a centered
 * circle. The constructor reads the radius and circle flag from styled attributes and decodes a
 * fallback bitmap from android:src or a bundled camera icon. Each onDraw turns the current
 * drawable into a bitmap with toBitmap. It then scales that bitmap with stretchBitmap in rounded
 * mode or fitBitmap in circle mode, masks it with cropRound or cropCircle, and draws the result at
 * the padding offset. onMeasure takes the parent's spec sizes as they are.
 */
package com.selrivo.youpu.app.checking.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.AppResources;

/**
 * @Fileoverview 显示圆角的ImageView
 **/
public class RadiuImageView extends ImageView {
	
	private Paint circlePaint;//圆形显示
	private Paint roundPaint;//圆角显示
	
	private boolean circle;//是否显示圆形
	
	/**
	 * Corner radius in pixels for the non-circle path, read from styleable index 1 with a default
	 * of 0, which gives square corners.
	 */
	private float radius;//圆角的大小
	/**
	 * Returned by toBitmap whenever getDrawable() returns null; it is decoded only in the
	 * constructor, so later image changes on the view do not replace it.
	 */
	private Bitmap defaultBitmap;//图片

	public RadiuImageView(Context context) {
		this(context, null);
	}

	public RadiuImageView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.customImageViewStyle);
	}

	public RadiuImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray ta = context.obtainStyledAttributes(attrs,
				AppResources.Styleable.RadiuImageView, defStyle, 0);
		radius = ta.getDimension(1,
				0);
		circle = ta
				.getBoolean(0, false);
		// The android:src resource id is read from the raw attributes so that a bitmap is kept for
		// the null-drawable case; with no attrs or no src the camera icon is used instead.
		int src = attrs == null ? 0 : attrs.getAttributeResourceValue(
				"http://schemas.android.com/apk/res/android", "src", 0);
		if (src != 0) {
			defaultBitmap = BitmapFactory.decodeResource(getResources(), src);
		} else {
			// 如果ImageView没设置图片，设另外一个默认的
			defaultBitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.icon_checking_camera);
		}
		ta.recycle();

		roundPaint = new Paint();
		roundPaint.setAntiAlias(true);

		circlePaint = new Paint();
		circlePaint.setAntiAlias(true);
	}

	@Override
	public void onDraw(Canvas canvas) {

		int width = canvas.getWidth() - getPaddingLeft() - getPaddingRight();
		int height = canvas.getHeight() - getPaddingTop() - getPaddingBottom();

		Drawable drawable = getDrawable();

		Bitmap bitmap = toBitmap(drawable);

		// Circle mode keeps the aspect ratio and centers the image, while rounded mode stretches
		// it to fill the whole inner area, so its proportions can change.
		if (circle) {
			Bitmap newBitmap = fitBitmap(bitmap, width, height);
			Bitmap circleCroppedBitmap = cropCircle(newBitmap, width, height);
			canvas.drawBitmap(circleCroppedBitmap, getPaddingLeft(),
					getPaddingTop(), null);
		} else {
			Bitmap newBitmap = stretchBitmap(bitmap, width, height);
			Bitmap roundCroppedBitmap = cropRound(newBitmap, width, height);
			canvas.drawBitmap(roundCroppedBitmap, getPaddingLeft(),
					getPaddingTop(), null);
		}
	}

	private Bitmap cropRound(Bitmap newBitmap, int width, int height) {
		Paint pt = new Paint();
		pt.setAntiAlias(true);
		Bitmap outPut = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(outPut);
		RectF rect = new RectF(0, 0, width, height);
		// The round rect is drawn first as an opaque mask; SRC_IN then keeps the image's pixels
		// only where the mask has alpha, so the corners outside the arcs stay transparent. If the
		// image is null, only the mask shape remains in the output.
		canvas.drawRoundRect(rect, radius, radius, pt);

		PorterDuff.Mode mode = PorterDuff.Mode.SRC_IN;
		pt.setXfermode(new PorterDuffXfermode(mode));
		if (newBitmap != null) {
			canvas.drawBitmap(newBitmap, 0, 0, pt);
		}

		return outPut;
	}

	private Bitmap cropCircle(Bitmap newBitmap, int width, int height) {
		Paint pt = new Paint();
		pt.setAntiAlias(true);
		Bitmap outPut = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(outPut);
		int circleWidth = Math.min(width, height);
		// The diameter is the shorter side, so a 200x100 area gets a circle of radius 50 centered
		// at (100, 50).
		canvas.drawCircle(width / 2, height / 2, circleWidth / 2, pt);

		PorterDuff.Mode mode = PorterDuff.Mode.SRC_IN;
		pt.setXfermode(new PorterDuffXfermode(mode));
		if (newBitmap != null) {
			// These offsets center the fitted bitmap and go negative when it is larger than the
			// area. For example, a 200x150 bitmap in a 200x100 area gives dy = -25, so the
			// overflow is cut evenly at the top and bottom.
			int dx = (width - newBitmap.getWidth()) / 2;
			int dy = (height - newBitmap.getHeight()) / 2;
			canvas.drawBitmap(newBitmap, dx, dy, pt);
		}
		return outPut;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The spec sizes are used whatever their mode, so wrap_content fills the space the parent
		// offers instead of sizing to the image.
		int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(widthSize, heightSize);
	}

	/**
	 * 将drawable的属性转为bitmap对象
	 */
	private Bitmap toBitmap(Drawable drawable) {
		Bitmap bitmap = null;
		if (drawable == null) {// 如果图片为空显示缺省图标，如果缺省图标设置为空，返回null
			if (defaultBitmap != null) {
				bitmap = defaultBitmap;
			} else {
				bitmap = null;
			}
		} else if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			// Other drawables are rendered once at their intrinsic size, or the view's size when they have none.
			int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : Math.max(1, getWidth());
			int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : Math.max(1, getHeight());
			bitmap = Bitmap.createBitmap(w,
					h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}
		return bitmap;
	}

	/**
	 * 对bitmap进行拉伸，在一般情况下，控件的长宽可能和图片的长宽是不一样的。
	 */
	private Bitmap stretchBitmap(Bitmap bitmap, int width, int height) {
		Bitmap newBitmap = null;
		if (bitmap == null) {
			return newBitmap = null;
		} else {
			int bitmapWidth = bitmap.getWidth();
			int bitmapHeight = bitmap.getHeight();
			Matrix matrix = new Matrix();
			// Separate x and y factors make the result exactly width x height; for example,
			// 400x300 into 200x100 scales by 0.5 and by about 0.33.
			float scaleWidth = ((float) width / bitmapWidth);
			float scaleHeight = ((float) height / bitmapHeight);
			matrix.postScale(scaleWidth, scaleHeight);
			newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth,
					bitmapHeight, matrix, true);
			return newBitmap;
		}
	}

	/**
	 * 对bitmap进行等比缩放，图片比控件小时保持原大小。
	 */
	private Bitmap fitBitmap(Bitmap bitmap, int width, int height) {
		Bitmap newBitmap = null;
		if (bitmap != null) {
			int bitmapWidth = bitmap.getWidth();
			int bitmapHeight = bitmap.getHeight();

			int dx = (width - bitmapWidth) / 2;
			int dy = (height - bitmapHeight) / 2;

			// The bitmap keeps its original size only when it is smaller than the area on both
			// sides; cropCircle centers it later.
			if (dx > 0 && dy > 0) { // 如果图片太小就不进行拉伸，只平移一下位置。
				newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth,
						bitmapHeight, null, true);
			} else {// 进行拉伸
				// The scale comes from the bitmap's longer side: 400x300 into 200x100 uses 200/400
				// = 0.5 and gives 200x150, which cropCircle then centers and clips. The view's own
				// proportions are not checked, so the result can still overflow the other side.
				float scale = 1.0f;
				if (bitmapWidth > bitmapHeight) {
					scale = ((float) width / bitmapWidth);
				} else {
					scale = ((float) height / bitmapHeight);
				}
				Matrix matrix = new Matrix();
				matrix.postScale(scale, scale);
				newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth,
						bitmapHeight, matrix, true);
			}
		}
		return newBitmap;
	}
}
