package garvalor.mobile.platform.charts.appearance;

import org.w3c.dom.Element;

/**
 * Theme of a radar plot: its background and its axes.
 */
public class RadarPlotAppearance extends AppearanceElement {
	private final RadarAxisAppearance axisAppearance = new RadarAxisAppearance();

	public RadarAxisAppearance getAxisAppearance() {
		return axisAppearance;
	}

	@Override
	public void readFromXml(Element element) {
		super.readFromXml(element);
		axisAppearance.readFromXml(child(element, "Axis"));
	}
}
