package garvalor.mobile.platform.charts.series;

import garvalor.mobile.platform.charts.ChartCollection;
import garvalor.mobile.platform.charts.ChartControl;

/**
 * The series of a chart; a series added here belongs to the chart.
 */
public class SeriesCollection extends ChartCollection<Series> {
	public SeriesCollection(ChartControl chart) {
		super(chart);
	}

	@Override
	protected void onChanged(Series object, Series oldObject, int index) {
		if (object != null) {
			object.setOwner(getOwner());
		}
	}
}
