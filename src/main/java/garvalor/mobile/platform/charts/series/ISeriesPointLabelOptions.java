package garvalor.mobile.platform.charts.series;

import garvalor.mobile.platform.charts.utils.INumericOptions;

/**
 * What the label of a series point says: a pattern of {S}, {A} and {V} and the number formats.
 */
public interface ISeriesPointLabelOptions {
	String getPattern();

	void setPattern(String pattern);

	INumericOptions getArgumentNumericOptions();

	INumericOptions getValueNumericOptions();

	String getPointValueAsString(SeriesPoint point);
}
