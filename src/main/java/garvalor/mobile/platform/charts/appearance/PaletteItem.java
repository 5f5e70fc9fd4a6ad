package garvalor.mobile.platform.charts.appearance;

import garvalor.mobile.platform.charts.graphics.DrawColor;

/**
 * One entry of a palette: the main colour, the second (gradient) colour and a third one.
 */
public class PaletteItem {
	private final ColorBlend blend;
	private final DrawColor color3;

	public PaletteItem(ColorBlend blend, DrawColor color3) {
		this.blend = blend;
		this.color3 = color3 == null ? DrawColor.EMPTY : color3;
	}

	public DrawColor color() {
		return blend.colorAt(0);
	}

	public DrawColor color2() {
		return blend.colorAt(1);
	}

	public DrawColor color3() {
		return color3;
	}
}
