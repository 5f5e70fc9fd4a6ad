package garvalor.mobile.platform.charts.serieslabel;

import garvalor.mobile.platform.charts.seriesview.SeriesView;

/**
 * The point labels of a bar series.
 */
public class BarSeriesLabel extends SeriesLabelBase {
	public BarSeriesLabel(SeriesView seriesView) {
		super(seriesView);
	}

	@Override
	protected BarSeriesLabel createObjectForClone() {
		return new BarSeriesLabel(getSeriesView());
	}
}
