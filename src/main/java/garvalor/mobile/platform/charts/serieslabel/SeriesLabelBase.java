package garvalor.mobile.platform.charts.serieslabel;

import android.graphics.PointF;

import garvalor.mobile.platform.charts.Alignment;
import garvalor.mobile.platform.charts.ChartElement;
import garvalor.mobile.platform.charts.DefaultFonts;
import garvalor.mobile.platform.charts.Dimension;
import garvalor.mobile.platform.charts.ITextPropertiesProvider;
import garvalor.mobile.platform.charts.TextMeasurer;
import garvalor.mobile.platform.charts.appearance.BorderStyle;
import garvalor.mobile.platform.charts.appearance.FillStyle;
import garvalor.mobile.platform.charts.appearance.MainAppearance;
import garvalor.mobile.platform.charts.graphics.DrawColor;
import garvalor.mobile.platform.charts.graphics.DrawFont;
import garvalor.mobile.platform.charts.internal.SeriesPointData;
import garvalor.mobile.platform.charts.internal.TextPainter;
import garvalor.mobile.platform.charts.series.Series;
import garvalor.mobile.platform.charts.series.SeriesPoint;
import garvalor.mobile.platform.charts.seriesview.SeriesLabelLayout;
import garvalor.mobile.platform.charts.seriesview.SeriesView;
import garvalor.mobile.platform.charts.utils.CommonUtils;

/**
 * The labels of the points of a series: their text (from the series' label pattern), font and
 * colour, and where each is placed next to the line that leads to its point.
 */
public abstract class SeriesLabelBase extends ChartElement implements ITextPropertiesProvider {
	private final SeriesView seriesView;
	private boolean visible = true;
	private DrawFont font = DefaultFonts.getSystemFont13();
	private DrawColor textColor = DrawColor.EMPTY;

	protected SeriesLabelBase(SeriesView seriesView) {
		super(seriesView);
		this.seriesView = seriesView;
	}

	public SeriesView getSeriesView() {
		return seriesView;
	}

	protected Series getSeries() {
		return (Series) getOwner();
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setFont(DrawFont font) {
		this.font = font;
	}

	public void setTextColor(DrawColor textColor) {
		this.textColor = textColor;
	}

	/**
	 * The text of a point's label, by the series' label pattern.
	 */
	public String getSeriesPointLable(SeriesPoint seriesPoint) {
		return SeriesPointLabelHelper.getFormatLabel(getSeries(), seriesPoint);
	}

	/**
	 * The value that {V} shows: the point's first value.
	 */
	public double getActualPointValue(SeriesPoint point) {
		return point.firstValue();
	}

	/**
	 * Places a label at the last of the points (the first ones draw the connector to it):
	 * axisAlignment puts the text left of (Near), on (Center) or right of (Far) that point,
	 * textAlignment above, on or below it.
	 */
	public SeriesLabelLayout calculateLayout(SeriesPointData pointData, PointF[] points, String text, Alignment axisAlignment,
			Alignment textAlignment) {
		Dimension size = TextMeasurer.measureString(text, getFont());
		PointF anchor = points[points.length - 1];
		float x = offset(anchor.x, size.width, axisAlignment);
		float y = offset(anchor.y, size.height, textAlignment);
		TextPainter painter = new TextPainter(text, size, this, new PointF(x, y));
		ConnectorPainter connector = points.length > 1 ? new ConnectorPainter(points) : null;
		DrawColor color = pointData == null ? DrawColor.EMPTY : pointData.getDrawOptions().getColor();
		return new SeriesLabelLayout(pointData == null ? null : pointData.getSeriesPoint(), color, connector, painter);
	}

	private static float offset(float at, float length, Alignment alignment) {
		switch (alignment) {
		case Near:
			return at - length;
		case Far:
			return at;
		default:
			return at - length / 2;
		}
	}

	@Override
	public boolean isAntialiasing() {
		return true;
	}

	@Override
	public DrawFont getFont() {
		return font;
	}

	@Override
	public DrawColor getBackColor() {
		return DrawColor.EMPTY;
	}

	/**
	 * The label's own colour, else the theme's title colour, else the given (point) colour.
	 */
	@Override
	public DrawColor getTextColor(DrawColor defaultColor) {
		if (!DrawColor.isEmpty(textColor)) {
			return textColor;
		}
		MainAppearance appearance = CommonUtils.getActualAppearance(this);
		if (appearance != null && !DrawColor.isEmpty(appearance.chartAppearance().getTitleAppearance().getTextColor())) {
			return appearance.chartAppearance().getTitleAppearance().getTextColor();
		}
		return defaultColor;
	}

	@Override
	public DrawColor getBorderColor(DrawColor defaultColor) {
		return defaultColor;
	}

	@Override
	public FillStyle getFillStyle() {
		return null;
	}

	@Override
	public BorderStyle getBorderStyle() {
		return null;
	}

	@Override
	public void assign(ChartElement source) {
		super.assign(source);
		if (source instanceof SeriesLabelBase) {
			SeriesLabelBase label = (SeriesLabelBase) source;
			visible = label.visible;
			font = label.font;
			textColor = label.textColor;
		}
	}
}
