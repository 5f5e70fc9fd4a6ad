package garvalor.mobile.platform.charts.marker;

import android.graphics.RectF;

import garvalor.mobile.platform.charts.ChartElement;
import garvalor.mobile.platform.charts.appearance.BorderStyle;
import garvalor.mobile.platform.charts.appearance.FillStyle;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.graphics.DrawColor;

/**
 * A point marker: its fill and border, and the command that draws it in a rectangle.
 */
public abstract class MarkerBase extends ChartElement {
	private FillStyle fillStyle = new FillStyle();
	private BorderStyle borderStyle = new BorderStyle();

	protected MarkerBase() {
	}

	protected MarkerBase(ChartElement owner) {
		super(owner);
	}

	public FillStyle getFillStyle() {
		return fillStyle;
	}

	public BorderStyle getBorderStyle() {
		return borderStyle;
	}

	@Override
	public void assign(ChartElement source) {
		super.assign(source);
		if (source instanceof MarkerBase) {
			MarkerBase marker = (MarkerBase) source;
			fillStyle = (FillStyle) marker.fillStyle.clone();
			borderStyle = (BorderStyle) marker.borderStyle.clone();
		}
	}

	public abstract DrawCommand createDrawCommand(RectF bounds, DrawColor foreColor, DrawColor color2, DrawColor borderColor,
			int borderThickness);
}
