/*
 * Maps axis values to fractions of the axis length and chooses the visible range and step.
 * computeRange stores the raw data range and setInterval stores a fixed step; both then run
 * recalculate. recalculate picks an interval, widens the range by the margin rule, and caches
 * start and 1/length so valueToCoefficient needs only one multiply. createIterator and
 * getValueText serve drawing code that walks the range and labels its values. The scroll offset is
 * only stored here, and callers add it themselves.
 */
package garvalor.mobile.platform.charts.axes;

import garvalor.mobile.platform.charts.IXYPlot;
import garvalor.mobile.platform.charts.internal.DoubleIterator;
import garvalor.mobile.platform.charts.internal.IntervalIterator;
import garvalor.mobile.platform.charts.internal.MathUtils;
import garvalor.mobile.platform.charts.series.SeriesPoint;

public class AxisMapping {

	private Double _interval;
	private AxisBase axis;
	private double visibleMin;
	private double visibleMax;
	private double visibleInterval;
	private boolean inverted;
	private double start;
	private double end;
	private double length;
	private int scrollOffset;
	private double onePerlength = 1;
	/**
	 * Margin -2 pads a primary axis by the plot's minimum X distance. Other negative values round
	 * the range out to the interval, positive values pad both ends by that amount, and 0 leaves
	 * the range as given.
	 */
	private double margin = -2;

	private int desiredIntervalCount = 4;
	private double currentMin;
	private double currentMax;
	private Double minimum = null;
	private Double maximum = null;

	private int precision = 2;
	private double[] defaultIntervalDivs;

	public AxisMapping(AxisBase axis) {
		this.visibleInterval = this.length = 1;
		this.axis = axis;
		defaultIntervalDivs = new double[] { 1.0, 2.0, 2.5, 5.0, 10.0 };
	}

	public double getMargin() {
		return margin;
	}

	public void setMargin(double margin) {
		this.margin = margin;
	}

	public Double getInterval() {
		return _interval;
	}

	public void setInterval(double interval) {
		_interval = interval;
		// Reuses the range stored by the last computeRange.
		this.recalculate();
	}

	public IntervalIterator createIterator() {
		return new DoubleIterator(this.visibleMin, this.visibleMax,
				this.visibleInterval);
	}

	public void computeRange(double min, double max) {
		currentMin = min;
		currentMax = max;
		recalculate();
	}

	public void recalculate() {
		IXYPlot plot = (IXYPlot) axis.getPlot();
		double min = currentMin;
		double max = currentMax;
		double interval = this.calcInterval(min, max);
		if (_interval != null) {
			interval = _interval;
		}

		if (margin != 0
				&& (minimum == null || maximum == null)) {
			if (margin < 0) {
				if (margin == -2 && axis.isPrimaryAxis()) {
					double minXDistance = plot.getMinXDistance();
					// Double.MAX_VALUE from the plot leaves the range unpadded.
					if (minXDistance != Double.MAX_VALUE) {
						if (minimum == null) {
							min = min - minXDistance;
						}
						if (maximum == null) {
							max = max + minXDistance;
						}
					}
				} else {
					if (minimum == null) {
						min = MathUtils.floorTo(min, interval);
					}
					if (maximum == null) {
						max = MathUtils.cellingTo(max, interval);
					}
				}
			} else {
				min = min - margin;
				max = max + margin;
			}
		}
		
		// For a value axis with a positive margin, adding the margin back returns min to its raw
		// value, while max is recomputed from min, the widened max and the interval.
		if (axis.isValueAxis() && margin > 0
				&& (minimum == null || maximum == null)) {
			min = min + margin;
			max = DoubleIterator.calculateMaxValue(min, max, interval);
		}

		this.visibleInterval = interval;
		this.visibleMin = min;
		this.visibleMax = max;
		// When inverted, start is the maximum and length is negative, so coefficients run from 1
		// at visibleMin to 0 at visibleMax.
		if (this.inverted) {
			this.start = this.visibleMax;
			this.length = this.visibleMin - this.visibleMax;
		} else {
			this.start = this.visibleMin;
			this.length = this.visibleMax - this.visibleMin;
		}
		// A zero length, where visibleMin equals visibleMax, makes this reciprocal infinite.
		this.onePerlength = 1 / this.length;
	}

