package garvalor.mobile.platform.charts.serieslabel;

import garvalor.mobile.platform.charts.seriesview.SeriesView;

/**
 * The point labels of a point, line or area series.
 */
public class PointSeriesLabel extends SeriesLabelBase {
	public PointSeriesLabel(SeriesView seriesView) {
		super(seriesView);
	}

	@Override
	protected PointSeriesLabel createObjectForClone() {
		return new PointSeriesLabel(getSeriesView());
	}
}
