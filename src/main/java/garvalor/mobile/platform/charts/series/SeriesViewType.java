package garvalor.mobile.platform.charts.series;

/**
 * Kinds of series views; the page gives a kind by its ordinal.
 */
public enum SeriesViewType {
	Point, Bar, StackedBar, Line, Area, StackedArea, Bubble, Pie, Funnel, Pyramid, RadarPoint, RadarLine, RadarArea
}
