package garvalor.mobile.platform.charts;

import android.graphics.Paint;
import android.graphics.Rect;

import garvalor.mobile.platform.charts.graphics.ChartFont;
import garvalor.mobile.platform.charts.graphics.DrawFont;

/**
 * Measures text the way Graphics2D writes it: the text's width plus 2, and the line height of the
 * font ("W" high plus 4), so that laid-out boxes hold what is drawn.
 */
public class TextMeasurer {
	public static Dimension measureString(String text, DrawFont font) {
		if (text == null) {
			text = "";
		}
		Paint paint = ChartFont.createPaint(font == null ? DefaultFonts.getDefaultFont() : font);
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		Rect lineBounds = new Rect();
		paint.getTextBounds("W", 0, 1, lineBounds);
		float width = Math.max(bounds.width(), paint.measureText(text)) + 2;
		return new Dimension(width, lineBounds.height() + 4);
	}

	public Dimension measure(String text, DrawFont font) {
		return measureString(text, font);
	}
}
