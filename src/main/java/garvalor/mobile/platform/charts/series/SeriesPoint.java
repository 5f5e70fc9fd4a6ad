/*
 * One data point: a string argument, one or more double values, and optional X/Y positions in the
 * range 0 to 1. A point built without values keeps a single 0 and stays empty; the value
 * constructors replace the values and clear the empty flag. When a series owns the point, index
 * and isShowLabel answer from that series instead of the point's own fields.
 */
package garvalor.mobile.platform.charts.series;

import garvalor.mobile.platform.charts.ChartElement;
import garvalor.mobile.platform.charts.internal.SeriesPointData;

/**
 * 每个series中有多个点，每个点有一个argument和一个value， 还有对应的点显示，点的颜色，点显示格式等属性
 */
public class SeriesPoint extends ChartElement {
	private String argument;
	private double[] values;
	private boolean isEmpty;
	private SeriesPointData pointData;
	private int precision;
	private boolean showLabel;

	private float mXValue;
	private float mYValue;

	private String id;

	public SeriesPoint() {
		this.precision = 0;
		this.argument = "";
		this.values = new double[] { 0.0D };
		this.isEmpty = true;
		// Float.MAX_VALUE marks an unset position; the setters accept only 0 to 1, so it cannot be
		// restored through them.
		this.mXValue = Float.MAX_VALUE;
		this.mYValue = Float.MAX_VALUE;
	}

	public SeriesPoint(String argument) {
		this();
		initializeArgument(argument);
	}

	public SeriesPoint(double argument) {
		this();
		initializeArgument(argument);
	}

	public SeriesPoint(String argument, double... values) {
		this(argument);
		initializeValues(values);
	}

	public SeriesPoint(double argument, double... values) {
		this(argument);
		initializeValues(values);
	}

	public SeriesPoint(String argument, Object[] values) {
		this(argument);
		initializeValues(values);
	}

	private void initializeArgument(Object argument) {
		// A numeric argument becomes text through toString, so 3.0 becomes "3.0".
		setArgument(argument.toString());
	};

	private void initializeValues(Object[] values) {
		if (values.length == 0) {
			throw new IllegalArgumentException("The array of values is empty.");
		}
		this.values = new double[values.length];
		for (int i = 0; i < values.length; i++) {
			// Each element is parsed from its toString, so Integer 3 and "2.5" both work; a null
			// element or non-numeric text throws.
			this.values[i] = Double.parseDouble(values[i].toString());
		}
		this.isEmpty = false;
	}

	private void initializeValues(double[] values) {
		if (values.length == 0) {
			throw new IllegalArgumentException("The array of values is empty.");
		}
		// The caller's array is stored, not copied, so later edits to it change this point.
		this.values = values;
		this.isEmpty = false;
	}

	/**
	 * @return 该点是不是空点。通过构造时传入值初始化的点都为非空点
	 */
	public boolean isEmpty() {
		return isEmpty;
	}
	/**
	 * 
	 * @return 点的X轴上的值，实际上是序列点的坐标 例如： 点（"A", 100.0f）的X值为A
	 */
	public String getArgument() {
		return argument;
	}

	public void setArgument(String argument) {
		this.argument = argument;
	}
	/**
	 * 
	 * @return  点的Y轴上的值，实际上是序列点的坐标 例如： 点（"A", 100.0f）的Y值为100.0f
	 */
	public double[] getValues() {
		return values;
	}

	public void setValues(double[] values) {
		// Leaves isEmpty unchanged, so a point created without values stays empty after this.
		this.values = values;
	}

	public double valueAt(int index) {
		return this.values[index];
	}

	public double firstValue() {
		return valueAt(0);
	}

	public SeriesBase getSeriesBase() {
		return (SeriesBase) getOwner();
	}
	@Override
	protected ChartElement createObjectForClone() {
		return new SeriesPoint();
	}
	public void setSeriesData(SeriesPointData pointData) {
		this.pointData = pointData;
	}
	public SeriesPointData getPointData() {
		return this.pointData;
	}

	/***
	 * 返回该点在对应 Series 中的索引
	 * @return 未挂接在序列上时为 -1
	 */
	public int index() {
		// indexOf searches the series' actual points, so the index is into the sample list while
		// sampling is on; -1 also results when the point is not in that list.
		return getSeriesBase() == null ? -1 : getSeriesBase().getActualPoints().indexOf(this);
	}
	/**
	 * 判定是否需要显示Labels信息
	 * @return 如果点未挂接在序列上，返回点是否显示Label的boolean值；
	 * 如果点挂接在序列上，返回序列的Labels是否显示的boolean值
	 */
	public boolean isShowLabel() {
		// Once the point is attached, setShowLabel no longer affects the result.
		return getSeriesBase() == null ? this.showLabel : getSeriesBase().getLabel().isVisible();
	}
	public void setShowLabel(boolean showLabel) {
		this.showLabel = showLabel;
	}
	public float getXValue() {
		return this.mXValue;
	}
	public void setXValue(float xValue) {
		// Both bounds are inclusive: 0 and 1 are accepted, 1.5 throws.
		if ((xValue < 0.0F) || (xValue > 1.0F)) {
			throw new IllegalArgumentException("mXValue must be in 0 ~ 1");
		}
		this.mXValue = xValue;
	}
	public float getYValue() {
		return this.mYValue;
	}
	public void setYValue(float yValue) {
		if ((yValue < 0.0F) || (yValue > 1.0F)) {
			throw new IllegalArgumentException("mYValue must be in 0 ~ 1");
		}
		this.mYValue = yValue;
	}
	public int getPrecision() {
		return this.precision;
	}
	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
