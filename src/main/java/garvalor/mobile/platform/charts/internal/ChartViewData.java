/*
 * Builds the layout of one chart render and turns it into a tree of draw commands. The constructor
 * does the work in a fixed order: copy the series, create per-series data, lay out titles and
 * legend to find the plot area, compute the axis ranges, and then compute the plot's view data.
 * createDrawCommand then collects a background fill, the legend, the titles and the plot view into
 * one container command.
 */
package garvalor.mobile.platform.charts.internal;

import android.graphics.RectF;

import java.util.ArrayList;

import garvalor.mobile.platform.charts.ChartControl;
import garvalor.mobile.platform.charts.ChartPlot;
import garvalor.mobile.platform.charts.ChartTitle;
import garvalor.mobile.platform.charts.IXYPlot;
import garvalor.mobile.platform.charts.Legend;
import garvalor.mobile.platform.charts.TextMeasurer;
import garvalor.mobile.platform.charts.appearance.FillMode;
import garvalor.mobile.platform.charts.appearance.FillStyle;
import garvalor.mobile.platform.charts.draw.ContainerDrawCommand;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.graphics.DrawColor;
import garvalor.mobile.platform.charts.series.Series;
import garvalor.mobile.platform.charts.seriesview.BubbleSeriesView;
import garvalor.mobile.platform.charts.seriesview.LineSeriesView;
import garvalor.mobile.platform.charts.seriesview.PointSeriesView;
import garvalor.mobile.platform.charts.seriesview.SeriesView;

public final class ChartViewData
{
	private TextMeasurer textMeasurer;

	private ChartControl chart;

	private RectF bounds;

	private Series[] actualSeries;

	private ChartPlot plot;

	private PlotViewData plotViewData;

	private ArrayList<SeriesData> seriesDataList;

	private RectF plotBounds;

	private RectF innerBounds;

	private ChartViewData(ChartControl chart, RectF bounds, RectF innerBounds)
	{
		this.chart = chart;

		this.bounds = bounds;
		this.innerBounds = innerBounds;

		this.textMeasurer = new TextMeasurer();

		// Copies the series into an array, so this render keeps its own list of series.
		this.actualSeries = chart.getDataSeries().toArray(new Series[0]);

		this.plot = chart.getPlot();

		if (this.plot != null)
		{
			this.seriesDataList = new ArrayList<SeriesData>();

			for (Series series : this.actualSeries)
			{
				SeriesData seriesData = this.plot.createSeriesData(textMeasurer, series);
				SeriesView seriesView = series.getSeriesView();

				// Line, bubble and point series go last so they are drawn on top of the others
				if (seriesView instanceof LineSeriesView || seriesView instanceof BubbleSeriesView || seriesView instanceof PointSeriesView)
				{
					this.seriesDataList.add(seriesData);
				}
				else
				{
					// Inserting at the front reverses the order of the other series. Example: bar
					// A, line B and bar C give the order C, A, B.
					this.seriesDataList.add(0, seriesData);
				}

			}

			// The layout must come first because the plot view data is computed for the bounds it
			// returns, and the axis ranges are computed before that view data.
			this.plotBounds = this.calculateLayout();

			this.computeAxisRange();

			this.plotViewData = this.plot.calculateViewData(textMeasurer, plotBounds, seriesDataList);
		}
		else
		{
			// Without a plot the layout still runs, because it sizes and places the titles and the
			// legend.
			this.calculateLayout();
		}
	}

	private void computeAxisRange()
	{
		// Only plots that implement IXYPlot have axis ranges to compute.
		if (IXYPlot.class.isInstance(this.plot))
		{
			IXYPlot xyPlot = (IXYPlot)this.plot;
			xyPlot.computeAxisRange();
		}
	}

	private RectF calculateLayout()
	{
		// Works on a copy so the inset does not change the chart bounds kept in the bounds field.
		RectF plotBounds = new RectF(this.bounds);
		int elementSpacing = chart.getElementSpacing();

		plotBounds.inset(elementSpacing, elementSpacing);

		ChartTitle[] titles = this.chart.getTitles().toArray(new ChartTitle[0]);

		// Titles are docked first and take the outer edges; the legend is docked inside the space
		// they leave.
		RectF remainingBounds = DockableLayout.calculateLayout(titles, plotBounds, elementSpacing);

		remainingBounds = DockableLayout.calculateLayout(new Legend[] {this.chart.getLegend()}, remainingBounds, elementSpacing);

		return new RectF(remainingBounds);
	}

	public static ChartViewData create(ChartControl chart, RectF bounds)
	{
		// The same rectangle is used for both the outer and the inner bounds.
		return new ChartViewData(chart, bounds, bounds);
	}

	public DrawCommand createDrawCommand()
	{
		ContainerDrawCommand root = new ContainerDrawCommand();

		DrawColor backColor = this.chart.getAppearance().chartAppearance().getBackColor();

		// The background is filled only when the appearance colour is not empty and the chart is
		// set to use it.
		if (!backColor.isEmpty() && this.chart.isUseAppearanceBackColor())
		{
			FillStyle fillingStyle = new FillStyle();
			fillingStyle.setFillMode(FillMode.Solid);

			DrawCommand fillCommand = fillingStyle.createDrawCommand(this.bounds, backColor);

			root.addChildCommand(fillCommand);
		}

		// Children are added in this order: background, legend, titles, then the plot view.
		if (this.chart.getLegend().isVisible())
		{
			root.addChildCommand(this.chart.getLegend().createDrawCommand());
		}

		for (ChartTitle title : this.chart.getTitles())
		{
			root.addChildCommand(title.createDrawCommand());
		}

		// plotViewData stays null when the chart has no plot, so no plot command is added.
		if (this.plotViewData != null)
		{
			root.addChildCommand(this.plotViewData.createDrawCommand());
		}

		return root;
	}
}
