/*
 * Paints a background and borders into its bounds. The background is a solid color, a bitmap, or a
 * drawable rendered into a bitmap. With a positive radius, color mode draws a rounded fill or
 * outline, and image mode builds the image plus a stroked outline offscreen, then paints it
 * through a BitmapShader clipped to a rounded rectangle. With no radius, the background fills the
 * area and four trapezoids in their own side colors form the border. The shared mPaint is
 * reconfigured step by step, so color, style and stroke width carry over between draws. Setting a
 * bitmap or gradient switches to image mode; setBackgroundColor switches back.
 */
package com.galnovex.uap.um.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * The Class <code>XDrawable</code> description: 自定义绘图对象
 */
public class XDrawable extends Drawable {
	private static final String TAG = "XDrawable";
	/** 画笔 */
	private Paint mPaint;
	
	/** 背景图片 */
	private Bitmap mBackgroundBitmap = null;
	/** 背景色 */
	private int mBackgroundColor = Color.TRANSPARENT;
	/** 是否背景色 */
	private boolean isBackgroundColor = true;
	/** 渐变资源 */
	private Drawable mGradientDrawable = null;
	/** 边线宽度 */
	private int left_width = 0, right_width = 0,top_width = 0, bottom_width = 0;
	/** 边线颜色 */
	private int left_color = Color.TRANSPARENT, right_color = Color.TRANSPARENT,top_color = Color.TRANSPARENT, bottom_color = Color.TRANSPARENT;
	/** 圆角 */
	private int radius = 0;
	/* 边线颜色和宽度*/
	private int broder_width = 1;
	/**
	 * draw() in rounded color mode copies the top width and color into the border fields whenever
	 * the top color is not transparent, and they keep those values after the draw.
	 */
	private int broder_color = Color.TRANSPARENT;

