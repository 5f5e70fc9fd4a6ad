package garvalor.mobile.platform.charts.axes;

import garvalor.mobile.platform.charts.ChartElement;
import garvalor.mobile.platform.charts.ChartPlot;
import garvalor.mobile.platform.charts.graphics.DrawColor;

/**
 * Base of the axes: owned by a plot, with a value mapping, a label and grid lines, each made by
 * the subclass when the axis is made.
 */
public abstract class AxisBase extends ChartElement implements IAxis {
	protected AxisLabel label;
	protected GridLines gridLines;
	private AxisMapping axisMapping;

	protected AxisBase() {
	}

	protected AxisBase(ChartPlot plot) {
		super(plot);
		axisMapping = createAxisMapping();
		label = createLabel();
		gridLines = createGridLines();
	}

	public ChartPlot getPlot() {
		return (ChartPlot) getOwner();
	}

	public AxisMapping getAxisMapping() {
		return axisMapping;
	}

	protected AxisMapping createAxisMapping() {
		return new AxisMapping(this);
	}

	protected GridLines createGridLines() {
		return new GridLines(this);
	}

	public int getPrecision() {
		return 0;
	}

	public abstract AxisLabel getLabel();

	protected abstract AxisLabel createLabel();

	public abstract int getThickness();

	public abstract boolean isPrimaryAxis();

	public abstract DrawColor actualColor();

	public abstract boolean isVertical();

	public abstract boolean isValueAxis();

	public abstract AxisPosition getAxisPosition();
}
