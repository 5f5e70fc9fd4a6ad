package garvalor.mobile.platform.charts.axes;

/**
 * What the labels of an axis show.
 */
public enum AxisLabelMode {
	None, Series, Range, Hybrid
}
