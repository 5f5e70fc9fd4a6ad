package garvalor.mobile.platform.charts.axes;

/**
 * Side of the diagram an axis is drawn on.
 */
public enum AxisPosition {
	Left, Top, Right, Bottom
}
