package garvalor.mobile.platform.charts;

import garvalor.mobile.platform.charts.seriesview.SimpleSeriesView;

/**
 * Draw options of the views that a SimplePlot shows (pie, funnel, pyramid).
 */
public abstract class SimplePlotDrawOptions extends DrawOptions {
	protected SimplePlotDrawOptions() {
	}

	protected SimplePlotDrawOptions(SimpleSeriesView seriesView) {
		super(seriesView);
	}
}
