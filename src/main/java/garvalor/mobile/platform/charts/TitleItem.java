package garvalor.mobile.platform.charts;

/**
 * A title with a text.
 */
public abstract class TitleItem extends TitleBase {
	private String text = "";

	protected TitleItem(ChartElement owner) {
		super(owner);
	}

	protected TitleItem(ChartElement owner, String text) {
		super(owner);
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public void assign(ChartElement obj) {
		super.assign(obj);
		if (obj instanceof TitleItem) {
			text = ((TitleItem) obj).text;
		}
	}
}
