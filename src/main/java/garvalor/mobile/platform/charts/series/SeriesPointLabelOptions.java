/*
 * Label formatting options for a series' points: a pattern, numeric options for arguments and
 * values, and a printf-style format that getPointValueAsString rebuilds on every call from the
 * value format and the point's precision.
 */
package garvalor.mobile.platform.charts.series;

import java.util.Currency;
import java.util.Locale;

import garvalor.mobile.platform.charts.ChartElement;
import garvalor.mobile.platform.charts.utils.NumericOptions;
import garvalor.mobile.platform.charts.utils.NumericOptionsFormat;

/**
 * 每个序列上的点该如何显示
 */
public class SeriesPointLabelOptions extends ChartElement implements
		ISeriesPointLabelOptions {
	
	private String pattern = "{V}";
	private NumericOptions valueNumericOptions;
	private NumericOptions argumentNumericOptions;
	private String valueFormatter;

	protected SeriesPointLabelOptions() {
		initialize();
	}

	public SeriesPointLabelOptions(ChartElement owner) {
		super(owner);
		initialize();
	}

	private void initialize() {
		this.argumentNumericOptions = new NumericOptions();
		this.valueNumericOptions = new NumericOptions();
		//当为PIE时，默认为百分比
		if (((getOwner() instanceof Series))
				&& (((Series) getOwner()).getViewType() == SeriesViewType.Pie)) {
			this.valueNumericOptions.setFormat(NumericOptionsFormat.Percent);
		}
	}

	@Override
	public String getPattern() {
		return this.pattern;
	}

	@Override
	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	@Override
	public NumericOptions getArgumentNumericOptions() {
		return this.argumentNumericOptions;
	}

	@Override
	public NumericOptions getValueNumericOptions() {
		return this.valueNumericOptions;
	}

	@Override
	public String getPointValueAsString(SeriesPoint point) {
		double value = getSeries().getLabel().getActualPointValue(point);
		
		StringBuilder formatBuilder = new StringBuilder();
		
		// Currency.getInstance throws IllegalArgumentException when the default locale has no
		// country.
		final String ncs = NumericOptionsFormat.Currency == getValueNumericOptions().getFormat() ? Currency.getInstance(Locale.getDefault()).getSymbol() : "";
		formatBuilder.append(ncs);
		formatBuilder.append("%");
		if(NumericOptionsFormat.Currency == getValueNumericOptions().getFormat()) {
			formatBuilder.append(",");
		}
		// With Currency and precision 2 the format is the locale's currency symbol followed by
		// %,.2f, where the comma turns on digit grouping.
		formatBuilder.append(".").append(point.getPrecision());
		switch(getValueNumericOptions().getFormat()) {
		case Percent:{
			// Precision 0 yields "%.02f%%", which prints two decimals; precision 1 yields
			// "%.1f%%". For value 25, first value 10 and precision 0 the label reads "25.00%(10)".
			if(point.getPrecision() == 0) {
				formatBuilder.append("2f%%");
			} else {
				formatBuilder.append("f%%");
			}
			String format = "%." + point.getPrecision() + "f";  
			formatBuilder.append("("+String.format(format+"", point.firstValue())+")");
			break;
		}
		default: {
			formatBuilder.append("f");
			break;
		}
		}
		valueFormatter = formatBuilder.toString();
		// String.format uses the default locale, so the decimal and grouping separators follow it.
		return String.format(valueFormatter, value);
	}
	
	protected Series getSeries() {
		return (Series) getOwner();
	}

	@Override
	protected ChartElement createObjectForClone() {
		return new SeriesPointLabelOptions();
	}
}
