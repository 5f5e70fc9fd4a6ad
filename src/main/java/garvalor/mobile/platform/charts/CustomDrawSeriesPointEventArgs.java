package garvalor.mobile.platform.charts;

import garvalor.mobile.platform.charts.series.SeriesPoint;

/**
 * Passed to the host before a series point is drawn.
 */
public class CustomDrawSeriesPointEventArgs {
	private final SeriesPoint seriesPoint;
	private final DrawOptions drawOptions;

	public CustomDrawSeriesPointEventArgs(SeriesPoint seriesPoint, DrawOptions drawOptions) {
		this.seriesPoint = seriesPoint;
		this.drawOptions = drawOptions;
	}

	public SeriesPoint getSeriesPoint() {
		return seriesPoint;
	}

	public DrawOptions getDrawOptions() {
		return drawOptions;
	}
}
