package garvalor.mobile.platform.charts;

import android.graphics.RectF;

/**
 * An element docked to a side of the chart (titles, legend): measured, then given its rectangle.
 */
public interface IDockableLayoutItem {
	boolean isVisible();

	DockStyle getDockStyle();

	Dimension measure(Dimension availableSize);

	void layout(RectF bounds);
}
