package garvalor.mobile.platform.charts.series;

import garvalor.mobile.platform.charts.ChartCollection;

/**
 * The points of a series; a point added here belongs to the series.
 */
public class SeriesPointCollection extends ChartCollection<SeriesPoint> {
	public SeriesPointCollection(SeriesBase series) {
		super(series);
	}

	@Override
	protected void onChanged(SeriesPoint object, SeriesPoint oldObject, int index) {
		if (object != null) {
			object.setOwner(getOwner());
		}
	}
}
