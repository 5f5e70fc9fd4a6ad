package garvalor.mobile.platform.charts.internal;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import garvalor.mobile.platform.charts.Dimension;
import garvalor.mobile.platform.charts.DrawOptions;
import garvalor.mobile.platform.charts.Legend;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.graphics.DrawColor;
import garvalor.mobile.platform.charts.graphics.DrawFont;
import garvalor.mobile.platform.charts.legend.ILegendItem;
import garvalor.mobile.platform.charts.series.Series;
import garvalor.mobile.platform.charts.series.SeriesPoint;
import garvalor.mobile.platform.charts.seriesview.SeriesView;

/**
 * A series as prepared for one drawing: its draw options, the data of each point and its legend
 * items (one for the series, or one a point where the view colours each point).
 */
public class SeriesData {
	private final Series series;
	private final DrawOptions drawOptions;
	private final List<SeriesPointData> pointDataList = new ArrayList<SeriesPointData>();

	public SeriesData(Series series) {
		this.series = series;
		SeriesView view = series.getSeriesView();
		this.drawOptions = view.createSeriesDrawOptions();
		for (SeriesPoint point : series.getActualPoints()) {
			DrawOptions pointOptions = drawOptions;
			if (view.actualColorEach()) {
				pointOptions = (DrawOptions) drawOptions.clone();
				int index = point.index();
				pointOptions.setColor(view.getPointColor(index));
				pointOptions.setColor2(view.getPointColor2(index));
				pointOptions.setColor3(view.getPointColor3(index));
			}
			SeriesPointData pointData = new SeriesPointData(this, point, pointOptions);
			point.setSeriesData(pointData);
			pointDataList.add(pointData);
		}
	}

	public Series getSeries() {
		return series;
	}

	public DrawOptions getDrawOptions() {
		return drawOptions;
	}

	public List<SeriesPointData> getPointDataList() {
		return pointDataList;
	}

	public ILegendItem[] getLegendItems() {
		if (!series.isShowInLegend()) {
			return new ILegendItem[0];
		}
		if (series.getSeriesView().actualColorEach()) {
			ILegendItem[] items = new ILegendItem[pointDataList.size()];
			for (int i = 0; i < items.length; i++) {
				SeriesPointData pointData = pointDataList.get(i);
				items[i] = new SeriesLegendItem(pointData.getSeriesPoint().getArgument(), pointData.getDrawOptions(), pointData, true);
			}
			return items;
		}
		SeriesPointData first = pointDataList.isEmpty() ? null : pointDataList.get(0);
		return new ILegendItem[] { new SeriesLegendItem(series.getActualLegendText(),
				first == null ? drawOptions : first.getDrawOptions(), first, false) };
	}

	private class SeriesLegendItem implements ILegendItem {
		private final String text;
		private final DrawOptions pointDrawOptions;
		private final SeriesPointData pointData;
		/** An item of one point shows that point's colours in place of the series'. */
		private final boolean perPoint;

		SeriesLegendItem(String text, DrawOptions pointDrawOptions, SeriesPointData pointData, boolean perPoint) {
			this.text = text == null ? "" : text;
			this.pointDrawOptions = pointDrawOptions;
			this.pointData = pointData;
			this.perPoint = perPoint;
		}

		private Legend legend() {
			return series.getChart().getLegend();
		}

		@Override
		public String getText() {
			return text;
		}

		@Override
		public DrawFont getFont() {
			return legend().getFont();
		}

		@Override
		public DrawColor getTextColor() {
			return legend().getActualTextColor();
		}

		@Override
		public Dimension getMarkerSize() {
			return legend().getMarkerSize();
		}

		@Override
		public boolean isMarkerVisible() {
			return legend().isMarkerVisible();
		}

		@Override
		public boolean isTextVisible() {
			return legend().isTextVisible();
		}

		@Override
		public DrawCommand createDrawCommand(RectF bounds) {
			if (bounds == null || bounds.isEmpty()) {
				return null;
			}
			return series.createLegendMarkerDrawCommand(bounds, perPoint ? pointDrawOptions : drawOptions, pointDrawOptions,
					SeriesData.this, pointData);
		}
	}
}