	/**
	 * Example: a visible range of 0..100 maps value 25 to 0.25; when inverted, start 100 and
	 * length -100 map it to 0.75.
	 */
	public float valueToCoefficient(double value) {
		return (float) (onePerlength * (value - start));
	}

	/**
	 * Splits the range into five parts and rounds that to 2, 5 or 10 times a power of ten; an axis
	 * with no decimals gets a step of at least 1.
	 */
	private double calcInterval(double minValue, double maxValue) {
		final int DesiredPartCount = 5;
		double interval = calcInterval((maxValue - minValue) / DesiredPartCount);
		// intervals below 1 are only allowed when the axis shows decimals
		return axis.getPrecision() > 0 || !(interval < 1) ? interval : 1;
	}

	/**
	 * Example: range 0..37 gives 7.4, exp10 stays 0, and 7.4 is at least 7, so the result is 10.
	 * Range 0..100 gives 20, exp10 1, ratio 2, result 20. A rough value of 0.04 resets exp10 to 0
	 * and lowers it to -2, ratio 4, result 0.05. A zero rough interval returns 1.
	 */
	private double calcInterval(double roughInterval) {
		double result = 1;
		if (roughInterval != 0) {
			double minTryValue = roughInterval;
			double exp10 = -1;
			// The guards throw once exp10 passes ±1000. An infinite rough interval stays infinite
			// when divided, and a negative one, where max is below min, stays below 1 when
			// multiplied.
			while (minTryValue > 1) {
				exp10++;
				minTryValue /= 10;
				if (exp10 > 1000)
					throw new RuntimeException(
							"Auto interval error due to invalid point values or axis minimum/maximum.");
			}
			if (roughInterval < 1) {
				exp10 = 0;
			}
			double scaledValue = roughInterval;
			while (scaledValue < 1) {
				exp10--;
				scaledValue *= 10;
				if (exp10 < -1000)
					throw new RuntimeException(
							"Auto interval error due to invalid point values or axis minimum/maximum.");
			}

			roughInterval = roughInterval / Math.pow(10, exp10);
			if (roughInterval < 3) {
				roughInterval = 2;
			} else if (roughInterval < 7) {
				roughInterval = 5;
			} else {
				roughInterval = 10;
			}
			result = roughInterval * Math.pow(10, exp10);
		}
		return result;
	}

	private double roundInterval(double roughInterval) {
		double logarithm = Math.log10(roughInterval);
		double x = Math.floor(logarithm);
		x = Math.pow(10, x);
		double ratio = roughInterval / x;

		for (double div : defaultIntervalDivs) {
			if (ratio <= div) {
				roughInterval = div * x;
				break;
			}
		}
		return roughInterval;
	}

	public int getScrollOffset() {
		return scrollOffset;
	}

	public void setScrollOffset(int scrollOffset) {
		this.scrollOffset = scrollOffset;
	}

	public double visibleInterval() {
		return this.visibleInterval;
	}

	/**
	 * In Series mode the value is truncated to an index into the primary series' actual points and
	 * that point's argument is shown. Otherwise, or when the point is null, the value is formatted
	 * with the axis precision in the default locale, so 3.14159 at precision 2 gives 3.14.
	 */
	public String getValueText(double value) {
		if (axis.getLabel().getLabelMode() == AxisLabelMode.Series) {
			SeriesPoint point = axis.getPlot().primarySeries()
					.getActualPoints().get((int) value);
			if (point != null) {
				return point.getArgument();
			}
		}
		return String.format("%." + axis.getPrecision() + "f", value);
	}
}
