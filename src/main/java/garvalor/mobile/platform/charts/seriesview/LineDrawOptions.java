/*
 * Extends the point draw options with a line style, which is cloned from the view on construction
 * and copied again by assign.
 */
package garvalor.mobile.platform.charts.seriesview;

import garvalor.mobile.platform.charts.ChartElement;
import garvalor.mobile.platform.charts.appearance.LineStyle;

public class LineDrawOptions extends PointDrawOptions {
	private LineStyle lineStyle;

	/**
	 * Used by createObjectForClone; assign replaces the default LineStyle when it copies from a
	 * matching source.
	 */
	public LineDrawOptions() {
		lineStyle = new LineStyle();
	}
	
	public LineDrawOptions(LineSeriesView view) {
		super(view);
		lineStyle = (LineStyle)view.getLineStyle().clone();
	}

	public LineDrawOptions(RadarLineSeriesView view) {
		super(view);
		lineStyle = (LineStyle) view.getLineStyle().clone();
	}

	public LineStyle getLineStyle() {
		return lineStyle;
	}
	 
	@Override
	protected ChartElement createObjectForClone() {
		return new LineDrawOptions();
	}

	@Override
	public void assign(ChartElement source) {
		super.assign(source);
		// Copies the line style only when the source is an instance of this object's runtime
		// class.
		if (this.getClass().isInstance(source)) {
			lineStyle = (LineStyle)((LineDrawOptions)source).lineStyle.clone();	
		}
	}

}
