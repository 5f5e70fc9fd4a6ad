/*
 * Static chart helpers that resolve an element's appearance through its owning chart, adjust a
 * color for the selected state, round, inflate rectangles and convert sizes by display density.
 */
package garvalor.mobile.platform.charts.utils;

import android.content.Context;
import android.graphics.RectF;
import android.util.TypedValue;

import garvalor.mobile.platform.charts.ChartControl;
import garvalor.mobile.platform.charts.ChartElement;
import garvalor.mobile.platform.charts.appearance.MainAppearance;
import garvalor.mobile.platform.charts.graphics.DrawColor;

public final class CommonUtils 
{
	public static MainAppearance getActualAppearance(ChartElement currentObj)
	{
		ChartControl parent = findOwnerChart(currentObj); 
		return parent != null ? parent.getAppearance() : null;
	}
	
	/**
	 * Walks the owner chain upward until an object whose class is exactly ChartControl; a subclass
	 * does not match, and a null owner ends the walk with null.
	 */
	private static ChartControl findOwnerChart(ChartElement currentObj)
	{
		if (currentObj == null)
			return null;
		else
		{
			if (currentObj.getClass() == ChartControl.class)
				return (ChartControl)currentObj;
			else
				return findOwnerChart(currentObj.getOwner());
		}
	}

	/**
	 * Only a selected, non-null, non-empty color is replaced by its mix with a fixed color; all
	 * others return unchanged.
	 */
	public static DrawColor correctColorForState(DrawColor initialColor, boolean selected)
	{
		if (selected && initialColor != null && initialColor.isEmpty() == false)
		{
			initialColor = ColorUtils.mixColor(ColorUtils.colorFromRGBValue(125, 0, 0, 0), initialColor);
		}
		return initialColor;
	}
	
	/**
	 * Rounds half up: 2.5 gives 3, while -2.5 gives floor(-2.0) = -2.
	 */
	public static int round(double value)
	{
		return (int)Math.floor(0.5 + value);
	}
	
	public static boolean stringIsEmpty(String checkString)
	{
		return checkString == null || checkString.length() == 0;
	}
	
	public static RectF inflateRect(RectF rect, float dx, float dy)
	{
		RectF res = new RectF(rect);
		res.inset(-dx, -dy);
		return res;
	}

	public static boolean isPad()
	{
		return false;
	}

	public static float dip2PX(Context context,float size)
	{
		 return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, context.getResources().getDisplayMetrics());
	}

	/**
	 * Read by getPx2dp and getPx2sp, so setContext must be called before either.
	 */
	private  static  Context context;

	public static void setContext(Context c)
	{
		context = c;
	}

	public static Context getContext(Context c)
	{
		return context;
	}

	public static int getPx2dp(float value)
	{
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int)(value * scale + 0.5f);
	}

	public static int getPx2sp(float value)
	{
		// Divides the already rounded getPx2dp result by density and rounds again: 10 at density
		// 2.0 gives 20 / 2.0 + 0.5 = 10.5, truncated to 10.
		return (int)(getPx2dp(value) / context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
