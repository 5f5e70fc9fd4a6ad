package garvalor.mobile.platform.charts;

import garvalor.mobile.platform.charts.appearance.MainAppearance;
import garvalor.mobile.platform.charts.appearance.TitleBaseAppearance;

/**
 * A title of the whole chart, docked to one of its sides.
 */
public class ChartTitle extends DockableTitle {
	public ChartTitle() {
		super();
	}

	public ChartTitle(String text, DockStyle dockStyle) {
		super(text, dockStyle);
	}

	@Override
	protected TitleBaseAppearance getAppearance(MainAppearance appearance) {
		return appearance.chartAppearance().getTitleAppearance();
	}

	@Override
	protected ChartElement createObjectForClone() {
		return new ChartTitle(getText(), getDockStyle());
	}
}
