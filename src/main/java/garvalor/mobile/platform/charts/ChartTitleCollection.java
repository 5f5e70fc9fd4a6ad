package garvalor.mobile.platform.charts;

/**
 * The titles of a chart; a title added here belongs to the chart.
 */
public class ChartTitleCollection extends ChartCollection<ChartTitle> {
	public ChartTitleCollection(ChartControl chart) {
		super(chart);
	}

	@Override
	protected void onChanged(ChartTitle object, ChartTitle oldObject, int index) {
		if (object != null) {
			object.setOwner(getOwner());
		}
	}
}
