/*
 * Concrete series that fills its ranges, sample points and series data on demand. getXRange and
 * getYRange take their range from the series view on the first call and keep it;
 * generateSamplePoints builds a sample list that getActualPoints returns in place of the real
 * points while the chart's isUseSamplePoints is true; createSeriesData makes the SeriesData once
 * and clear drops it.
 */
package garvalor.mobile.platform.charts.series;

import java.util.List;

import garvalor.mobile.platform.charts.ChartElement;
import garvalor.mobile.platform.charts.internal.DoubleRange;
import garvalor.mobile.platform.charts.internal.SeriesData;
import garvalor.mobile.platform.charts.seriesview.SeriesView;

/**
 * 图表视图的 SeriesBase 的具体实现类
 */
public class Series extends SeriesBase {
	/**
	 * 采样点的集合
	 */
	private List<SeriesPoint> labelSamplePoints;
	private SeriesData seriesData;
	
	protected DoubleRange xRange;
	protected DoubleRange yRange;
	private boolean isShowInLegend = true;
	private ArgumentType argumentType = ArgumentType.Argument;

	/**
	 * 该Series所属的堆积组
	 */
	private String stackGroup;

	public Series(String name, SeriesViewType viewType) {
		super(name, viewType);
		// Copied once here, so later changes to the view's stack group do not reach this series.
		this.stackGroup = getSeriesView().getStackGroup();
	}

	public Series() {
		this("", SeriesViewType.Bar);
	}

	@Override
	public SeriesView getSeriesView() {
		return super.getSeriesView();
	}
	public DoubleRange getXRange() {
		if(xRange == null)
			xRange = getSeriesView().getXRange();
		return xRange;
	}

	public DoubleRange getYRange() {
		if(yRange == null)
			yRange = getSeriesView().getYRange();
		return yRange;
	}
	public String getStackGroup() {
		return stackGroup;
	}

	public void setStackGroup(String stackGroup) {
		this.stackGroup = stackGroup;
	}
	public boolean isShowInLegend() {
		return isShowInLegend;
	}
	public void setShowInLegend(boolean isShowInLegend) {
		this.isShowInLegend = isShowInLegend;
	}

	public SeriesData getSeriesData() {
		return seriesData;
	}
	@Override
	public List<SeriesPoint> getActualPoints() {
		// While sampling is on, generateSamplePoints must run first; before it, or after
		// clearSamplePoints, this returns null.
		return getChart().isUseSamplePoints() ? getSamplePoints() : getPoints();
	}
	private List<SeriesPoint> getSamplePoints() {
		return labelSamplePoints;
	}
	public void generateSamplePoints() {
		labelSamplePoints = new SeriesPointCollection(this);
		final int sampleCount = getChart().getSamplePointCount();
		for (int i = 0; i < sampleCount; i++)
		{
			// The view builds each sample's values from its index and the total count; i + 65 maps
			// 0 to 'A' and 25 to 'Z', and a 27th sample gets '['.
			Object[] values = getSeriesView().generateSampleValues(i, sampleCount);
			// 采样点的参数依次为 "A"、"B"、"C"……
			labelSamplePoints.add(new SeriesPoint(
					String.valueOf((char) (i + 65)), values));
		}
	}
	public void clearSamplePoints() {
		labelSamplePoints = null;
	}
	public ArgumentType getArgumentType() {
		return argumentType;
	}
	public void setArgumentType(ArgumentType argumentType) {
		this.argumentType = argumentType;
	}
	public void clear() {
		seriesData = null;
	}

	@Override
	protected ChartElement createObjectForClone() {
		return new Series();
	}
	
	/**
	 * 返回该序列的数据对象，不存在时创建
	 */
	@Override
	public SeriesData createSeriesData() {
		if(seriesData == null) {
			seriesData = new SeriesData(this);
		} 
		return seriesData;
	}

}
