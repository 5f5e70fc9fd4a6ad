package com.galnovex.uap.um.base;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.galnovex.uap.um.util.UMCommon;

import java.util.Map;
import java.util.WeakHashMap;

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
	 * These fields are static scratch values; each view's colours and widths are kept in
	 * viewBorders, so a side whose width key is absent keeps the values from an earlier call for
	 * the same view.
	 */
	private static int topcolor,leftcolor,bottomcolor,rightcolor,color;
	private static int topwidth=0,leftwidth=0,bottomwidth=0,rightwidth=0;
	private static final Map<View, int[]> viewBorders = new WeakHashMap<View, int[]>();
	
	public static void drawBorder(Canvas canvas,View view ,UMAttributeSet attributeSet){
		int[] b = viewBorders.get(view);
		if (b == null) {
			b = new int[9];
		}
		color = b[0]; topcolor = b[1]; leftcolor = b[2]; bottomcolor = b[3]; rightcolor = b[4];
		topwidth = b[5]; leftwidth = b[6]; bottomwidth = b[7]; rightwidth = b[8];
		setAttribute(attributeSet);
		viewBorders.put(view, new int[] { color, topcolor, leftcolor, bottomcolor, rightcolor,
				topwidth, leftwidth, bottomwidth, rightwidth });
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
	 * Each width and colour is popped, so the key is gone from the set afterwards. A second call on
	 * the same set draws with the stored values. Widths must parse as plain integers or parseInt
	 * throws.
	 */
	private static void setAttribute(UMAttributeSet attributeSet){
		if (attributeSet.containsKey(COLOR)) {
			color = UMAttributeHelper.getColor(attributeSet.pop(COLOR));
		}
		if (attributeSet.containsKey(BORDER_TOP_WIDTH)) {
			topcolor = attributeSet.containsKey(BORDER_TOP_COLOR) ? UMAttributeHelper.getColor(attributeSet.pop(BORDER_TOP_COLOR)) : color;
			topwidth = Integer.parseInt(attributeSet
					.pop(BORDER_TOP_WIDTH));
		}
		if (attributeSet.containsKey(BORDER_LEFT_WIDTH)) {
			leftcolor = attributeSet.containsKey(BORDER_LEFT_COLOR) ? UMAttributeHelper.getColor(attributeSet.pop(BORDER_LEFT_COLOR)) : color;
			leftwidth = Integer.parseInt(attributeSet
					.pop(BORDER_LEFT_WIDTH));
		}
		if (attributeSet.containsKey(BORDER_BOTTOM_WIDTH)) {
			bottomcolor = attributeSet.containsKey(BORDER_BOTTOM_COLOR) ? UMAttributeHelper.getColor(attributeSet.pop(BORDER_BOTTOM_COLOR)) : color;
			bottomwidth = Integer.parseInt(attributeSet
					.pop(BORDER_BOTTOM_WIDTH));
		}
		if (attributeSet.containsKey(BORDER_RIGHT_WIDTH)) {
			rightcolor = attributeSet.containsKey(BORDER_RIGHT_COLOR) ? UMAttributeHelper.getColor(attributeSet.pop(BORDER_RIGHT_COLOR)) : color;
			rightwidth = Integer.parseInt(attributeSet
					.pop(BORDER_RIGHT_WIDTH));
		}
		
	}
}
