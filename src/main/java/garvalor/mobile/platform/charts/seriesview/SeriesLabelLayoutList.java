package garvalor.mobile.platform.charts.seriesview;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

import garvalor.mobile.platform.charts.Alignment;

import garvalor.mobile.platform.charts.draw.ContainerDrawCommand;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.series.Series;
import garvalor.mobile.platform.charts.series.SeriesPoint;
import garvalor.mobile.platform.charts.serieslabel.SeriesLabelBase;

/**
 * The point labels of one laid-out series, placed when the list is made. Plots whose views place
 * their own labels override calculateLabelsLayout.
 */
public class SeriesLabelLayoutList extends ArrayList<SeriesLabelLayout> {
	protected SeriesLayout seriesLayout;

	public SeriesLabelLayoutList(SeriesLayout seriesLayout) {
		this.seriesLayout = seriesLayout;
		calculateLabelsLayout();
	}

	protected Series series() {
		return seriesLayout.getSeriesData().getSeries();
	}

	/**
	 * Puts each shown point's label centred above its point.
	 */
	protected void calculateLabelsLayout() {
		SeriesLabelBase label = series().getLabel();
		for (SeriesPointLayout pointLayout : seriesLayout) {
			SeriesPoint point = pointLayout.seriesPoint();
			RectF rect = pointLayout.getPointRect();
			if (!point.isShowLabel() || rect == null) {
				continue;
			}
			PointF anchor = new PointF(rect.centerX(), Math.min(rect.top, rect.bottom));
			add(label.calculateLayout(point.getPointData(), new PointF[] { anchor }, label.getSeriesPointLable(point),
					Alignment.Center, Alignment.Near));
		}
	}

	public DrawCommand createConnectorDrawCommand() {
		ContainerDrawCommand result = new ContainerDrawCommand();
		for (SeriesLabelLayout layout : this) {
			if (layout != null) {
				result.addChildCommand(layout.createConnectorDrawCommand(series().getLabel()));
			}
		}
		return result;
	}

	public DrawCommand createLabelDrawCommand() {
		ContainerDrawCommand result = new ContainerDrawCommand();
		for (SeriesLabelLayout layout : this) {
			if (layout != null) {
				result.addChildCommand(layout.createDrawCommand());
			}
		}
		return result;
	}
}
