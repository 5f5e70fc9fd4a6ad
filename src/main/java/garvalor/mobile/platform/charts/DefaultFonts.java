package garvalor.mobile.platform.charts;

import android.graphics.Typeface;

import garvalor.mobile.platform.charts.graphics.DrawFont;

/**
 * The fonts chart elements use when none is set.
 */
public final class DefaultFonts {
	private static final DrawFont DEFAULT_FONT = new DrawFont("sans-serif", 18, Typeface.BOLD);
	private static final DrawFont SYSTEM_FONT_13 = new DrawFont("sans-serif", 13);

	private DefaultFonts() {
	}

	/** Titles. */
	public static DrawFont getDefaultFont() {
		return DEFAULT_FONT;
	}

	/** Axis labels, legend and point labels. */
	public static DrawFont getSystemFont13() {
		return SYSTEM_FONT_13;
	}
}
