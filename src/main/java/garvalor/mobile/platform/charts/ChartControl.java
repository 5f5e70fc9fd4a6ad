/*
 * Root of the chart model: it owns the series collection, titles, legend, palette, appearance and
 * the set of highlighted points, and passes custom-draw callbacks on to an IHostView. Drawing goes
 * through createDrawCommand, which first refreshes the plot and then builds view data from this
 * control. The plot is created lazily from the plot type of the first series and rebuilt whenever
 * that type changes. Hit tests are passed to the plot's regions, and bestMatchPointInSeries picks
 * the hit series point nearest to a touch.
 */
package garvalor.mobile.platform.charts;

import android.graphics.RectF;

import java.util.ArrayList;

import garvalor.mobile.platform.charts.appearance.AppearanceRepository;
import garvalor.mobile.platform.charts.appearance.MainAppearance;
import garvalor.mobile.platform.charts.appearance.Palette;
import garvalor.mobile.platform.charts.appearance.PaletteRepository;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.internal.ChartViewData;
import garvalor.mobile.platform.charts.series.Series;
import garvalor.mobile.platform.charts.series.SeriesCollection;
import garvalor.mobile.platform.charts.series.SeriesPoint;

public final class ChartControl extends ChartElement {
	private SeriesCollection dataSeries;
	private ChartTitleCollection titles;
	private MainAppearance appearance;
	private Palette palette;
	private Legend legend;
	private ArrayList<SeriesPoint> highlightPoints;
	private int elementSpacing = 5;
	private ChartPlot plot = null;

	private IHostView _hostView;

	private boolean useSamplePoints;
	private int samplePointCount = 5;
	private boolean useAppearanceBackColor;
	private boolean isHitTestEnabled;

	public ChartControl(IHostView hostView) {
		// The control has no owner because it is the top of the element tree.
		super(null);
		_hostView = hostView;
		titles = new ChartTitleCollection(this);
		dataSeries = new SeriesCollection(this);
		palette = PaletteRepository.getDefaultPalette();
		appearance = AppearanceRepository.getDefaultAppearance();
		legend = new Legend(this);
		highlightPoints = new ArrayList<SeriesPoint>();
		useAppearanceBackColor = true;
	}

	public IHostView getHostView() {
		return _hostView;
	}

	public MainAppearance getAppearance() {
		return appearance;
	}

	public Palette getPalette() {
		return palette;
	}

	public boolean isUseAppearanceBackColor() {
		return useAppearanceBackColor;
	}

	public void setUseAppearanceBackColor(boolean useAppearanceBackColor) {
		this.useAppearanceBackColor = useAppearanceBackColor;
	}

