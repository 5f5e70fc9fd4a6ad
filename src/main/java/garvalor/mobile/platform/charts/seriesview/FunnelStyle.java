package garvalor.mobile.platform.charts.seriesview;

/**
 * Whether a funnel point's value sets the height or the width of its part.
 */
public enum FunnelStyle {
	YIsHeight, YIsWidth
}
