/*
 * Axis title that docks on the same side as its owning axis and takes its look from the XY plot's
 * axis title appearance; clones stay bound to the same owner axis.
 */
package garvalor.mobile.platform.charts.axes;

import garvalor.mobile.platform.charts.ChartElement;
import garvalor.mobile.platform.charts.DockStyle;
import garvalor.mobile.platform.charts.DockableTitle;
import garvalor.mobile.platform.charts.appearance.MainAppearance;
import garvalor.mobile.platform.charts.appearance.TitleBaseAppearance;

public class AxisTitle extends DockableTitle {

	public AxisTitle(Axis2D owner) {
		super(owner);
	}

	@Override
	public DockStyle getDockStyle() {
		switch (((Axis2D) getOwner()).getAxisPosition()) {
		case Left:
			return DockStyle.Left;
		case Right:
			return DockStyle.Right;
		case Bottom:
			return DockStyle.Bottom;
		case Top:
			return DockStyle.Top;
		}
		// Reached only when the position matches none of the four cases.
		return DockStyle.Bottom;
	}

	@Override
	protected TitleBaseAppearance getAppearance(MainAppearance mainAppearance) {
		return mainAppearance.xyPlotAppearance().getAxisAppearance()
				.getTitleAppearance();
	}

	@Override
	protected ChartElement createObjectForClone() {
		return new AxisTitle((Axis2D) getOwner());
	}
}
