package garvalor.mobile.platform.charts.serieslabel;

import garvalor.mobile.platform.charts.seriesview.SeriesView;

/**
 * The point labels of a funnel series.
 */
public class FunnelSeriesLabel extends SeriesLabelBase {
	public FunnelSeriesLabel(SeriesView seriesView) {
		super(seriesView);
	}

	@Override
	protected FunnelSeriesLabel createObjectForClone() {
		return new FunnelSeriesLabel(getSeriesView());
	}
}
