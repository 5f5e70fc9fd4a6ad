package garvalor.mobile.platform.charts.appearance;

import org.w3c.dom.Element;

import garvalor.mobile.platform.charts.utils.XmlUtils;

/**
 * Theme of an axis: line colour, dashes, title and label text and grid lines.
 */
public class AxisAppearance extends AppearanceElement {
	private boolean dashed;
	private final TitleBaseAppearance titleAppearance = new TitleBaseAppearance();
	private final TitleBaseAppearance labelAppearance = new TitleBaseAppearance();
	private final GridLinesAppearance lineAppearance = new GridLinesAppearance();

	public boolean isDashed() {
		return dashed;
	}

	public TitleBaseAppearance getTitleAppearance() {
		return titleAppearance;
	}

	public TitleBaseAppearance getLabelAppearance() {
		return labelAppearance;
	}

	public GridLinesAppearance getLineAppearance() {
		return lineAppearance;
	}

	@Override
	public void readFromXml(Element element) {
		super.readFromXml(element);
		if (element == null) {
			return;
		}
		dashed = "true".equalsIgnoreCase(XmlUtils.readElementString(element, "Dashed"));
		titleAppearance.readFromXml(child(element, "Title"));
		labelAppearance.readFromXml(child(element, "Label"));
		lineAppearance.readFromXml(child(element, "GridLines"));
	}
}
