/*
 * Shared base for the X and Y axes of an XY plot, holding line visibility, thickness, dash flag,
 * color and title. Where the axis's own color is EMPTY or its dash flag is false, the actual
 * values come from the axis appearance of the chart's current theme.
 */
package garvalor.mobile.platform.charts.axes;

import garvalor.mobile.platform.charts.ChartPlot;
import garvalor.mobile.platform.charts.XYPlot;
import garvalor.mobile.platform.charts.appearance.AxisAppearance;
import garvalor.mobile.platform.charts.appearance.MainAppearance;
import garvalor.mobile.platform.charts.graphics.DrawColor;

/**
 * Represent base class for X and Y axis
 */
public abstract class Axis2D extends AxisBase {
	private boolean _visible = true;
	private int _thickness = 1;
	private boolean _dashed = false;
	private DrawColor _color;
	private AxisTitle _title;
	
	/**
	 * Leaves _color and _title null; the plot constructor sets the color to EMPTY and creates the
	 * title.
	 */
	protected Axis2D(){
		
	}
		
	protected Axis2D(XYPlot plot){
		super(plot);
		_color = DrawColor.EMPTY;
		_thickness = 1;
		_title = new AxisTitle(this);
	}
	
	public XYPlot getXYPlot(){
		return (XYPlot) getPlot();
	}
	
	public DrawColor getColor(){
		return _color;
	}
	
	public void setColor(DrawColor color){
		_color = color;
	}
	
	public boolean isVisible(){
		return _visible;
	}
	
	@Override
	public AxisLabel getLabel(){
		return label;
	}
	
	public void setVisible(boolean visible){
		_visible = visible;
	}
	
	@Override
	public int getThickness(){
		return _thickness;
	}

	public void setThickness(int thickness){
		_thickness = thickness;
	}
	
	@Override
	public boolean isPrimaryAxis(){
		ChartPlot plot = getPlot();
		// True only when the plot exists, has a primary series and this axis is the plot's X axis.
		return plot != null &&  plot.primarySeries() != null && (((XYPlot) getPlot()).getAxisX() == this);
	}
	
	@Override
	protected AxisLabel createLabel(){
		return new AxisLabel(this);
	}
	
	public AxisAppearance getAppearance(){
		MainAppearance appearance = this.getPlot().getChart().getAppearance();
		// Returns null when the chart has no theme.
		return appearance == null ? null : appearance.xyPlotAppearance().getAxisAppearance();
	}
	
	@Override
	public DrawColor actualColor(){
		// An EMPTY color means follow the theme; any other color overrides it.
		return DrawColor.isEmpty(_color) ? getAppearance().getColor() : _color;
	}
	
	public boolean actualDashed(){
		// The theme is consulted only while the flag is false.
		if (!_dashed){
			return getAppearance().isDashed();
		}
		return _dashed;
	}	
	
	public AxisTitle getTitle(){
		return _title;
	}
}
