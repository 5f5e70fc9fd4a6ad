/*
 * Holds pie-specific draw options: where a label's pointer sits (Bottom by default), plus fill and
 * border styles. The public constructor leaves both styles null, so createPieDrawCommand falls
 * back to the view's fill style. The protected constructor, used by createObjectForClone, creates
 * fresh styles instead.
 */
package garvalor.mobile.platform.charts.seriesview;

import garvalor.mobile.platform.charts.ChartElement;
import garvalor.mobile.platform.charts.DrawOptions;
import garvalor.mobile.platform.charts.SimplePlotDrawOptions;
import garvalor.mobile.platform.charts.appearance.BorderStyle;
import garvalor.mobile.platform.charts.appearance.FillStyle;

public class PieDrawOptions extends SimplePlotDrawOptions
{
    private DrawOptions.PointerLocation _pointerLocation;
    private FillStyle fillStyle;
    private BorderStyle borderStyle;
    
    public PieDrawOptions(SimpleSeriesView seriesView)
    {
    	super(seriesView);
    	
        _pointerLocation = PointerLocation.Bottom;
    }
    
    public DrawOptions.PointerLocation getPointerLocation() {
		return _pointerLocation;
	}

	public void setPointerLocation(PointerLocation value) {
		this._pointerLocation = value;
		
	}

	/**
	 * @return the fillStyle
	 */
	public FillStyle getFillStyle() {
		return fillStyle;
	}

	/**
	 * @return the borderStyle
	 */
	public BorderStyle getBorderStyle() {
		return borderStyle;
	}

	protected PieDrawOptions()
	{
		fillStyle = new FillStyle();
		borderStyle = new BorderStyle();
	};
	
	@Override
	protected ChartElement createObjectForClone()
	{
		return new PieDrawOptions();
	}
	
	@Override
	public void assign(ChartElement chartElement)
	{
		super.assign(chartElement);

		// Only the pointer location is copied, and only when the source is an instance of this
		// object's own class.
		if (getClass().isInstance(chartElement))
		{
			_pointerLocation = ((PieDrawOptions) chartElement)._pointerLocation;
		}
		
	}
}
