package garvalor.mobile.platform.charts.utils;

import garvalor.mobile.platform.charts.graphics.DrawColor;

/**
 * Colour helpers of the charts.
 */
public final class ColorUtils {
	private ColorUtils() {
	}

	public static DrawColor colorFromRGBValue(int a, int r, int g, int b) {
		return DrawColor.colorFromARGB(a, r, g, b);
	}

	/**
	 * The first colour laid over the second with the first's alpha (see DrawColor.mixColor).
	 */
	public static DrawColor mixColor(DrawColor c1, DrawColor c2) {
		return DrawColor.mixColor(c1, c2);
	}
}
