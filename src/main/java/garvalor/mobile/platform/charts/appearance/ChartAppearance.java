package garvalor.mobile.platform.charts.appearance;

import org.w3c.dom.Element;

/**
 * Theme of the chart as a whole: background, titles and legend.
 */
public class ChartAppearance extends AppearanceElement {
	private final TitleBaseAppearance titleAppearance = new TitleBaseAppearance();
	private final LegendAppearance legendAppearance = new LegendAppearance();

	public TitleBaseAppearance getTitleAppearance() {
		return titleAppearance;
	}

	public LegendAppearance getLegendAppearance() {
		return legendAppearance;
	}

	@Override
	public void readFromXml(Element element) {
		super.readFromXml(element);
		titleAppearance.readFromXml(child(element, "Title"));
		legendAppearance.readFromXml(child(element, "Legend"));
	}
}
