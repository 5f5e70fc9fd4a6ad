package garvalor.mobile.platform.charts.graphics;

/**
 * Line pattern of a hatch brush.
 */
public enum HatchStyle {
	HORIZONTAL, VERTICAL, FORWARDDIAGONAL, BACKWARDDIAGONAL, CROSS, DIAGONALCROSS
}
