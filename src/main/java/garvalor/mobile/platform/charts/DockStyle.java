package garvalor.mobile.platform.charts;

/**
 * Side of the chart an item is docked to.
 */
public enum DockStyle {
	Top, Left, Right, Bottom
}
