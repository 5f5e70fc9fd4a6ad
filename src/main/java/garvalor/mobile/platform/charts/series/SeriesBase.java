/*
 * Abstract series holding a name, view type, points, label and label options; the constructor gets
 * a SeriesView for the view type from SeriesViewFactory, lets that view create the label, and
 * hands it the label options. Subclasses decide which points are the actual ones and how their
 * SeriesData is made, and getAbsoluteSumValue works from those actual points.
 */
package garvalor.mobile.platform.charts.series;

import android.graphics.RectF;

import java.util.List;

import garvalor.mobile.platform.charts.ChartControl;
import garvalor.mobile.platform.charts.ChartElement;
import garvalor.mobile.platform.charts.DrawOptions;
import garvalor.mobile.platform.charts.draw.ContainerDrawCommand;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.internal.SeriesData;
import garvalor.mobile.platform.charts.internal.SeriesPointData;
import garvalor.mobile.platform.charts.serieslabel.SeriesLabelBase;
import garvalor.mobile.platform.charts.seriesview.SeriesView;
import garvalor.mobile.platform.charts.seriesview.SeriesViewFactory;

/**
 *图表视图的序列的公共抽象基类
 *
 */
public abstract class SeriesBase extends ChartElement {
	/**
	 * 序列名
	 */
	private String name;
	/**
	 * 序列的显示标签的处理对象
	 */
	protected SeriesLabelBase label;
	/**
	 * 序列的图表类型
	 */
	protected SeriesViewType viewType;
	/**
	 * 序列的所包含所有值点
	 */
	protected SeriesPointCollection points;
	/**
	 * 标签属性定义对象
	 */
	protected ISeriesPointLabelOptions pointLabelOptions;
	/**
	 * 序列绘制视图（用于绘制各种类型的序列的抽象基类）
	 */
	protected SeriesView seriesView;
	/**
	 * 图例文本
	 */
	private String legendText;
	
	protected SeriesBase(SeriesViewType viewType) {
		this("", viewType);
	}

	protected SeriesBase(String name, SeriesViewType viewType) {
		// viewType must be set before the label options are built, since SeriesPointLabelOptions
		// reads it through its owner to give Pie series the percent format.
		this.name = name;
		this.viewType = viewType;
		this.seriesView = SeriesViewFactory.getInstance().createSeriesView(viewType);
		this.seriesView.setOwner(this);
		this.label = seriesView.createSeriesLabel();
		this.label.setOwner(this);
		this.points = new SeriesPointCollection(this);
		this.pointLabelOptions = new SeriesPointLabelOptions(this);
		this.seriesView.applyPointLabelOptions((SeriesPointLabelOptions) pointLabelOptions);
	}
	public ChartControl getChart() {
		// The owner must be a ChartControl; any other owner type makes this cast throw
		// ClassCastException.
		return (ChartControl)getOwner();
	}
	public String getName() {
		return name;
	}
	public String getLegendText(){
		return legendText;
	};

	public void setLegendText(String value){
		legendText = value;
	};
	public SeriesViewType getViewType() {
		return viewType;
	}
	public SeriesView getSeriesView() {
		return seriesView;
	}
	public SeriesLabelBase getLabel() {
		return label;
	}
	public ISeriesPointLabelOptions getPointLabelOptions() {
		return pointLabelOptions;
	}
	public SeriesPointCollection getPoints() {
		return points;
	}

	public abstract List<SeriesPoint> getActualPoints();

	/**
	 * @return 图例文本；未设置时为序列名
	 */
	public String getActualLegendText(){
		// Only null falls back to the name; an empty legend text is returned as it is.
		return legendText == null ? name : legendText;
	}
	public Class getPlotType(){
		return seriesView.getPlotType();
	}
	public DrawCommand createLegendMarkerDrawCommand(RectF bounds, DrawOptions seriesDrawOptions, DrawOptions pointDrawOptions, SeriesData seriesData, SeriesPointData pointData) {
		// Only the bounds and the two DrawOptions reach the view; its single command is wrapped in
		// a container.
		ContainerDrawCommand containerDrawCommand = new ContainerDrawCommand();
		containerDrawCommand.addChildCommand(seriesView.createLegendMarkerDrawCommand(bounds, seriesDrawOptions, pointDrawOptions));
		return containerDrawCommand;
	}

	/**
	 *
	 * @param valueIndex
	 * @return 该系列所有实际点在指定值索引上的绝对值之和
	 */
	public double getAbsoluteSumValue(int valueIndex) {
		double num = 0.0;
		// Uses getActualPoints, so sample points are summed when the chart uses them; values -3
		// and 5 at the index give 8. An index past a point's values throws.
		for(SeriesPoint seriesPoint : getActualPoints()) {
			num += Math.abs(seriesPoint.valueAt(valueIndex));
		}
		return num;
	}
	protected abstract SeriesData createSeriesData();
}
