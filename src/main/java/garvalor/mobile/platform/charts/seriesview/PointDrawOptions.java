/*
 * Per-point draw options that add a marker to the base options. The public constructors take the
 * marker from the view and store the object returned by its clone. The protected constructor
 * leaves the marker null for createObjectForClone. assign copies the source's marker through clone
 * when none is held; otherwise it assigns into the existing marker.
 */
package garvalor.mobile.platform.charts.seriesview;

import garvalor.mobile.platform.charts.ChartElement;
import garvalor.mobile.platform.charts.DrawOptions;
import garvalor.mobile.platform.charts.marker.MarkerBase;

/**
 * 表示序列显示选项的类
 */
public class PointDrawOptions extends DrawOptions {
    private MarkerBase marker;

    protected PointDrawOptions()
    {
    }
    
	public PointDrawOptions(PointSeriesView pointSeriesView)
	{
		super(pointSeriesView);
        marker = (MarkerBase)pointSeriesView.marker.clone();
	}
	
	public PointDrawOptions(RadarPointSeriesView radarPointSeriesView)
	{
		super(radarPointSeriesView);
        marker = (MarkerBase)radarPointSeriesView.getMarker().clone();
	}
	
	
	/**
	 * 获取与当前显示选项相关联的标记
	 * @return 标记
	 */
	public MarkerBase getMarker() {
		return marker;
	}

	@Override
	protected ChartElement createObjectForClone()
	{
		return new PointDrawOptions();
	}

	@Override
	public void assign(ChartElement chartElement)
	{
		super.assign(chartElement);

		if (getClass().isInstance(chartElement))
		{
			PointDrawOptions pointDrawOptions = (PointDrawOptions) chartElement;
			
			if (marker == null)
			{
				marker = (MarkerBase)pointDrawOptions.marker.clone();
			}
			else
			{	
			   marker.assign(pointDrawOptions.marker);
			}
		}
		
	}
}
