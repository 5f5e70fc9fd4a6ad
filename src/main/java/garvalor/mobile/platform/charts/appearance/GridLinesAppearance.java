package garvalor.mobile.platform.charts.appearance;

import org.w3c.dom.Element;

import garvalor.mobile.platform.charts.graphics.DrawColor;

/**
 * Theme colours of grid lines: major and minor.
 */
public class GridLinesAppearance extends AppearanceElement {
	private DrawColor minorColor = DrawColor.EMPTY;

	public DrawColor getMinorColor() {
		return minorColor;
	}

	@Override
	public void readFromXml(Element element) {
		super.readFromXml(element);
		if (element != null) {
			minorColor = color(element, "MinorColor");
		}
	}
}
