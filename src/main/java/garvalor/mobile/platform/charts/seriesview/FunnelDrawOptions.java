package garvalor.mobile.platform.charts.seriesview;

import garvalor.mobile.platform.charts.ChartElement;
import garvalor.mobile.platform.charts.SimplePlotDrawOptions;
import garvalor.mobile.platform.charts.appearance.BorderStyle;
import garvalor.mobile.platform.charts.appearance.FillStyle;

/**
 * Draw options of a funnel: colours, the fill style (the view's or its theme's) and the border.
 */
public class FunnelDrawOptions extends SimplePlotDrawOptions {
	private FillStyle fillStyle;
	private BorderStyle borderStyle;

	protected FunnelDrawOptions() {
		fillStyle = new FillStyle();
		borderStyle = new BorderStyle();
	}

	public FunnelDrawOptions(FunnelSeriesView view) {
		this(view, view.actualFillStyle(), view.getBorderStyle());
	}

	/** Also for PyramidDrawOptions, whose view gives its styles the same way. */
	protected FunnelDrawOptions(SimpleSeriesView view, FillStyle fillStyle, BorderStyle borderStyle) {
		super(view);
		this.fillStyle = (FillStyle) fillStyle.clone();
		this.borderStyle = (BorderStyle) borderStyle.clone();
	}

	public FillStyle getFillStyle() {
		return fillStyle;
	}

	public BorderStyle getBorderStyle() {
		return borderStyle;
	}

	@Override
	protected ChartElement createObjectForClone() {
		return new FunnelDrawOptions();
	}

	@Override
	public void assign(ChartElement source) {
		super.assign(source);
		if (source instanceof FunnelDrawOptions) {
			FunnelDrawOptions options = (FunnelDrawOptions) source;
			fillStyle = (FillStyle) options.fillStyle.clone();
			borderStyle = (BorderStyle) options.borderStyle.clone();
		}
	}
}
