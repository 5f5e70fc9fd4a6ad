/*
 * Polar plot that owns one radar X axis and one radar Y axis, binds every series view to them and
 * derives each axis range from the data of the series bound to it. Side-by-side items and the
 * minimum X distance are cached lazily and dropped by refresh, so they are rebuilt on first use
 * after a refresh.
 */
package garvalor.mobile.platform.charts;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import garvalor.mobile.platform.charts.axes.IAxis;
import garvalor.mobile.platform.charts.axes.RadarAxisX;
import garvalor.mobile.platform.charts.axes.RadarAxisY;
import garvalor.mobile.platform.charts.internal.DoubleRange;
import garvalor.mobile.platform.charts.internal.PlotViewData;
import garvalor.mobile.platform.charts.internal.RadarPlotViewData;
import garvalor.mobile.platform.charts.internal.SeriesData;
import garvalor.mobile.platform.charts.internal.SideBySideItem;
import garvalor.mobile.platform.charts.series.Series;
import garvalor.mobile.platform.charts.seriesview.IXYSeriesView;
import garvalor.mobile.platform.charts.seriesview.RadarSeriesViewBase;

public class RadarPlot extends ChartPlot implements IXYPlot {

	private RadarAxisX axisX = new RadarAxisX(this);
	private RadarAxisY axisY = new RadarAxisY(this);

	private ArrayList<SideBySideItem> sbsItems = null;
	private Double minXDistance;

	@Override
	protected ChartElement createObjectForClone() {
		return new RadarPlot();
	}

	public RadarPlot() {

	}

	@Override
	public PlotViewData calculateViewData(TextMeasurer textMeasurer, RectF bounds, ArrayList<SeriesData> drawSeries) {
		return new RadarPlotViewData(textMeasurer, this, bounds, drawSeries);
	}

	public RectF getVisualSeriesBounds() {
		return this.seriesBounds;
	}


	public ArrayList<SideBySideItem> getSbsItems() {
		// Built once from visible series whose views are side by side; contains drops duplicates
		// by SideBySideItem equality, and a copy is returned so callers cannot alter the cache.
		if (this.sbsItems == null) {
			this.sbsItems = new ArrayList<SideBySideItem>();
			for (Series series : getVisibleSeries()) {
				if (series.getSeriesView().isSideBySide()) {
					SideBySideItem sbsItem = new SideBySideItem(series);
					if (!this.sbsItems.contains(sbsItem)) {
						this.sbsItems.add(sbsItem);
					}
				}
			}
		}
		return new ArrayList<SideBySideItem>(this.sbsItems);

	}

	public double getMinXDistance() {
		// After a refresh the distance is set to 1.0 again on the next call.
		if (this.minXDistance == null) {
			this.minXDistance = 1.0;
		}
		return this.minXDistance;
	}


	public void computeAxisRange() {
		List<IAxis> axes = new ArrayList<IAxis>();
		axes.add(this.axisX);
		axes.add(this.axisY);
		for (IAxis axis : axes) {
			// min and max start inverted so the first range replaces them; if no bound series
			// supplies a range they stay inverted.
			double min = Double.MAX_VALUE;
			double max = -Double.MAX_VALUE;

			DoubleRange range = null;
			for (Series series : getChart().getDataSeries()) {
				if (IXYSeriesView.class.isInstance(series.getSeriesView())) {
					Series xySeries = series;
					RadarSeriesViewBase xySeriesView = (RadarSeriesViewBase)xySeries.getSeriesView();
					// Axes are compared by identity, so a series whose view points at other axis
					// objects adds nothing; updateSeriesDiagramInteraction binds views to this
					// plot's axes first.
					if (xySeriesView.getAxisX() == axis) {
						range = xySeries.getXRange();

					} else if (xySeriesView.getAxisY() == axis) {
						range = xySeries.getYRange();
					} else
						continue;
					if (range != null) {
						if (max < range.max)
							max = range.max;
						if (min > range.min)
							min = range.min;
					}
				}
			}

			// No data gives the range 0 to 1, and a single value such as 5 is widened to 4.5 to
			// 5.5.
			if (min > max) {
				min = 0;
				max = 1.0;
			} else if (min == max) {
				min -= 0.5;
				max += 0.5;
			}
			axis.getAxisMapping().computeRange(min, max);
		}
	}


	public RadarAxisX getAxisX() {
		return this.axisX;
	}

	public RadarAxisY getAxisY() {
		return this.axisY;
	}

	protected void updateSeriesDiagramInteraction() {
		super.updateSeriesDiagramInteraction();
		for (Series series : this.getChart().getDataSeries()) {
			this.updateSeriesInteractionWithSeries(series);
		}
	}

	private void updateSeriesInteractionWithSeries(Series series) {
		// Every data series view is cast to RadarSeriesViewBase, and a series without a view is
		// skipped.
		RadarSeriesViewBase xySeriesView = (RadarSeriesViewBase)series.getSeriesView();
		if (xySeriesView == null) {
			return;
		}
		IAxis seriesAxisX = xySeriesView.getAxisX();
		IAxis seriesAxisY = xySeriesView.getAxisY();
		// Rebinds any view that points to a different axis or to none, so computeAxisRange counts
		// that series' data.
		if (seriesAxisX == null || seriesAxisX != this.axisX) {
			xySeriesView.setAxisX(this.axisX);
		}
		if (seriesAxisY == null || seriesAxisY != this.axisY) {
			xySeriesView.setAxisY(this.axisY);
		}

	}

	@Override
	protected void refresh() {
		super.refresh();
		this.minXDistance = null;
		this.sbsItems = null;
		this.minXDistance = null;
	}

}
