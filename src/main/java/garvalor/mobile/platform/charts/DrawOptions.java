package garvalor.mobile.platform.charts;

import garvalor.mobile.platform.charts.graphics.DrawColor;
import garvalor.mobile.platform.charts.seriesview.SeriesView;

/**
 * The colours a series view draws a point with, taken from the view (its own colour or its palette
 * item) when the options are made.
 */
public abstract class DrawOptions extends ChartElement {
	/**
	 * Side of a pie where the pointer of the selected slice points.
	 */
	public enum PointerLocation {
		Top, Bottom, Left, Right
	}

	private DrawColor color = DrawColor.EMPTY;
	private DrawColor color2 = DrawColor.EMPTY;
	private DrawColor color3 = DrawColor.EMPTY;

	protected DrawOptions() {
	}

	protected DrawOptions(SeriesView seriesView) {
		color = seriesView.actualColor();
		color2 = seriesView.actualColor2();
		color3 = seriesView.actualColor3();
	}

	public DrawColor getColor() {
		return color;
	}

	public void setColor(DrawColor color) {
		this.color = color;
	}

	public DrawColor getColor2() {
		return color2;
	}

	public void setColor2(DrawColor color2) {
		this.color2 = color2;
	}

	public DrawColor getColor3() {
		return color3;
	}

	public void setColor3(DrawColor color3) {
		this.color3 = color3;
	}

	@Override
	public void assign(ChartElement chartElement) {
		super.assign(chartElement);
		if (chartElement instanceof DrawOptions) {
			DrawOptions options = (DrawOptions) chartElement;
			color = options.color;
			color2 = options.color2;
			color3 = options.color3;
		}
	}
}
