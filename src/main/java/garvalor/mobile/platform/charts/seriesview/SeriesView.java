/*
 * Abstract base for a series' visual style. It reaches its series through the owner, and the chart
 * and plot through that series. It resolves colours from an explicit colour or from the chart
 * palette, per series or per point. It also declares the layout and drawing hooks that subclasses
 * override, most of which return null here. beginCalculate and endCalculate bracket a calculation
 * pass and do nothing by default.
 */
package garvalor.mobile.platform.charts.seriesview;

import android.graphics.RectF;

import java.util.Random;

import garvalor.mobile.platform.charts.ChartControl;
import garvalor.mobile.platform.charts.ChartElement;
import garvalor.mobile.platform.charts.ChartPlot;
import garvalor.mobile.platform.charts.DrawOptions;
import garvalor.mobile.platform.charts.appearance.MainAppearance;
import garvalor.mobile.platform.charts.appearance.PaletteItem;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.graphics.DrawColor;
import garvalor.mobile.platform.charts.internal.DoubleRange;
import garvalor.mobile.platform.charts.internal.RenderContext;
import garvalor.mobile.platform.charts.series.Series;
import garvalor.mobile.platform.charts.series.SeriesPointLabelOptions;
import garvalor.mobile.platform.charts.serieslabel.SeriesLabelBase;
import garvalor.mobile.platform.charts.utils.CommonUtils;
import garvalor.mobile.platform.charts.utils.DateTime;

public abstract class SeriesView extends ChartElement {
    /**
     * Shared by all views and seeded from the millisecond part of the current time, so sample
     * values differ between runs.
     */
    protected static Random random = new Random(DateTime.getNow().getMillisecond());

	/**
	 * EMPTY means no explicit colour, which switches the actualColor methods to the palette.
	 */
	protected DrawColor color = DrawColor.EMPTY;
    private RenderContext renderContext;

    public Series getSeries() {
        // The owner must be a Series, or the cast fails.
        return (Series) getOwner();
    }

    public ChartPlot getPlot() {
        return getSeries().getChart().getPlot();
    }

    public ChartControl getChart() {
        return getSeries().getChart();
    }

    public boolean isPaletteColorUsed() {
        return color.isEmpty();
    }

	protected MainAppearance getMainAppearance() {
		return CommonUtils.getActualAppearance(this);
	}

    public PaletteItem getPaletteItem() {
        // The palette slot follows the series' position in the chart's data series list, so the
        // third series takes palette item 2.
        int index = getChart().getDataSeries().indexOf(getSeries());
        return getChart().getPalette().getPaletteItem(index);
    }

    public DrawColor actualColor() {
        return isPaletteColorUsed() ? getPaletteItem().color() : color;
    }

    public DrawColor actualColor2() {
        // With an explicit colour there is no second or third colour, and EMPTY is returned.
        return isPaletteColorUsed() ? getPaletteItem().color2()
                : DrawColor.EMPTY;
    }

    public DrawColor actualColor3() {
        return isPaletteColorUsed() ? getPaletteItem().color3()
                : DrawColor.EMPTY;
    }

	public DrawColor getPointColor(int pointIndex) {
		// When each point is coloured separately, point i takes palette item i, so point 2 gets
		// item 2; a negative index, or colorEach turned off, falls back to the series colour.
		return (actualColorEach() && pointIndex >= 0) ? getSeries().getChart()
				.getPalette().getPaletteItem(pointIndex).color()
				: actualColor();
	}

    public DrawColor getPointColor2(int pointIndex) {
        return (actualColorEach() && pointIndex >= 0) ? getSeries().getChart()
                .getPalette().getPaletteItem(pointIndex).color2()
                : actualColor2();
    }

    public DrawColor getPointColor3(int pointIndex) {
        return (actualColorEach() && pointIndex >= 0) ? getSeries().getChart()
                .getPalette().getPaletteItem(pointIndex).color3()
                : actualColor3();
    }

    public abstract DoubleRange getXRange();

    public abstract DoubleRange getYRange();

    protected RectF modifyLegendMarkerBounds(RectF legendBounds) {
        return legendBounds;
    }

    protected boolean isHitObject(Object hitObject) {
        return getChart().isHitObject(hitObject);
    }

    public abstract boolean actualColorEach();

    public WholeSeiesLayout calculateWholeSeriesLayout(SeriesLayout seriesLayout) {
        return null;
    }

    public DrawCommand createWholeSeriesDrawCommand(WholeSeiesLayout wholeSeriesLayout) {
        return null;
    }

    public DrawCommand createSereisPointDrawCommand(SeriesPointLayout pointLayout, DrawOptions pointDrawOptions) {
        return null;
    }

    public DrawCommand createLegendMarkerDrawCommand(RectF legendBounds, DrawOptions drawOption, DrawOptions legendDrawOption) {
        // Passes the legend options as the second argument and the series options as the third
        // argument to the internal hook.
        RectF legendBounds2 = modifyLegendMarkerBounds(legendBounds);
        return createLegendMarkerDrawCommandInternal(legendBounds2, legendDrawOption, drawOption);
    }

    protected DrawCommand createLegendMarkerDrawCommandInternal(RectF legendBounds, DrawOptions legendDrawOptions, DrawOptions drawOptions)
    {
        return null;
    }

    protected int getPointDimension() {
        return 1;
    }

    public String getStackGroup() {
        return "";
    }

	public Object[] generateSampleValues(int seriesIndex, int pointsCount) {
		// Produces one random value per point dimension, each rounded to a whole number from 0 to
		// 1000 and boxed as a Long.
		Object[] values = new Object[getPointDimension()];
		for (int i = 0; i < values.length; i++)
			values[i] = Math.round(random.nextDouble() * 1000);
		return values;
	}

	public void applyPointLabelOptions(SeriesPointLabelOptions options) {
		// do nothing
	}

	public abstract void setRenderContext(RenderContext renderContext);

	public abstract RenderContext getRenderContext();

    public abstract DrawOptions createSeriesDrawOptions();
    public abstract SeriesLabelBase createSeriesLabel();
    public abstract Class getPlotType();
    public abstract boolean isCompatible(SeriesView seriesView);
    public abstract boolean isOriginDependent();
    public abstract boolean isStacked();
    public abstract boolean isSideBySide();

	public void beginCalculate() {
	}

	public void endCalculate() {
	}
}
