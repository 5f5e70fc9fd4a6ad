package garvalor.mobile.platform.charts.serieslabel;

import garvalor.mobile.platform.charts.seriesview.SeriesView;

/**
 * The point labels of a pyramid series.
 */
public class PyramidSeriesLabel extends SeriesLabelBase {
	public PyramidSeriesLabel(SeriesView seriesView) {
		super(seriesView);
	}

	@Override
	protected PyramidSeriesLabel createObjectForClone() {
		return new PyramidSeriesLabel(getSeriesView());
	}
}
