package garvalor.mobile.platform.charts.utils;

/**
 * How a numeric value is turned into text.
 */
public enum NumericOptionsFormat {
	General, Number, Currency, Percent, Scientific
}
