package garvalor.mobile.platform.charts;

import android.graphics.RectF;

import java.util.ArrayList;

import garvalor.mobile.platform.charts.internal.PlotViewData;
import garvalor.mobile.platform.charts.internal.SeriesData;
import garvalor.mobile.platform.charts.internal.SimplePlotViewData;

/**
 * The plot of views without axes (pie, funnel, pyramid): the series take the whole plot area.
 */
public class SimplePlot extends ChartPlot {
	public SimplePlot() {
	}

	@Override
	public RectF getVisualSeriesBounds() {
		return seriesBounds;
	}

	@Override
	public PlotViewData calculateViewData(TextMeasurer textMeasurer, RectF bounds, ArrayList<SeriesData> seriesData) {
		return new SimplePlotViewData(textMeasurer, this, bounds, seriesData);
	}

	@Override
	protected ChartElement createObjectForClone() {
		return new SimplePlot();
	}
}
