package garvalor.mobile.platform.charts.internal;

import garvalor.mobile.platform.charts.DrawOptions;
import garvalor.mobile.platform.charts.series.SeriesPoint;

/**
 * A point of a series as prepared for drawing: the point and its draw options (the series' options
 * with the point's own colour where the view colours each point).
 */
public class SeriesPointData {
	private final SeriesData seriesData;
	private final SeriesPoint seriesPoint;
	private final DrawOptions drawOptions;

	public SeriesPointData(SeriesData seriesData, SeriesPoint seriesPoint, DrawOptions drawOptions) {
		this.seriesData = seriesData;
		this.seriesPoint = seriesPoint;
		this.drawOptions = drawOptions;
	}

	public SeriesData getSeriesData() {
		return seriesData;
	}

	public SeriesPoint getSeriesPoint() {
		return seriesPoint;
	}

	public DrawOptions getDrawOptions() {
		return drawOptions;
	}
}
