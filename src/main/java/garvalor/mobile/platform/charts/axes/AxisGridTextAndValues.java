package garvalor.mobile.platform.charts.axes;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import garvalor.mobile.platform.charts.series.Series;
import garvalor.mobile.platform.charts.series.SeriesPoint;

/**
 * The texts of an axis at its grid values: the argument of the point at that index on an argument
 * axis, the value rounded to the axis precision on a value axis; each between the label's begin
 * and end texts.
 */
public class AxisGridTextAndValues {
	private final IAxis axis;
	private final GridTexts gridTexts = new GridTexts();

	public AxisGridTextAndValues(IAxis axis) {
		this.axis = axis;
		AxisLabel label = axis.getLabel();
		String begin = label.getBeginText() == null ? "" : label.getBeginText();
		String end = label.getEndText() == null ? "" : label.getEndText();
		for (Double value : new AxisGridValues(axis).getValues()) {
			String text = axis.isValueAxis() ? formatValue(value) : argumentAt(value);
			if (text == null) {
				continue;
			}
			gridTexts.items.add(new AxisTextItem(begin + text + end, value, true));
		}
	}

	public GridTexts getGridTexts() {
		return gridTexts;
	}

	private String formatValue(double value) {
		int precision = Math.max(0, axis.getPrecision());
		return new BigDecimal(value).setScale(precision, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/** The argument of the point at a (whole) index, null where no series has one. */
	private String argumentAt(double value) {
		int index = (int) Math.round(value);
		if (index != value || index < 0) {
			return null;
		}
		for (Series series : axis.getPlot().getChart().getDataSeries()) {
			List<SeriesPoint> points = series.getActualPoints();
			if (points != null && index < points.size()) {
				return points.get(index).getArgument();
			}
		}
		return null;
	}

	/**
	 * The axis texts in value order.
	 */
	public static class GridTexts {
		private final List<AxisTextItem> items = new ArrayList<AxisTextItem>();

		public List<AxisTextItem> getItems() {
			return items;
		}
	}
}
