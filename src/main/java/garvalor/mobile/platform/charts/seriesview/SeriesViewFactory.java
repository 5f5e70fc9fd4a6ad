/*
 * Maps each SeriesViewType to the SeriesView class that draws it and creates a fresh view instance
 * on request. A single shared factory is built eagerly when the class loads, and its constructor
 * registers the thirteen built-in types before any caller can reach it. Callers may add or replace
 * mappings later with registerSeriesView, and createSeriesView then instantiates whatever class is
 * mapped at that moment.
 */
package garvalor.mobile.platform.charts.seriesview;

import java.util.Hashtable;

import garvalor.mobile.platform.charts.series.SeriesViewType;

public class SeriesViewFactory {
	private static SeriesViewFactory ourInstance = new SeriesViewFactory();
	/**
	 * Type-to-class table; Hashtable rejects null keys or values with a NullPointerException.
	 */
	private Hashtable<SeriesViewType, Class> seriesViewTypes = new Hashtable<SeriesViewType, Class>();
	
	public static SeriesViewFactory getInstance() {
		return ourInstance;
	}
	
	private SeriesViewFactory() {
		registerSeriesView(SeriesViewType.Point, PointSeriesView.class);
		registerSeriesView(SeriesViewType.Bar, BarSeriesView.class);
		registerSeriesView(SeriesViewType.StackedBar, StackedBarSeriesView.class);
		registerSeriesView(SeriesViewType.Line, LineSeriesView.class);
		registerSeriesView(SeriesViewType.Area, AreaSeriesView.class);
		registerSeriesView(SeriesViewType.StackedArea, StackedAreaSeriesView.class);
		registerSeriesView(SeriesViewType.Bubble, BubbleSeriesView.class);
		// Pie is served by the animated variant, not a plain pie view.
		registerSeriesView(SeriesViewType.Pie, AnimatedPieSeriesView.class);
		registerSeriesView(SeriesViewType.Funnel, FunnelSeriesView.class);
		registerSeriesView(SeriesViewType.Pyramid, PyramidSeriesView.class);
		registerSeriesView(SeriesViewType.RadarPoint, RadarPointSeriesView.class);
		registerSeriesView(SeriesViewType.RadarLine, RadarLineSeriesView.class);
		registerSeriesView(SeriesViewType.RadarArea, RadarAreaSeriesView.class);
	}

	/**
	 * Registering a type that is already present replaces its earlier class, so a caller can swap
	 * in a custom view for a built-in type.
	 */
	public void registerSeriesView(SeriesViewType seriesViewType, Class seriesViewClazz) {
		this.seriesViewTypes.put(seriesViewType, seriesViewClazz);
	}
	
	public SeriesView createSeriesView(SeriesViewType seriesViewType) {
		Class clazz = this.seriesViewTypes.get(seriesViewType);
		if(clazz == null)
			return  null;
		else {
			try {
				// newInstance needs an accessible no-argument constructor; any failure, including
				// a class that is not a SeriesView, surfaces as a bare ClassCastException with no
				// cause attached.
				return (SeriesView) clazz.newInstance();
			} catch (Exception e) {
				throw new ClassCastException();
			}
		}
	}
}
