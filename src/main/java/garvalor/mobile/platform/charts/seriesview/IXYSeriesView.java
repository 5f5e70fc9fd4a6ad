package garvalor.mobile.platform.charts.seriesview;

import garvalor.mobile.platform.charts.axes.IAxis;

/**
 * A view drawn against an argument axis and a value axis.
 */
public interface IXYSeriesView {
	IAxis getAxisX();

	IAxis getAxisY();

	boolean isStacked();

	boolean isSideBySide();

	boolean isOriginDependent();
}
