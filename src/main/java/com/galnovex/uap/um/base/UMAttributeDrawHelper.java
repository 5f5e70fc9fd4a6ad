package com.galnovex.uap.um.base;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.galnovex.uap.um.util.UMCommon;

public class UMAttributeDrawHelper {
	public final static String BORDER_TOP_WIDTH = "border-top-width";
	public final static String	 COLOR = "color";
	public final static String BORDER_TOP_COLOR = "border-top-color";
	public final static String	BORDER_BOTTOM_WIDTH = "border-bottom-width";
	public final static String BORDER_BOTTOM_COLOR = "border-bottom-color";
	public final static String	 BORDER_LEFT_COLOR = "border-left-color";
	public final static String	BORDER_RIGHT_COLOR= "border-right-color";
	public final static String	BORDER_LEFT_WIDTH = "border-left-width";
	public final static String	BORDER_RIGHT_WIDTH = "border-right-width";
	
	/**
	 * These fields are static, so a side whose width key is absent keeps the colour and width from
	 * an earlier call, even one made for another view.
	 */
	private static int topcolor,leftcolor,bottomcolor,rightcolor,color;
	private static int topwidth=0,leftwidth=0,bottomwidth=0,rightwidth=0;
	
	public static void drawBorder(Canvas canvas,View view ,UMAttributeSet attributeSet){
		setAttribute(attributeSet);
		UMCommon.drawLinewithBorder(canvas, view, color, topcolor, topwidth, 0, leftcolor, leftwidth, 0, bottomcolor, bottomwidth, 0, rightcolor, rightwidth, 0);
	}
	
	public static void test(Canvas canvas , View view){
		Paint p = new Paint();
		p.setColor(Color.RED);
		p.setStrokeWidth(50);
		canvas.drawLine(0, 0, view.getWidth()-1, 0, p);
		canvas.drawLine(0, 0, 0, view.getHeight()-1, p);
		canvas.drawLine(view.getWidth()-1, 0, view.getWidth()-1, view.getHeight()-1, p);
		canvas.drawLine(0, view.getHeight()-1,view.getWidth()-1, view.getHeight()-1, p);
	}
	
	/**
	 * Each width is popped, so the key is gone from the set afterwards. A second call on the same
	 * set draws with the stored values. Widths must parse as plain integers or parseInt throws.
	 */
	private static void setAttribute(UMAttributeSet attributeSet){
		if (attributeSet.containsKey(BORDER_TOP_WIDTH)) {
			topcolor = Color.RED;
			topwidth = Integer.parseInt(attributeSet
					.pop(BORDER_TOP_WIDTH));
		}
		if (attributeSet.containsKey(BORDER_LEFT_WIDTH)) {
			leftcolor = Color.YELLOW;
			leftwidth = Integer.parseInt(attributeSet
					.pop(BORDER_LEFT_WIDTH));
		}
		if (attributeSet.containsKey(BORDER_BOTTOM_WIDTH)) {
			bottomcolor = Color.BLACK;
			bottomwidth = Integer.parseInt(attributeSet
					.pop(BORDER_BOTTOM_WIDTH));
		}
		if (attributeSet.containsKey(BORDER_RIGHT_WIDTH)) {
			rightcolor = Color.BLUE;
			rightwidth = Integer.parseInt(attributeSet
					.pop(BORDER_RIGHT_WIDTH));
		}
		
	}
}
