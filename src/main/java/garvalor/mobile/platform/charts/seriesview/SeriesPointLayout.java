package garvalor.mobile.platform.charts.seriesview;

import android.graphics.RectF;

import garvalor.mobile.platform.charts.series.SeriesPoint;

/**
 * Where one point of a series is drawn.
 */
public abstract class SeriesPointLayout {
	protected SeriesPoint seriesPoint;

	protected SeriesPointLayout(SeriesPoint seriesPoint) {
		this.seriesPoint = seriesPoint;
	}

	public SeriesPoint seriesPoint() {
		return seriesPoint;
	}

	public abstract RectF getPointRect();
}
