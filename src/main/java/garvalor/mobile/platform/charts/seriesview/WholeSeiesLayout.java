package garvalor.mobile.platform.charts.seriesview;

import garvalor.mobile.platform.charts.internal.SeriesData;

/**
 * What a view draws for a series as a whole (a line, an area), beside its points.
 */
public class WholeSeiesLayout {
	public final SeriesLayout seriesLayout;

	public WholeSeiesLayout(SeriesLayout seriesLayout) {
		this.seriesLayout = seriesLayout;
	}

	public SeriesData getSeriesData() {
		return seriesLayout.getSeriesData();
	}
}