	/**
	 * The first series' plot type decides which plot is used; an empty collection or a null type
	 * gives a null plot. A plot that already has the right type is returned as is, while a new one
	 * is built by reflection, owned by this control and refreshed. Any instantiation failure is
	 * rethrown as a RuntimeException.
	 */
	public ChartPlot getPlot() {
		if (dataSeries != null && dataSeries.size() != 0) {
			Series series = dataSeries.get(0);
			if (series.getPlotType() != null) {
				if (plot == null
						|| !series.getPlotType().isInstance(plot)) {
					plot = null;
					try {
						// newInstance needs an accessible no-argument constructor on the plot
						// class.
						plot = (ChartPlot) series.getPlotType().newInstance();
						plot.setOwner(this);
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
					// A new plot clears its regions and rebuilds its visible series at once, so
					// hit tests do not see an empty or stale plot.
					plot.updateSeriesDiagramInteraction();
					return plot;
				}
			} else {
				plot = null;
			}
		} else {
			this.plot = null;
		}
		return this.plot;
	}

	public String getPaletteName() {
		return getPalette().getName();
	}

	public void setPaletteName(String value) {
		// Comparing names avoids looking the palette up again when it is unchanged; a null value
		// throws here.
		if (!value.equals(getPaletteName())) {
			palette = PaletteRepository.getPalette(value);
		}
	}

	public String getAppearanceName() {
		return getAppearance().getName();
	}

	public void setAppearanceName(String value) {
		if (!value.equals(getAppearanceName())) {
			appearance = AppearanceRepository.getAppearance(value);
		}
	}

	public SeriesCollection getDataSeries() {
		return dataSeries;
	}

	public int getElementSpacing() {
		return elementSpacing;
	}

	public void setElementSpacing(int value) {
		elementSpacing = value;
	}

	public boolean isHitTestEnabled() {
		return isHitTestEnabled;
	}

	public void setHitTestEnabled(boolean isHitTestEnabled) {
		this.isHitTestEnabled = isHitTestEnabled;
	}

	public ChartTitleCollection getTitles() {
		return titles;
	}

	public Legend getLegend() {
		return legend;
	}

	/**
	 * Makes sure a plot exists for the current first series and clears and rebuilds its series
	 * before each draw.
	 */
	private void updatePlot(RectF bounds) {
		ChartPlot chartPlot = getPlot();
		if (chartPlot != null) {
			chartPlot.updateSeriesDiagramInteraction();
		}
	}

	@Override
	protected ChartElement createObjectForClone() {
		return new ChartControl(_hostView);
	}

	public DrawCommand createDrawCommand(RectF bounds) {
		// The copy keeps the view data from sharing the caller's rectangle.
		RectF chartBounds = new RectF(bounds);
		updatePlot(chartBounds);

		ChartViewData viewData = ChartViewData.create(this, chartBounds);
		// With no view data there is nothing to draw, and the caller receives null.
		if (viewData == null) {
			return null;
		}
		return viewData.createDrawCommand();
	}

	public void onCustomDrawSeriesPoint(CustomDrawSeriesPointEventArgs args) {
		if (_hostView != null) {
			_hostView.customDrawSeriesPoint(args);
		}
	}

	public void onCustomDrawSeries(CustomDrawSeriesEventArgs args) {
		if (_hostView != null) {
			_hostView.customDrawSeries(args);
		}
	}

	public boolean isHitObject(Object so) {
		// Only SeriesPoint objects can be highlighted, and contains matches them with equals.
		if (so != null && SeriesPoint.class.isInstance(so)) {
			return highlightPoints.contains(so);
		}
		return false;
	}

	public int getSamplePointCount() {
		return samplePointCount;
	}

	public void setSamplePointCount(int samplePointCount) {
		this.samplePointCount = samplePointCount;
	}

	public boolean isUseSamplePoints() {
		return useSamplePoints;
	}

	public void createSamplePoints() {
		useSamplePoints = true;
		for (Series series : this.dataSeries) {
			series.generateSamplePoints();
		}
	}

	public void clearSamplePoints() {
		useSamplePoints = false;
		for (Series series : this.dataSeries) {
			series.clearSamplePoints();
		}
	}

	public void removeAllPointHighlighting() {
		highlightPoints.clear();
	}

	public void setPointHighlighting(SeriesPoint seriesPoint, boolean highlight) {
		// No duplicates are stored, and un-highlighting a point that is not stored does nothing.
		if (highlight && !highlightPoints.contains(seriesPoint)) {
			highlightPoints.add(seriesPoint);
		} else if (!highlight) {
			highlightPoints.remove(seriesPoint);
		}
	}

	/**
	 * Among hit items holding a SeriesPoint, keeps the one whose rectangle centre is nearest to
	 * (x, y). A y of Float.MAX_VALUE compares only horizontal distance, an x of Float.MAX_VALUE
	 * only vertical distance, and otherwise straight-line distance. Example: touch (10, 20) with
	 * centres (12, 20) and (10, 23) gives distances 2 and 3, so the first point wins. Returns null
	 * when no point is hit.
	 */
	public SeriesPoint bestMatchPointInSeries(Series series, float x, float y) {
		HitTestItem[] hitTestItems = hitTest(x, y);
		SeriesPoint matchPoint = null;
		float lastX = Float.MAX_VALUE;
		float lastY = Float.MAX_VALUE;
		float lastDistance = Float.MAX_VALUE;
		for (HitTestItem hitTestItem : hitTestItems) {
			if (SeriesPoint.class.isInstance(hitTestItem.getItem())) {
				SeriesPoint seriesPoint = (SeriesPoint) hitTestItem.getItem();
				// A null series accepts points from any series.
				if (series != null && seriesPoint.getOwner() != series) {
					continue;
				}

				float centerX = hitTestItem.getRect().centerX();
				float centerY = hitTestItem.getRect().centerY();
				// lastX still at Float.MAX_VALUE means no candidate has been taken yet, so the
				// first hit becomes the match.
				if (lastX == Float.MAX_VALUE) {
					matchPoint = (SeriesPoint) hitTestItem.getItem();
					lastDistance = (float) getDistance(x, y, centerX, centerY);
					lastX = centerX;
					lastY = centerY;
				} else if (y == Float.MAX_VALUE) {
					if (Math.abs(x - lastX) > Math.abs(x - centerX)) {
						matchPoint = (SeriesPoint) hitTestItem.getItem();
						lastX = centerX;
						lastY = centerY;
					}
				} else if (x == Float.MAX_VALUE) {
					if (Math.abs(y - lastY) > Math.abs(y - centerY)) {
						matchPoint = (SeriesPoint) hitTestItem.getItem();
						lastX = centerX;
						lastY = centerY;
					}
				} else {
					float distance = (float) getDistance(x, y, centerX, centerY);
					if (distance < lastDistance) {
						matchPoint = (SeriesPoint) hitTestItem.getItem();
						lastDistance = distance;
					}
				}
			}
		}
		return matchPoint;
	}

	private double getDistance(float x0, float y0, float x1, float y1) {
		double dx = Math.abs(x1 - x0);
		double dy = Math.abs(y1 - y0);
		return Math.sqrt((dx * dx) + (dy * dy));
	}

	public HitTestItem[] hitTestX(float x) {
		// Float.MAX_VALUE for y tells ChartPlot.hitTest to ignore that axis and match any region
		// spanning x.
		return hitTest(x, Float.MAX_VALUE);
	}

	public HitTestItem[] hitTestY(float y) {
		return hitTest(Float.MAX_VALUE, y);
	}

	public HitTestItem[] hitTest(float x, float y) {
		ArrayList<HitTestItem> result = new ArrayList<HitTestItem>();
		ChartPlot chartPlot = this.getPlot();
		if (chartPlot != null) {
			result.addAll(chartPlot.hitTest(x, y));
		}
		// Without a plot the result is an empty array, never null.
		return result.toArray(new HitTestItem[result.size()]);
	}

}
