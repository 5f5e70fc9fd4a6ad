package garvalor.mobile.platform.charts.axes;

/**
 * The text an axis shows at one value.
 */
public class AxisTextItem {
	private final String text;
	private final double value;
	private final boolean visible;

	public AxisTextItem(String text, double value, boolean visible) {
		this.text = text;
		this.value = value;
		this.visible = visible;
	}

	public String getText() {
		return text;
	}

	public double getValue() {
		return value;
	}

	public boolean isVisible() {
		return visible;
	}
}
