/*
 * Paints a four-sided border, each side in its own color, across the whole canvas it is given.
 * With a radius of 0 or less, draw fills four trapezoids whose inner edges are inset by each
 * side's width. With a positive radius it instead fills a band r thick around the edge, using
 * two-colored quarter-circle wedges at the corners and rectangles along the sides, and does not
 * read the widths. The setters only configure state that draw reads, so they must be called before
 * drawing.
 */
package com.galnovex.uap.um.base;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

public class XBackgroundPainter {
	/**
	 * Widths are in canvas pixels; colors are ARGB ints, so the default 0 paints fully
	 * transparent.
	 */
	private int left_width = 0;
	private int right_width = 0;
	private int top_width = 0;
	private int bottom_width = 0;
	private int left_color = 0;
	private int right_color = 0;
	private int top_color = 0;
	private int bottom_color = 0;
	private int radius = 0;//默认半径为0，适用于普通的border
	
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

	public void setRadius(int radius) {
		this.radius = radius;
	}

	/**
	 * Fills the polygon through the given points, closing it back to the first one; at least one
	 * point is required.
	 */
	private void drawPath(Canvas canvas, Paint paint, PointF...points){
		Path path = new Path();
		
		path.moveTo(points[0].x, points[0].y);
		for (int i = 1; i < points.length; i++){
			path.lineTo(points[i].x, points[i].y);
		}
		
		path.lineTo(points[0].x, points[0].y);
		canvas.drawPath(path, paint);
	}
	
	public void draw(Canvas canvas){
		int w = canvas.getWidth();
		int h = canvas.getHeight();
		
		// Any non-positive radius, including the default, takes the square-cornered path.
		if (this.getRadius() <= 0){
			this.drawRect(canvas, w, h);
		}
		else{
			Paint paint = new Paint();
			paint.setColor(this.getLeft_color());
			paint.setStyle(Paint.Style.FILL);

			int r = this.getRadius();
			float r1 = (float)((r * Math.sqrt(2) - r)/Math.sqrt(2));
			PointF point0 = new PointF(0, 0);
			PointF point1 = new PointF(0, r);
			PointF point2 = new PointF(r, r);
			PointF point3 = new PointF(r, 0);
			PointF point4 = new PointF(0, h - r);
			PointF point5 = new PointF(r, h - r);
			PointF point6 = new PointF(r, h);
			PointF point7 = new PointF(0, h);
			PointF point8 = new PointF(w - r, 0);
			PointF point9 = new PointF(r, r);
			PointF point10= new PointF(w, r);
			PointF point11= new PointF(w - r, r);
			PointF point12= new PointF(w, h - r);
			PointF point13= new PointF(w, h);
			PointF point14= new PointF(w - r, h);
			PointF point15= new PointF(w - r, h - r);
			// Each corner oval is the 2r by 2r square in that corner, centred r in from both
			// edges; e.g. r = 10 on a 100x60 canvas gives the top-left oval (0,0)-(20,20) and the
			// bottom-right one (80,40)-(100,60).
			PointF point16= new PointF(2*r, 2*r);
			PointF point17= new PointF(0, h - 2*r);
			PointF point18= new PointF(2*r, h);
			PointF point19= new PointF(w - 2*r, 0);
			PointF point20= new PointF(w - 2*r, h - 2*r);
			PointF point21= new PointF(w , 2*r);
			
			// Angles run clockwise from 3 o'clock, so start 180 covers the top-left quarter: the
			// left color from 180 to 225 degrees, then the top color up to 270.
			drawArcXX(canvas, paint, this.getLeft_color(), this.getTop_color(), 180, point0, point16);
			drawArcXX(canvas, paint, this.getTop_color(), this.getRight_color(), 270, point19, point21);
			drawArcXX(canvas, paint, this.getRight_color(), this.getBottom_color(), 0, point20, point13);
			drawArcXX(canvas, paint, this.getBottom_color(), this.getLeft_color(), 90, point17, point18);
			paint.setColor(this.getTop_color());
			// Side strips are r thick and span between the corner ovals' centres, e.g. the top one
			// is (r,0)-(w-r,r); the rectangle inside the strips stays unpainted.
			drawPath(canvas, paint, point3, point8, point11, point2);
			paint.setColor(this.getBottom_color());
			drawPath(canvas, paint, point5, point15, point14, point6);
			paint.setColor(this.getLeft_color());
			drawPath(canvas, paint, point1, point2, point5, point4);
			paint.setColor(this.getRight_color());
			drawPath(canvas, paint, point10, point12, point15, point11);
		}
	}
	
