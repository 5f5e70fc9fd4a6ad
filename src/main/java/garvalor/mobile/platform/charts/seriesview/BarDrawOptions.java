package garvalor.mobile.platform.charts.seriesview;

import garvalor.mobile.platform.charts.ChartElement;
import garvalor.mobile.platform.charts.DrawOptions;
import garvalor.mobile.platform.charts.appearance.BorderStyle;
import garvalor.mobile.platform.charts.appearance.FillStyle;

/**
 * Draw options of a bar: colours, the fill style (the view's or its theme's) and the border.
 */
public class BarDrawOptions extends DrawOptions {
	private FillStyle fillStyle;
	private BorderStyle borderStyle;

	protected BarDrawOptions() {
		fillStyle = new FillStyle();
		borderStyle = new BorderStyle();
	}

	public BarDrawOptions(BarSeriesView view) {
		super(view);
		fillStyle = (FillStyle) view.getActualFillStyle().clone();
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
		return new BarDrawOptions();
	}

	@Override
	public void assign(ChartElement source) {
		super.assign(source);
		if (source instanceof BarDrawOptions) {
			BarDrawOptions options = (BarDrawOptions) source;
			fillStyle = (FillStyle) options.fillStyle.clone();
			borderStyle = (BorderStyle) options.borderStyle.clone();
		}
	}
}
