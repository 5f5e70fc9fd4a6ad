package garvalor.mobile.platform.charts.internal;

import android.graphics.Path;
import android.graphics.RectF;

import garvalor.mobile.platform.charts.ChartPlot;
import garvalor.mobile.platform.charts.series.Series;
import garvalor.mobile.platform.charts.series.SeriesPoint;

/**
 * What a series view needs while laying out one series: the series, its plot and the bounds of
 * the series area. It also records the regions that touches are matched against.
 */
public class RenderContext {
	protected Series series;
	protected ChartPlot plot;
	protected RectF seriesBounds;

	public RenderContext(Series series, RectF seriesBounds) {
		this.series = series;
		this.plot = series.getChart().getPlot();
		this.seriesBounds = seriesBounds;
	}

	public Series getSeries() {
		return series;
	}

	public ChartPlot getPlot() {
		return plot;
	}

	public RectF getSeriesBounds() {
		return seriesBounds;
	}

	public boolean isRegionEnabled() {
		return plot != null && plot.getChart() != null && plot.getChart().isHitTestEnabled();
	}

	public void addRegionWithRect(RectF rect, SeriesPoint seriesPoint) {
		plot.getRegions().put(new RectF(rect), seriesPoint);
	}

	public void addRegionWithPath(Path path, SeriesPoint seriesPoint) {
		RectF bounds = new RectF();
		path.computeBounds(bounds, true);
		addRegionWithRect(bounds, seriesPoint);
	}
}
