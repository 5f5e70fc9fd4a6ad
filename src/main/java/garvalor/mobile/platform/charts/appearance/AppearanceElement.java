package garvalor.mobile.platform.charts.appearance;

import org.w3c.dom.Element;

import garvalor.mobile.platform.charts.graphics.DrawColor;
import garvalor.mobile.platform.charts.utils.XmlUtils;

/**
 * The colours (and fill) that a theme gives one kind of chart element. Read from the element's
 * own child tags, which precede its nested elements in the theme file; a missing colour is empty.
 */
public class AppearanceElement {
	private DrawColor backColor = DrawColor.EMPTY;
	private DrawColor borderColor = DrawColor.EMPTY;
	private DrawColor textColor = DrawColor.EMPTY;
	private DrawColor color = DrawColor.EMPTY;
	private final FillStyle fillStyle = new FillStyle();

	public DrawColor getBackColor() {
		return backColor;
	}

	public DrawColor getBorderColor() {
		return borderColor;
	}

	public DrawColor getTextColor() {
		return textColor;
	}

	public DrawColor getColor() {
		return color;
	}

	public FillStyle getFillStyle() {
		return fillStyle;
	}

	protected static Element child(Element element, String name) {
		return element == null ? null : XmlUtils.firstElementWithName(element, name);
	}

	public void readFromXml(Element element) {
		if (element == null) {
			return;
		}
		backColor = color(element, "BackColor");
		borderColor = color(element, "BorderColor");
		textColor = color(element, "TextColor");
		color = color(element, "Color");
		XmlUtils.readFillStyle(element, "FillStyle", fillStyle);
	}

	protected static DrawColor color(Element element, String name) {
		DrawColor value = XmlUtils.readColor(element, name);
		return value == null ? DrawColor.EMPTY : value;
	}
}
