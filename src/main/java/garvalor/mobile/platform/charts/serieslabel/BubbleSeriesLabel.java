package garvalor.mobile.platform.charts.serieslabel;

import garvalor.mobile.platform.charts.seriesview.SeriesView;

/**
 * The point labels of a bubble series.
 */
public class BubbleSeriesLabel extends SeriesLabelBase {
	public BubbleSeriesLabel(SeriesView seriesView) {
		super(seriesView);
	}

	@Override
	protected BubbleSeriesLabel createObjectForClone() {
		return new BubbleSeriesLabel(getSeriesView());
	}
}
