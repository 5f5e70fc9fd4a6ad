package garvalor.mobile.platform.charts.axes;

/**
 * Where axis labels stand relative to the axis line.
 */
public enum AxisLabelPosition {
	Outside, Inside, Center
}
