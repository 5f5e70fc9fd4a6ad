package garvalor.mobile.platform.charts.utils;

/**
 * A number format of a label (general by default).
 */
public class NumericOptions implements INumericOptions {
	private NumericOptionsFormat format = NumericOptionsFormat.General;

	@Override
	public NumericOptionsFormat getFormat() {
		return format;
	}

	@Override
	public void setFormat(NumericOptionsFormat format) {
		this.format = format;
	}
}
