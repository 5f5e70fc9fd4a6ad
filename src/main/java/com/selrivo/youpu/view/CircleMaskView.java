/*
 * Draws a translucent dark mask over the whole view, leaving a centred circular hole ringed by a
 * white stroke. The circle's diameter is the view width minus the horizontal padding on each side.
 * Four rectangles cover the area outside the circle's bounding square. A difference clip then
 * fills the square's corners outside the circle, and finally the ring is stroked. The padding set
 * through setHorizontalPadding is read on each onDraw.
 */
package com.selrivo.youpu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class CircleMaskView extends View {
	private int strokeColor = Color.parseColor("#FFFFFF");
	/**
	 * Given in dp; the constructor converts it to pixels for the current display, so 1 becomes 3
	 * px at a density of 3.0.
	 */
	private int strokeWidth = 1;
	private int padding;
	private int circleTop;
	private int circleSize;
	// 初始化画笔
	private Paint paint;
	private final Path path;
	public CircleMaskView(Context context) {
		this(context, null);
	}
	public CircleMaskView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public CircleMaskView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		strokeWidth = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, strokeWidth, getResources()
				.getDisplayMetrics());

		paint = new Paint();

		paint.setAntiAlias(true);
		path = new Path();

	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 绘制遮罩

		 circleSize = getWidth()-padding*2;
		 // Centres the square vertically: width 1080, padding 40 and height 1920 give circleSize
		 // 1000 and circleTop 460.
		 circleTop = (getHeight()-circleSize)/2;

		// 设置画笔颜色
		paint.setColor(Color.parseColor("#aa000000"));

		// 设置画笔的风格：实心
		paint.setStyle(Paint.Style.FILL);
		// Left and right strips span the full height; the next two rectangles fill only above and
		// below the square, so no area is painted twice.
		canvas.drawRect(0,0, padding,getHeight(), paint);
		canvas.drawRect(getWidth()-padding,0, getWidth(),getHeight(), paint);
		canvas.drawRect(padding,0, getWidth()-padding,circleTop, paint);
		canvas.drawRect(padding,getHeight()-circleTop, getWidth()-padding, getHeight(), paint);
		// Limits the following fill to the bounding square so it cannot darken the strips again.
		canvas.clipRect(padding, circleTop,getWidth()-padding, getHeight()-circleTop);
		path.reset();
		// The hole is 3 px smaller in radius than the ring drawn below, so the dark fill reaches
		// under the stroke and no gap shows between them.
		path.addCircle(getWidth()/2, getHeight()/2,(getWidth()-padding*2)/2-3,Path.Direction.CCW);
		try{
			// If this clip throws, the error is printed and drawing continues, and the next fill
			// then covers the whole square, hole included.
			canvas.clipPath(path, Region.Op.DIFFERENCE);
		}catch (Exception e){
			e.printStackTrace();
		}
		canvas.drawRect(padding,circleTop, getWidth()-padding,getHeight()-circleTop, paint);
		paint.setColor(strokeColor);
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawCircle(getWidth() / 2, getHeight() / 2,(getWidth()-padding*2)/2, paint);
	}
	
	/**
	 * 设置左右padding
	 * @param padding
	 */
	public void setHorizontalPadding(int padding){
		// Does not invalidate the view; the new value is used on the next onDraw.
		this.padding = padding;
	}
}
