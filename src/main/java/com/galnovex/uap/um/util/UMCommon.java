/*
 * Provides Canvas drawing helpers that outline or fill shapes sized to a View's current width and
 * height, plus two string classifiers. The rounded-frame methods all end in the five-argument
 * drawRound. That method sets the given Paint's stroke width and insets the rectangle so the
 * stroke stays inside the view. Border paints come from createBorderPaint, which clamps
 * non-positive widths to 0.
 */
package com.galnovex.uap.um.util;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class UMCommon {
	/*
	 * 绘制头像
	 */
	public static void drawRound(Canvas canvas, View view) {
		drawRound(canvas, view, Color.argb(0x63, 0xfd, 0xfd, 0xfd));
	}

	/*
	 * 绘制头像
	 */
	public static void drawRound(Canvas canvas, View view, int filcolor) {
		Paint mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE); // 绘制空心圆或 空心矩形
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.parseColor("#cfdfee"));
		int linewidth = 2;
		int r = 10;
		drawRound(canvas, view, linewidth, r, mPaint);
	}

	/*
	 * 绘制边框
	 */
	public static void drawLinewithBorder(Canvas canvas, View view,
			int style_top, int color_top, int width_top, int style_left,
			int color_left, int width_left, int style_bottom, int color_bottom,
			int width_bottom, int style_right, int color_right, int width_right,
			int reserved) {
		/* 画上边 */
		Paint topPaint = null;
		topPaint = createBorderPaint(color_top, width_top);

		/* 画左边 */
		Paint leftPaint = null;
		leftPaint = createBorderPaint(color_left, width_left);

		/* 画下边 */
		Paint bottomPaint = null;
		bottomPaint = createBorderPaint(color_bottom, width_bottom);

		/* 画右边 */
		Paint rightPaint = null;
		rightPaint = createBorderPaint(color_right, width_right);

		// Right and bottom lines are pulled in by their own widths. For example, in a 100 px wide
		// view with width_right 4, the right line is drawn at x = 96.
		float framewidth = view.getWidth() - width_right;
		float frameheight = view.getHeight() - width_bottom;

		// 0左边，1上边，2右边，3下边
		canvas.drawLine(0, 0, 0, frameheight, leftPaint);
		canvas.drawLine(0, 0, framewidth, 0, topPaint);
		canvas.drawLine(framewidth, 0, framewidth, frameheight, rightPaint);
		canvas.drawLine(0, frameheight, framewidth, frameheight, bottomPaint);
	}

	private static Paint createBorderPaint(int color, int width) {
		Paint borderPaint = new Paint();
		borderPaint.setStyle(Paint.Style.STROKE); // 绘制空心圆或 空心矩形
		borderPaint.setAntiAlias(true);
		borderPaint.setColor(color);
		// A stroke width of 0 makes Android draw a one-pixel hairline, so a zero or negative width
		// still shows a thin line.
		if (width > 0) {
			borderPaint.setStrokeWidth(width);// 设置圆环的宽度
		} else {
			borderPaint.setStrokeWidth(0);// 设置圆环的宽度
		}
		return borderPaint;
	}

	/*
	 * 绘制矩形边框
	 */
	public static void drawRectwithBorder(Canvas canvas, View view, int filcolor, int linecolor, int linewidth) {
		if (linewidth <= 0) {
			linewidth = 2;
		}
		Paint mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE); // 绘制空心圆或 空心矩形
		mPaint.setAntiAlias(true);
		mPaint.setColor(linecolor);
		Paint fPaint = new Paint();
		fPaint.setColor(filcolor);
		mPaint.setStrokeWidth(linewidth);// 设置圆环的宽度
		int width = view.getWidth();
		int height = view.getHeight();

		// The fill paint keeps the default FILL style and is drawn first, so the outline stroked
		// second sits on top.
		RectF oval = new RectF(0, 0, width, height);
		canvas.drawRect(oval, fPaint);
		canvas.drawRect(oval, mPaint);
	}

	/*
	 * 绘制圆角边框
	 */
	public static void drawRoundwithBorder(Canvas canvas, View view, int filcolor, int linecolor, int linewidth,int linearc) {
		if (linewidth <= 0) {
			linewidth = 2;
		}
		if (linearc <= 0) {
			linearc = 10;
		}
		Paint mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE); // 绘制空心圆或 空心矩形
		mPaint.setAntiAlias(true);
		mPaint.setColor(linecolor);
		Paint fPaint = new Paint();
		fPaint.setColor(filcolor);

		// The fill uses FILL style, which ignores stroke width. Drawing it before the outline
		// keeps the border visible.
		drawRound(canvas, view, linewidth, linearc, fPaint);
		drawRound(canvas, view, linewidth, linearc, mPaint);
	}

	/*
	 * 绘制圆角边框
	 */
	public static void drawRound(Canvas canvas, View view, int linewidth, int r, Paint mPaint) {
		mPaint.setStrokeWidth(linewidth);
		float x1 = 0;
		float y1 = 0;
		// The horizontal inset is half the width, rounded down by integer division, while the
		// vertical inset is the full width. With linewidth 2 on a 100x40 view, the rectangle is
		// (1, 2, 99, 38).
		x1 += linewidth / 2;
		y1 += linewidth;
		float x2 = view.getWidth();
		x2 -= linewidth / 2;
		float y2 = view.getHeight();
		y2 -= linewidth;

		RectF oval = new RectF(x1, y1, x2, y2);
		canvas.drawRoundRect(oval, r, r, mPaint);
	}

	public static boolean isJavascript(String val) {
		// An index above 0 means "(" or "=" at the very first character does not count. So "(a)"
		// is false, while "f(a)" and "javascript:x" are true.
		return (val.startsWith("javascript:") || val.indexOf("(") > 0 || val.indexOf("=") > 0);
	}

	public static boolean isService(String val) {
		return (val.indexOf(".") > 0 && val.indexOf(":") <= 0);
	}
}
