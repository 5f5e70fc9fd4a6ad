package garvalor.mobile.platform.charts.utils;

/**
 * How numbers of a label are turned into text.
 */
public interface INumericOptions {
	NumericOptionsFormat getFormat();

	void setFormat(NumericOptionsFormat format);
}
