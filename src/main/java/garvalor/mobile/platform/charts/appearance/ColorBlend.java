package garvalor.mobile.platform.charts.appearance;

import java.util.ArrayList;

import garvalor.mobile.platform.charts.graphics.DrawColor;

/**
 * The colours of a palette entry that blend into each other (first and second colour).
 */
public class ColorBlend extends ArrayList<DrawColor> {
	public DrawColor colorAt(int index) {
		if (index >= size()) {
			return DrawColor.EMPTY;
		}
		DrawColor color = get(index);
		return color == null ? DrawColor.EMPTY : color;
	}
}
