package garvalor.mobile.platform.charts;

/**
 * Side of a line that a text is placed next to.
 */
public enum NearTextPosition {
	Left, Top, Right, Bottom
}
