package garvalor.mobile.platform.charts;

import garvalor.mobile.platform.charts.appearance.BorderStyle;
import garvalor.mobile.platform.charts.appearance.FillStyle;
import garvalor.mobile.platform.charts.graphics.DrawColor;
import garvalor.mobile.platform.charts.graphics.DrawFont;

/**
 * Font, colours and frame of a text that a text painter draws.
 */
public interface ITextPropertiesProvider {
	boolean isAntialiasing();

	DrawFont getFont();

	DrawColor getBackColor();

	DrawColor getTextColor(DrawColor defaultColor);

	DrawColor getBorderColor(DrawColor defaultColor);

	FillStyle getFillStyle();

	BorderStyle getBorderStyle();
}
