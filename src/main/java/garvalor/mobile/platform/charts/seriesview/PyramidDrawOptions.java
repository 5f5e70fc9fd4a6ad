package garvalor.mobile.platform.charts.seriesview;

import garvalor.mobile.platform.charts.ChartElement;
import garvalor.mobile.platform.charts.SimplePlotDrawOptions;
import garvalor.mobile.platform.charts.appearance.BorderStyle;
import garvalor.mobile.platform.charts.appearance.FillStyle;

/**
 * Draw options of a pyramid: colours, the fill style (the view's or its theme's) and the border.
 */
public class PyramidDrawOptions extends SimplePlotDrawOptions {
	private FillStyle fillStyle;
	private BorderStyle borderStyle;

	protected PyramidDrawOptions() {
		fillStyle = new FillStyle();
		borderStyle = new BorderStyle();
	}

	public PyramidDrawOptions(PyramidSeriesView view) {
		super(view);
		fillStyle = (FillStyle) view.actualFillStyle().clone();
		borderStyle = (BorderStyle) view.getBorderStyle().clone();
	}

	public FillStyle getFillStyle() {
		return fillStyle;
	}

	public BorderStyle getBorderStyle() {
		return borderStyle;
	}

	@Override
	protected ChartElement createObjectForClone() {
		return new PyramidDrawOptions();
	}

	@Override
	public void assign(ChartElement source) {
		super.assign(source);
		if (source instanceof PyramidDrawOptions) {
			PyramidDrawOptions options = (PyramidDrawOptions) source;
			fillStyle = (FillStyle) options.fillStyle.clone();
			borderStyle = (BorderStyle) options.borderStyle.clone();
		}
	}
}
