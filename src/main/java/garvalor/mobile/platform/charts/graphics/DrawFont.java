package garvalor.mobile.platform.charts.graphics;

import android.graphics.Typeface;

/**
 * A font of the chart: family name, size in pixels and style (Typeface.NORMAL, BOLD, ...).
 */
public class DrawFont {
	private final String name;
	private final float size;
	private final int style;

	public DrawFont(String name, float size, int style) {
		this.name = name;
		this.size = size;
		this.style = style;
	}

	public DrawFont(String name, float size) {
		this(name, size, Typeface.NORMAL);
	}

	public String getName() {
		return name;
	}

	public float getSize() {
		return size;
	}

	public int getStyle() {
		return style;
	}

	public Typeface getTypeface() {
		return Typeface.create(name, style);
	}
}
