package garvalor.mobile.platform.charts.seriesview;

import java.util.ArrayList;

import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.internal.SeriesData;

/**
 * The laid-out points of one series, in drawing order, with what the plot computes for the series
 * as a whole.
 */
public abstract class SeriesLayout extends ArrayList<SeriesPointLayout> {
	protected SeriesData seriesData;

	protected SeriesLayout(SeriesData seriesData) {
		this.seriesData = seriesData;
	}

	public SeriesData getSeriesData() {
		return seriesData;
	}

	public SeriesView baseSeriesView() {
		return seriesData.getSeries().getSeriesView();
	}

	public abstract WholeSeiesLayout wholeSeriesLayout();

	public abstract DrawCommand createDrawCommand();
}
