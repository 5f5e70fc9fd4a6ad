package garvalor.mobile.platform.charts.seriesview;

import garvalor.mobile.platform.charts.ChartElement;

/**
 * Draw options of a pyramid: the same as a funnel's (colours, the fill style, the view's or its
 * theme's, and the border).
 */
public class PyramidDrawOptions extends FunnelDrawOptions {
	protected PyramidDrawOptions() {
	}

	public PyramidDrawOptions(PyramidSeriesView view) {
		super(view, view.actualFillStyle(), view.getBorderStyle());
	}

	@Override
	protected ChartElement createObjectForClone() {
		return new PyramidDrawOptions();
	}
}
