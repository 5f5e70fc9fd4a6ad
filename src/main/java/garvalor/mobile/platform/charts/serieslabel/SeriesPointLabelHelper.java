/*
 * Builds a point's label text by splitting the series' label pattern into literal text and brace
 * elements, then replacing each element. getFormatLabel gets the tokens from parsePattern, which
 * calls extractElement once per step to find the next element's start index and text. {S} or {s}
 * becomes the series name, {A} or {a} the point argument, and {V} or {v} the text from the
 * options' getPointValueAsString. Any other token, including an unknown element such as {X}, is
 * copied as it stands.
 */
package garvalor.mobile.platform.charts.serieslabel;

import java.util.ArrayList;
import java.util.List;

import garvalor.mobile.platform.charts.series.ISeriesPointLabelOptions;
import garvalor.mobile.platform.charts.series.Series;
import garvalor.mobile.platform.charts.series.SeriesPoint;
import garvalor.mobile.platform.charts.utils.CommonUtils;
import garvalor.mobile.platform.charts.utils.INumericOptions;

public final class SeriesPointLabelHelper {
	/**
	 * Separator used only to build ArgumentAndValuesPattern.
	 */
	private final static String defaultSeparator = ": ";
	public static final String ValuesPattern = "{V}";
	public static final String ValuesPatternLowercase = "{v}";
	public static final String ArgumentPattern = "{A}";
	public static final String ArgumentPatternLowercase = "{a}";
	public static final String SeriesNamePattern = "{S}";
	public static final String SeriesNamePatternLowercase = "{s}";
	public static final String ArgumentAndValuesPattern = "{A}" + defaultSeparator + "{V}";
	
	/**
	 * Returns "" when the series has no label options, the pattern is empty or parsing yields no
	 * tokens. Argument and value texts are fetched at first use and reused for later repeats of
	 * the same element while they are non-empty. Example: pattern "{S}: {v}" on series "Sales"
	 * with value text "12" gives "Sales: 12".
	 */
	public static String getFormatLabel(Series series, SeriesPoint seriesPoint) {
		ISeriesPointLabelOptions options = series.getPointLabelOptions();
		if (options == null)
			return "";
		if (CommonUtils.stringIsEmpty(options.getPattern()))
			return "";
		List<String> parseResult = parsePattern(options.getPattern());
		if (parseResult.size() == 0)
			return "";
		String result = "";
		String pointArgumentText = "";
		String pointValuesText = "";
		for (String value : parseResult) {
			if (value.equals(SeriesNamePattern) || value.equals(SeriesNamePatternLowercase))
				result += series.getName();
			else if (value.equals(ArgumentPattern) || value.equals(ArgumentPatternLowercase)) {
				if (CommonUtils.stringIsEmpty(pointArgumentText))
					pointArgumentText = getArgumentText(series, seriesPoint, options.getArgumentNumericOptions());
				result += pointArgumentText;
			}
			else if (value.equals(ValuesPattern) || value.equals(ValuesPatternLowercase)) {
				if (CommonUtils.stringIsEmpty(pointValuesText))
					pointValuesText = options.getPointValueAsString(seriesPoint);
				result += pointValuesText;
			}
			else result += value;
		}
		return result;
	}
	
	/**
	 * Returns the point's argument, or "" when CommonUtils.stringIsEmpty reports it empty.
	 */
	private static String getArgumentText(Series series, SeriesPoint seriesPoint, INumericOptions argumentNumericOptions) {
		boolean isArgumentTextEmpty = CommonUtils.stringIsEmpty(seriesPoint.getArgument());
		if (isArgumentTextEmpty)
			return "";
		return seriesPoint.getArgument();
	}

	/**
	 * Example: "{A}: {V}" gives ["{A}", ": ", "{V}"]; "{{x" gives ["{", "x"], because a doubled
	 * brace is emitted as one literal brace. Text after the last usable element is added whole as
	 * the final token, and the loop ends when the remaining pattern is empty.
	 */
	private static List<String> parsePattern(String pointPattern) {
		List<String> result = new ArrayList<String>();
		if (pointPattern == null) return result;
		String pattern = pointPattern;
		while (pattern.length() > 0) {
			StringBuilder stringValue = new StringBuilder();
			int startIndex = extractElement(pattern, stringValue);
			String nextElement = stringValue.toString();
			if (startIndex == -1) {
				result.add(pattern);
				return result;
			}
			// Text before the element is a literal token; an empty element with a positive index
			// only splits off that text.
			if (startIndex > 0)
				result.add(pattern.substring(0, startIndex));
			if (nextElement.length() > 0)
				result.add(nextElement.equals("{{") ? "{" : nextElement);
			// Skipping index plus element length also drops both braces of "{{".
			pattern = pattern.substring(startIndex + nextElement.length());
		}
		return result;
	}

	/**
	 * Returns where the next token starts and writes the element text into stringValue, which is
	 * cleared first; -1 means no element remains. A brace that is the last character or has no
	 * closing brace gives -1. For "a{b{V}" the second '{' comes before the '}', so it returns 3
	 * with empty text, making "a{b" literal and "{V}" the next element.
	 */
	private static int extractElement(String s, StringBuilder stringValue) {
		int openBracketIndex = -1;
		stringValue.setLength(0);
		openBracketIndex = s.indexOf('{');
		if ((openBracketIndex == -1) || (openBracketIndex == s.length() - 1)) {
			openBracketIndex = -1;
		} else if (s.charAt(openBracketIndex + 1) == '{') {
			stringValue.append("{{");
		} else {
			int closeBracketIndex = s.indexOf('}', openBracketIndex + 1);
			if (closeBracketIndex == -1) {
				openBracketIndex = -1;
			} else {
				int nextOpenBracketIndex = s.indexOf("{", openBracketIndex + 1);
				if (!((nextOpenBracketIndex >= 0) && (nextOpenBracketIndex < closeBracketIndex))) {
					stringValue.append(s.substring(openBracketIndex, closeBracketIndex + 1));
				} else {
					openBracketIndex = nextOpenBracketIndex;
				}
			}
		}
		return openBracketIndex;
	}
	
}
