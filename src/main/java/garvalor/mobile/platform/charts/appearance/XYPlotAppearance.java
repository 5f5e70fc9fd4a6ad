package garvalor.mobile.platform.charts.appearance;

import org.w3c.dom.Element;

/**
 * Theme of an XY plot: its background and its axes.
 */
public class XYPlotAppearance extends AppearanceElement {
	private final AxisAppearance axisAppearance = new AxisAppearance();

	public AxisAppearance getAxisAppearance() {
		return axisAppearance;
	}

	@Override
	public void readFromXml(Element element) {
		super.readFromXml(element);
		axisAppearance.readFromXml(child(element, "Axis"));
	}
}
