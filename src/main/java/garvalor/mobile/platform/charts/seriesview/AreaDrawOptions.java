/*
 * Holds the fill and border styles for drawing an area series, taken as clones of a view's styles
 * so later changes on the view do not reach these options. getLineStyle reports null for area
 * options, and assign copies clones of both styles from a source of the same class.
 */
package garvalor.mobile.platform.charts.seriesview;

import garvalor.mobile.platform.charts.ChartElement;
import garvalor.mobile.platform.charts.appearance.BorderStyle;
import garvalor.mobile.platform.charts.appearance.FillStyle;
import garvalor.mobile.platform.charts.appearance.LineStyle;

public class AreaDrawOptions extends LineDrawOptions {
	private FillStyle fillStyle;
	private BorderStyle borderStyle;

	/**
	 * Used by createObjectForClone; the fresh default styles are replaced when assign copies from
	 * a source.
	 */
	protected AreaDrawOptions() {
		fillStyle = new FillStyle();
		borderStyle = new BorderStyle();
	}

	public AreaDrawOptions(AreaSeriesView view) {
		super(view);
		fillStyle = (FillStyle) view.actualFillStyle().clone();
		borderStyle = (BorderStyle) view.getBorderStyle().clone();
	}

	public AreaDrawOptions(RadarAreaSeriesView view) {
		super(view);
		fillStyle = (FillStyle) view.actualFillStyle().clone();
		borderStyle = (BorderStyle) view.getBorderStyle().clone();
	}

	public FillStyle getFillStyle() {
		return fillStyle;
	}

	@Override
	public LineStyle getLineStyle() {
		return null;
	}

	public BorderStyle getBorderStyle() {
		return borderStyle;
	}

	@Override
	protected ChartElement createObjectForClone() {
		return new AreaDrawOptions();
	}

	@Override
	public void assign(ChartElement source) {
		super.assign(source);
		// isInstance accepts sources of this object's runtime class, including its subclasses;
		// other sources keep the current styles.
		if (getClass().isInstance(source)) {
			AreaDrawOptions sourceDrawOptions = (AreaDrawOptions) source;
			fillStyle = (FillStyle) sourceDrawOptions.fillStyle.clone();
			borderStyle = (BorderStyle) sourceDrawOptions.borderStyle.clone();
		}
	}
}