	/**
	 * <dl>
	 * <dt>public XDrawable()</dt>
	 * <dd>Description:默认构造函数</dd>
	 * </dl>
	 */
	public XDrawable() {
		// Most draw paths overwrite the paint color, style and stroke width, so these are only
		// starting values.
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.YELLOW);
		mPaint.setStrokeWidth(1);
	}

	/**
	 * Reads the shared paint's color, which draw() may have replaced with the border color or
	 * black since it was last set.
	 */
	public int getColor() {
		return mPaint.getColor();
	}

	public void setColor(int color) {
		mPaint.setColor(color);
	}

	@Override
	public void draw(Canvas canvas) {
		// Every draw uses (0,0)-(width,height), so any offset of the bounds is ignored and the
		// canvas is assumed to start at the bounds' corner.
		int width = getBounds().width();
		int height = getBounds().height();

		int broder_width = getBroder_width();
		// 存在圆角
		if(radius > 0){
			// 背景色
			if(isBackgroundColor){
				// 上边线颜色不透明时以上边线作为边框
				if(top_color != Color.TRANSPARENT){
					// This persistently overwrites the border width, whose default of 1 would
					// otherwise apply.
					setBroder_width(getTop_width());
					setBroder_color(getTop_color());
				}
				broder_width = getBroder_width();
				// A border width of 0 skips all painting in rounded color mode, even when a
				// background color is set.
				if(broder_width > 0)
					drawRoundAndBgColor(canvas, width, height, radius, broder_width);
			} 
			// 图片
			else if(mBackgroundBitmap != null || mGradientDrawable != null){
				// 定义矩形、圆角
				RectF rect = new RectF(0, 0, width, height);
				// The copy is taken before the shared paint is changed below, so it keeps the
				// caller's alpha and color filter.
				Paint shaderPaint = new Paint(mPaint);
				shaderPaint.setStyle(Style.FILL);
				// Black is opaque, so the offscreen background and outline are drawn at full
				// alpha; the caller's alpha is applied once, through the shader paint.
				mPaint.setColor(Color.BLACK);
				mPaint.setStyle(Style.FILL);
				// 创建图片背景
				Bitmap bmpBG = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				// Bitmap.createBitmap throws for a zero width or height, so this branch needs
				// non-empty bounds; a new bitmap is allocated on every draw.
				Canvas maskCanvas = new Canvas(bmpBG);
				// 画背景
				if(mBackgroundBitmap != null){
					maskCanvas.drawBitmap(mBackgroundBitmap, null, new Rect(0,
							0, width, height), mPaint);
					// A bitmap background uses the border width field, which defaults to 1, while
					// a gradient uses the top width below.
					if(broder_width > 0)
						drawRoundAndBorder(maskCanvas, width, height, radius, broder_width);
				} else{
					// The gradient is rendered into a fresh bitmap at the current size on every
					// draw.
					maskCanvas.drawBitmap(
							drawableToBitmap(width, height, mGradientDrawable), 
							null,
							new Rect(0,0, width, height), 
							mPaint);
					if(this.getTop_width() > 0)
						drawRoundAndBorder(maskCanvas, width, height, radius, this.getTop_width());
				}
				// 创建图片背景管理器
				BitmapShader mBitmapShader = new BitmapShader(
						bmpBG,
						BitmapShader.TileMode.CLAMP,BitmapShader.TileMode.CLAMP);
				// 在画布上画圆角，就像上面的边线一样，只是把画笔的Shader设为图片背景管理器
				// A copy of the paint carries the shader, so alpha and color filter still apply and
				// the shared paint keeps no shader. The colors set above reset the shared paint's
				// alpha, so it is put back for the next draw.
				shaderPaint.setAntiAlias(true);
				shaderPaint.setShader(mBitmapShader);
				canvas.drawRoundRect(rect, radius, radius, shaderPaint);
				mPaint.setAlpha(shaderPaint.getAlpha());
			}
		} else{
			if (isBackgroundColor) {
				// drawColor fills the whole clip, not only the bounds, and uses no paint, so
				// setAlpha and setColorFilter do not affect it.
				canvas.drawColor(mBackgroundColor);
			} else if(mBackgroundBitmap != null || mGradientDrawable != null){
				RectF rect = new RectF(0, 0, width, height);
				// The bitmap is scaled to fill the bounds without keeping its aspect ratio.
				if(mBackgroundBitmap != null)
					canvas.drawBitmap(mBackgroundBitmap, null, rect, mPaint);
				else
					canvas.drawBitmap(drawableToBitmap(width, height, mGradientDrawable), null, rect, mPaint);
			}
		}
		// Only unrounded shapes get the four colored sides.
		drawRect(canvas);
	}

	/**
	 * Draws the rounded color background. With an opaque background, the full rounded rect is
	 * filled in the border color, then an inner rect inset by the border width is filled in the
	 * background color. Example: 100x50, border 2, radius 10 gives inner (2,2,98,48) with radius
	 * 8. With a transparent background, only that inset rect is stroked in the border color.
	 */
	private void drawRoundAndBgColor(Canvas canvas, int width, int height, int radius, int broder_width) {
		// 定义矩形、圆角
		RectF rect = new RectF(0, 0, width, height);
		mPaint.setColor(getBroder_color());
		if(mBackgroundColor == Color.TRANSPARENT){
			mPaint.setStyle(Style.STROKE);
			// The stroke uses the bottom side's width, not the border width.
			mPaint.setStrokeWidth(getBottom_width());
		} else{
			mPaint.setStyle(Style.FILL);
			canvas.drawRoundRect(rect, radius, radius, mPaint);
			mPaint.setColor(mBackgroundColor);
		}
		// 设置宽度
		int broder = getBroder_width();
		// Insetting by the border width on every side leaves a ring of that width in the border
		// color.
		rect.left = broder;
		rect.top = broder;
		rect.right = width - broder;
		rect.bottom = height - broder;
		// 画矩形
		canvas.drawRoundRect(rect, radius - broder, radius - broder, mPaint);
	}
	
	/**
	 * @description 画圆角
	 * @param canvas
	 * @param width
	 * @param height
	 * @param radius
	 * @param borderWidth
	 */
	private void drawRoundAndBorder(Canvas canvas, float width, float height, int radius, int borderWidth) {
		// 定义矩形、圆角
		RectF rect = new RectF(0, 0, width, height);
		mPaint.setColor(getBroder_color());
		mPaint.setStyle(Style.STROKE);
		// The stroke is centered on the rectangle edge, so about half of it falls outside the
		// offscreen bitmap and is cut off.
		mPaint.setStrokeWidth(borderWidth);
		// 画矩形
		canvas.drawRoundRect(rect, radius, radius, mPaint);
	}
	
	@Override
	public void setAlpha(int alpha) {
		// Only draws through mPaint or its shader copy see this alpha; drawColor and the side
		// trapezoids do not.
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		// Corners, colors and bitmaps may leave transparent pixels, so this reports translucent.
		return PixelFormat.TRANSLUCENT;
	}

	/**
	 * Frees the background pixels but keeps the reference and image mode, so call it only once
	 * this drawable will not be drawn again; the gradient drawable is left alone.
	 */
	public void recycle() {
		if (mBackgroundBitmap != null && !mBackgroundBitmap.isRecycled()) {
			mBackgroundBitmap.recycle();
		}
	}

	/*********************************** bitmap ***********************************/
	/**
	 * @description 设置背景图片
	 * @return void
	 */
	public void setBackgroundBitmap(Bitmap mBackgroundBitmap) {
		// Switches to image mode; a previously set gradient stays but is ignored while a bitmap is
		// set.
		this.mBackgroundBitmap = mBackgroundBitmap;
		isBackgroundColor = false;
	}

	public void setGradientDrawable(Drawable drawable) {
		this.mGradientDrawable = drawable;
		isBackgroundColor = false;
	}

	/**
	 * Renders a drawable into a new bitmap of the given size; a negative size returns null.
	 */
	public static Bitmap drawableToBitmap(final int width, final int height, final Drawable drawable) {
		Bitmap bitmap = null;
		if(width >= 0 && height >= 0){
			// An opaque drawable uses RGB_565, which has no alpha and takes 2 bytes per pixel;
			// anything else uses ARGB_8888.
			bitmap = Bitmap.createBitmap(width, height,
					drawable.getOpacity() != PixelFormat.OPAQUE ? 
							Bitmap.Config.ARGB_8888
							: Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			// This changes the bounds of the drawable passed in.
			drawable.setBounds(0, 0, width, height);
			drawable.draw(canvas);
		}
		return bitmap;
	}
	/*********************************** bitmap ***********************************/

	/*********************************** broder ***********************************/
	/**
	 * @description setBackgroundColor
	 * @param color
	 *            设置背景颜色
	 */
	public void setBackgroundColor(int color) {
		// Switches back to color mode; any bitmap or gradient is kept but not drawn.
		mBackgroundColor = color;
		isBackgroundColor = true;
	}
	public int getBroder_color() {
		return broder_color;
	}
	public void setBroder_color(int broder_color) {
		this.broder_color = broder_color;
	}
	public int getBroder_width() {
		return broder_width;
	}
	public void setBroder_width(int broder_width) {
		this.broder_width = broder_width;
	}
	
	public int getLeft_width() {
		return left_width;
	}
	public void setLeft_width(int left_width) {
		this.left_width = left_width;
	}
	public int getRight_width() {
		return right_width;
	}
	public void setRight_width(int right_width) {
		this.right_width = right_width;
	}
	public int getTop_width() {
		return top_width;
	}
	public void setTop_width(int top_width) {
		this.top_width = top_width;
	}
	public int getBottom_width() {
		return bottom_width;
	}
	public void setBottom_width(int bottom_width) {
		this.bottom_width = bottom_width;
	}
	public int getLeft_color() {
		return left_color;
	}
	public void setLeft_color(int left_color) {
		this.left_color = left_color;
	}
	public int getRight_color() {
		return right_color;
	}
	public void setRight_color(int right_color) {
		this.right_color = right_color;
	}
	public int getTop_color() {
		return top_color;
	}
	public void setTop_color(int top_color) {
		this.top_color = top_color;
	}
	public int getBottom_color() {
		return bottom_color;
	}
	public void setBottom_color(int bottom_color) {
		this.bottom_color = bottom_color;
	}
	public int getRadius() {
		return radius;
	}
	/**
	 * A value of 0 or less selects the square path with four colored sides.
	 */
	public void setRadius(int radius_width) {
		this.radius = radius_width;
	}
	
	/**
	 * Paints the four sides only when the radius is not positive; rounded shapes get their outline
	 * inside draw().
	 */
	public void drawRect(Canvas canvas){
		int width = getBounds().width();
		int height = getBounds().height();
		// 无圆角时画四边
		if(getRadius() <= 0){
		drawRect(canvas, width, height);
		}
	}
	/**
	 * Draws colored corner arcs. Each corner's box is twice the radius on each side, for example
	 * (0,0)-(2r,2r) at top left. The arc in that box is split into two 45-degree halves in the
	 * colors of the two adjacent sides.
	 */
	private void oldDraw4ColorRect(Canvas canvas, int width, int height) {
		Paint mPaint = new Paint();
		mPaint.setColor(getLeft_color());
		mPaint.setStyle(Style.FILL);
		int radius = getRadius();
		float dis = (float) ((radius * Math.sqrt(2) - radius) / Math.sqrt(2));
		PointF []pt = new PointF[22];
		pt[0] = new PointF(0, 0);
		pt[1] = new PointF(0, radius );
		pt[2] = new PointF(radius ,radius );
		pt[3] = new PointF(radius ,0 );
		
		pt[4] = new PointF(0,height - radius);
		pt[5] = new PointF(radius,height - radius);
		pt[6] = new PointF(radius,height );
		pt[7] = new PointF(0,height );
		
		pt[8] = new PointF(width - radius,0);
		pt[9] = new PointF(radius,radius);
		pt[10] = new PointF(width,radius );
		pt[11] = new PointF(width - radius,radius);
		
		pt[12] = new PointF(width,height - radius);
		pt[13] = new PointF(width,height );
		pt[14] =  new PointF(width - radius,height );
		pt[15] = new PointF(width - radius,height - radius);

		pt[16] = new PointF(radius*2,radius*2);
		pt[17] = new PointF(0,height - radius*2);
		pt[18] = new PointF(radius*2,height);
		pt[19] = new PointF(width - radius*2,0);

		pt[20] = new PointF(width - radius*2,height - radius*2);
		pt[21] = new PointF(width,radius*2);
		
		drawArcXX(canvas, mPaint, getLeft_color(), getTop_color(),180,pt[0],pt[16]);
		drawArcXX(canvas, mPaint, getTop_color(), getRight_color(),270,pt[19],pt[21]);
		drawArcXX(canvas, mPaint, getRight_color(), getBottom_color(),0,pt[20],pt[13]);
		drawArcXX(canvas, mPaint, getBottom_color(), getLeft_color(),90,pt[17],pt[18]);
	}
	/**
	 * Strokes at a fixed width of 20 with colorA from startAngle and colorB over the next 45
	 * degrees. Example: top left goes 180-225 in the left color, then 225-270 in the top color,
	 * since Android measures angles clockwise from three o'clock.
	 */
	private void drawArcXX(Canvas canvas, Paint mPaint, int colorA, int colorB, int startAngle,
			PointF LT, PointF RB) {
		mPaint.setColor(colorA);
		mPaint.setStyle(Style.STROKE);
		mPaint.setStrokeWidth(20.0F);
		drawArcX(canvas, mPaint, LT, RB, startAngle);
		mPaint.setColor(colorB);
		drawArcX(canvas, mPaint, LT, RB, startAngle + 45);
		mPaint.setXfermode(null);
	}
	private void drawArcX(Canvas canvas, Paint mPaint, PointF lT, PointF rB, int startAngle) {
		RectF roundRect = new RectF(lT.x, lT.y, rB.x, rB.y);
		canvas.drawArc(roundRect, startAngle, 45, false, mPaint);
	}
	/**
	 * Each side is a trapezoid between an outer corner and the corner inset by the side widths, so
	 * adjacent sides meet on a diagonal. Example: 100x40 with left 2, top 4, right 6, bottom 8
	 * gives inner corners (2,4),(94,4),(94,32),(2,32), and the top side
	 * (0,0),(100,0),(94,4),(2,4). A side whose width is 0 has no area.
	 */
	private void drawRect(Canvas canvas, int width, int height) {
		PointF p1 = new PointF(0, 0);
		PointF p2 = new PointF(width,0);
		PointF p3 = new PointF(width,height );
		PointF p4 = new PointF(0,height );
		
		PointF p5 = new PointF(left_width,top_width);
		PointF p6 = new PointF(width - right_width,top_width);
		PointF p7 = new PointF(width - right_width,height - bottom_width);
		PointF p8 = new PointF(left_width,height - bottom_width);
		
		// A fresh paint without anti-aliasing is used, so the drawable's alpha and color filter do
		// not apply; sides drawn later overdraw shared edges.
		Paint mPaint = new Paint();
		mPaint.setColor(getTop_color());
		mPaint.setStyle(Style.FILL);
		Path path = new Path();
		path.moveTo(p1.x, p1.y);
		path.lineTo(p2.x, p2.y);
		path.lineTo(p6.x, p6.y);
		path.lineTo(p5.x, p5.y);
		path.lineTo(p1.x, p1.y);
		canvas.drawPath(path, mPaint);
		
		mPaint.setColor(getRight_color());
		path.reset();
		path.moveTo(p2.x, p2.y);
		path.lineTo(p3.x, p3.y);
		path.lineTo(p7.x, p7.y);
		path.lineTo(p6.x, p6.y);
		path.lineTo(p2.x, p2.y);
		canvas.drawPath(path, mPaint);
		
		mPaint.setColor(getLeft_color());
		path.reset();
		path.moveTo(p1.x, p1.y);
		path.lineTo(p5.x, p5.y);
		path.lineTo(p8.x, p8.y);
		path.lineTo(p4.x, p4.y);
		path.lineTo(p1.x, p1.y);
		canvas.drawPath(path, mPaint);
		
		mPaint.setColor(getBottom_color());
		path.reset();
		path.moveTo(p7.x, p7.y);
		path.lineTo(p3.x, p3.y);
		path.lineTo(p4.x, p4.y);
		path.lineTo(p8.x, p8.y);
		path.lineTo(p7.x, p7.y);
		canvas.drawPath(path, mPaint);
	}
	/**
	 * Draws one line with a new paint of the given color and stroke width.
	 */
	private void drawLine(Canvas canvas, float x,float y,float x1, float y1,float w, int color){
		Paint p = new Paint();
		p.setColor(color);
		p.setStrokeWidth(w);
		canvas.drawLine(x, y, x1, y1, p);
	}
	/**
	 * Closes a polygon through the given points; with no points, pt[0] throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private void drawPath(Canvas canvas, Paint p, PointF ...pt){
		Path path = new Path();
		path.moveTo(pt[0].x, pt[0].y);
		for (int i = 1; i < pt.length; i++) {
			path.lineTo(pt[i].x, pt[i].y);
		}
		path.lineTo(pt[0].x, pt[0].y);
		canvas.drawPath(path, p);
	}
	/*********************************** border ***********************************/
}
