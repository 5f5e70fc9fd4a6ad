package garvalor.mobile.platform.charts.legend;

import android.graphics.RectF;

import garvalor.mobile.platform.charts.Dimension;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.graphics.DrawColor;
import garvalor.mobile.platform.charts.graphics.DrawFont;

/**
 * One entry of the legend: a marker and a text.
 */
public interface ILegendItem {
	String getText();

	DrawFont getFont();

	DrawColor getTextColor();

	Dimension getMarkerSize();

	boolean isMarkerVisible();

	boolean isTextVisible();

	DrawCommand createDrawCommand(RectF markerBounds);
}
