/*
 * Abstract base of a chart's plotting area. It keeps a map from screen rectangles to the objects
 * drawn in them, which hitTest searches, and the list of series that can be drawn with the primary
 * (first) series. updateSeriesDiagramInteraction clears the regions and every series, then refresh
 * rebuilds the visible list. Subclasses supply the visible bounds and turn series data into view
 * data. The owner must be a ChartControl, since getChart casts to it.
 */
package garvalor.mobile.platform.charts;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.HashMap;

import garvalor.mobile.platform.charts.internal.PlotViewData;
import garvalor.mobile.platform.charts.internal.SeriesData;
import garvalor.mobile.platform.charts.series.Series;

public abstract class ChartPlot extends ChartElement {
	protected Padding padding = new Padding();

	protected RectF seriesBounds;

	/**
	 * RectF compares by value, so two equal rectangles share one entry and a later object replaces
	 * an earlier one.
	 */
	protected HashMap<RectF, Object> regions = new HashMap<RectF, Object>();

	protected Series primarySeries;

	protected ArrayList<Series> visibleSeries = new ArrayList<Series>();

	protected ChartPlot() {

	}

	public RectF getSeriesBounds() {
		return seriesBounds;
	}

	public void setSeriesBounds(RectF bounds) {
		this.seriesBounds = bounds;
	}

	public HashMap<RectF, Object> getRegions() {
		return regions;
	}

	public Padding getPadding() {
		return padding;
	}

	public ArrayList<Series> getVisibleSeries() {
		return visibleSeries;
	}

	public Series primarySeries() {
		return primarySeries;
	}

	public ChartControl getChart() {
		return (ChartControl) getOwner();
	}

	protected void updateSeriesDiagramInteraction() {
		regions.clear();
		for (Series series : getChart().getDataSeries()) {
			series.clear();
		}
		refresh();
	}

	protected void refresh() {
		// This is an alias, so clearing and filling it updates the visibleSeries field in place.
		ArrayList<Series> drawSeries = visibleSeries;
		drawSeries.clear();
		// Without an owner the visible list stays empty.
		if (getChart() != null) {
			primarySeries = null;
			for (Series currentSeries : getChart().getDataSeries()) {
				if (primarySeries == null) {
					primarySeries = currentSeries;
				} else {
					// Compatibility is checked both ways, and only against the primary series. For
					// example, with series A, B and C where B and A are incompatible, the visible
					// list is [A, C].
					boolean leftIsCompatible = primarySeries.getSeriesView()
							.isCompatible(currentSeries.getSeriesView());
					boolean rightIsCompatible = currentSeries.getSeriesView()
							.isCompatible(primarySeries.getSeriesView());
					if (!leftIsCompatible || !rightIsCompatible) {
						continue;
					}
				}
				drawSeries.add(currentSeries);
			}
		}
	}

	public SeriesData createSeriesData(TextMeasurer textMeasurer,
			Series currentSeries) {
		return currentSeries.createSeriesData();
	}

	/**
	 * Float.MAX_VALUE for one coordinate ignores that axis, so a region matches when the other
	 * coordinate lies in its band; bounds are inclusive.
	 */
	public ArrayList<HitTestItem> hitTest(float xValue, float yValue) {
		ArrayList<HitTestItem> result = new ArrayList<HitTestItem>();
		Object[] rects = this.regions.keySet().toArray();
		for (Object obj : rects) {
			RectF rect = (RectF) obj;
			if (xValue == Float.MAX_VALUE) {
				if (yValue < rect.top || yValue > rect.bottom)
					continue;
			} else if (yValue == Float.MAX_VALUE) {
				if (xValue < rect.left || xValue > rect.right)
					continue;
			} else {
				if (!rect.contains(xValue, yValue))
					continue;
			}
			// The rectangle is copied so callers cannot change a key stored in the map.
			result.add(new HitTestItem(new RectF(rect), this.regions.get(rect)));
		}
		return result;
	}

	public abstract RectF getVisualSeriesBounds();

	public boolean isVisiblePoint(PointF pt) {
		return true;
	}

	public boolean isVisibleRect(RectF rt) {
		return true;
	}

	public abstract PlotViewData calculateViewData(TextMeasurer textMeasurer,
			RectF bounds, ArrayList<SeriesData> seriesData);

}