	/**
	 * Splits one 90-degree corner into two 45-degree wedges, color1 first, then color2 from start
	 * + 45.
	 */
	private void drawArcXX(Canvas canvas, Paint paint, int color1, int color2, 
			int start, PointF rectPoint0, PointF rectPoint1){
		paint.setColor(color1);
		drawArcX(canvas, paint, rectPoint0, rectPoint1, start);
		paint.setColor(color2);
		drawArcX(canvas, paint, rectPoint0, rectPoint1, start + 45);
	}
	
	private void drawArcX(Canvas canvas, Paint paint, PointF rectPoint0, PointF rectPoint1,int start){
		// Starting a degree early and sweeping 47 rather than 45 overlaps each neighbouring wedge
		// by a degree, so no seam shows; with useCenter true each is filled as a pie slice, e.g.
		// start 180 covers 179 to 226.
		canvas.drawArc(new RectF(rectPoint0.x,rectPoint0.y,rectPoint1.x,rectPoint1.y), start - 1,47,true,paint);
	}

	private void drawRect(Canvas canvas, int width, int height){
		PointF A1 = new PointF(0, 0);
		PointF B1 = new PointF(width, 0);
		PointF C1 = new PointF(width, height);
		PointF D1 = new PointF(0, height);
		// Inner corners are inset from the outer ones by the side widths; e.g. 100x50 with left 2
		// and top 4 puts A2 at (2,4).
		PointF A2 = new PointF(this.getLeft_width(), this.getTop_width());
		PointF B2 = new PointF(width - this.getRight_width(), this.getTop_width());
		PointF C2 = new PointF(width - this.getRight_width(), height - this.getBottom_width());
		PointF D2 = new PointF(this.getLeft_width(), height - this.getBottom_width());
		
		Paint paint = new Paint();
		paint.setColor(this.getTop_color());
		paint.setStyle(Paint.Style.FILL);
		
		// Each side joins its outer edge to its inner edge, so each corner is split between the
		// two adjacent colors along the diagonal from outer to inner corner.
		Path path = new Path();
		
		path.moveTo(A1.x, A1.y);
		path.lineTo(B1.x, B1.y);
		path.lineTo(B2.x, B2.y);
		path.lineTo(A2.x, A2.y);
		path.lineTo(A1.x, A1.y);
		canvas.drawPath(path, paint);
		
		paint.setColor(this.getRight_color());
		path.reset();
		
		path.moveTo(B1.x, B1.y);
		path.lineTo(C1.x, C1.y);
		path.lineTo(C2.x, C2.y);
		path.lineTo(B2.x, B2.y);
		path.lineTo(B1.x, B1.y);
		canvas.drawPath(path, paint);
		
		paint.setColor(this.getLeft_color());
		path.reset();
		
		path.moveTo(A1.x, A1.y);
		path.lineTo(A2.x, A2.y);
		path.lineTo(D2.x, D2.y);
		path.lineTo(D1.x, D1.y);
		path.lineTo(A1.x, A1.y);
		canvas.drawPath(path, paint);
		
		// Sides are drawn top, right, left, bottom, so where widths overlap, later colors cover
		// earlier ones.
		paint.setColor(this.getBottom_color());
		path.reset();
		
		path.moveTo(C2.x, C2.y);
		path.lineTo(C1.x, C1.y);
		path.lineTo(D1.x, D1.y);
		path.lineTo(D2.x, D2.y);
		path.lineTo(C2.x, C2.y);
		canvas.drawPath(path, paint);
	}
	
	private void drawLine(Canvas canvas, float x1, float y1, float x2, float y2, float width, int color){
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setStrokeWidth(width);
		canvas.drawLine(x1, y1, x2, y2, paint);
	}
}
