package garvalor.mobile.platform.charts.series;

/**
 * Type of the arguments of a series' points.
 */
public enum ArgumentType {
	Argument, Numeric, DateTime
}
