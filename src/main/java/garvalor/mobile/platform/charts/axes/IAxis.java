package garvalor.mobile.platform.charts.axes;

import garvalor.mobile.platform.charts.ChartPlot;

/**
 * An axis of a plot: its value mapping, its labels and the plot it belongs to.
 */
public interface IAxis {
	AxisMapping getAxisMapping();

	AxisLabel getLabel();

	ChartPlot getPlot();

	boolean isVertical();

	boolean isValueAxis();

	int getPrecision();
}
