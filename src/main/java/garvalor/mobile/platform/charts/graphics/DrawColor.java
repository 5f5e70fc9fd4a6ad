/*
 * Wraps one packed ARGB int and two flags marking the EMPTY and TRANSPARENT sentinels, whose int
 * stays 0. Instances are made by the static factories or the protected flag constructor, and no
 * setter changes them. The one-int factory forces full opacity, while the four-part factory
 * returns the shared TRANSPARENT object for fully transparent white.
 */
package garvalor.mobile.platform.charts.graphics;

import android.graphics.Color;

import garvalor.mobile.platform.charts.utils.CommonUtils;

public final class DrawColor {
	public static DrawColor EMPTY = new DrawColor(true, false);
	public static DrawColor TRANSPARENT = new DrawColor(false, true);
	public static final DrawColor WHITE = colorFromARGB(-1);
	public static final DrawColor BLACK = colorFromARGB(0);
	public static final DrawColor GOLD = colorFromARGB(255, 255, 215, 0);
	public static final DrawColor GRAY = colorFromARGB(-7829368);
	public static final DrawColor SILVER = colorFromARGB(255, 192, 192, 192);
	private boolean empty;
	private boolean transparent;
	private int color = 0;

	private DrawColor(int color) {
		this.color = color;
	}

	protected DrawColor(boolean empty, boolean transparent) {
		this.empty = empty;
		this.transparent = transparent;
	}

	public boolean isEmpty() {
		return this.empty;
	}

	public boolean isTransparent() {
		return this.transparent;
	}

	public int colorValue() {
		return this.color;
	}

	/**
	 * The source alpha is dropped and replaced with 255, so 0 gives opaque black, which is how
	 * BLACK is built.
	 */
	public static DrawColor colorFromARGB(int rgb) {
		int a = 255;
		int r = Color.red(rgb);
		int g = Color.green(rgb);
		int b = Color.blue(rgb);
		int color = Color.argb(a, r, g, b);
		return new DrawColor(color);
	}

	public static DrawColor colorFromARGB(int a, int r, int g, int b) {
		// Only the exact value (0,255,255,255) maps to TRANSPARENT; other zero-alpha colours
		// become ordinary instances.
		if (a == 0 && r == 255 && g == 255 && b == 255) {
			return TRANSPARENT;
		}
		int color = Color.argb(a, r, g, b);
		return new DrawColor(color);
	}

	public DrawColor colorWithAlpha(int alpha) {
		return colorFromARGB(alpha, Color.red(color), Color.green(color), Color.blue(color));
	}

	/**
	 * Blends c1 over c2 by c1's alpha and returns an opaque colour; c2's alpha is ignored. For c1
	 * red 255 with alpha 128 and c2 red 0: a ≈ 0.502, red 128.
	 */
	public static DrawColor mixColor(DrawColor c1, DrawColor c2) {
		float a = Color.alpha(c1.color) / 255f;
		int r = Color.red(c1.color);
		int g = Color.green(c1.color);
		int b = Color.blue(c1.color);

		return colorFromARGB(255, (int) (r * a + (1 - a) * Color.red(c2.color)), (int) (g * a + (1 - a)
				* Color.green(c2.color)), (int) (b * a + (1 - a) * Color.blue(c2.color)));
	}

	public int getRGB() {
		return color;
	}

	public int getRed() {
		return Color.red(color);
	}

	public int getGreen() {
		return Color.green(color);
	}

	public int getBlue() {
		return Color.blue(color);
	}

	/**
	 * transparency is a percentage turned into alpha at 2.55 per point, rounded by
	 * CommonUtils.round. 100 gives alpha 0; lower values give higher alpha.
	 */
	public DrawColor transparentColor(int transparency) {
		return DrawColor.colorFromARGB(CommonUtils.round((100 - transparency) * 2.55), getRed(),
				getGreen(), getBlue());
	}

	/**
	 * null counts as empty.
	 */
	public static boolean isEmpty(DrawColor color) {
		return color == null || color.isEmpty();
	}
}
