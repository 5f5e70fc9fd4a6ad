package garvalor.mobile.platform.charts.serieslabel;

import garvalor.mobile.platform.charts.series.SeriesPoint;
import garvalor.mobile.platform.charts.seriesview.SeriesView;

/**
 * The labels of the slices of a pie: {V} is the slice's share of the whole, in percent.
 */
public class PieSeriesLabel extends SeriesLabelBase {
	public PieSeriesLabel(SeriesView seriesView) {
		super(seriesView);
	}

	@Override
	public double getActualPointValue(SeriesPoint point) {
		double sum = getSeries().getAbsoluteSumValue(0);
		return sum == 0 ? 0 : Math.abs(point.firstValue()) / sum * 100;
	}

	@Override
	protected PieSeriesLabel createObjectForClone() {
		return new PieSeriesLabel(getSeriesView());
	}
}
