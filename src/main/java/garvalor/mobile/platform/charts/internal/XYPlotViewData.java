/*
 * Computes the layout of an XY plot and turns it into a tree of draw commands. The constructor
 * runs a fixed sequence: it builds view data for the X and Y axes and docks the axis titles into
 * the plot bounds. It then trims that area by each axis's length to get the series bounds and
 * places each axis against them. Next it gives every visible series a render context tied to the
 * series bounds, computes point and whole-series layouts, and wraps each series layout in a label
 * list. The series bounds are state shared by these steps, so the first step must run before the
 * rest. createDrawCommand then emits the background and border, then axes with titles, and finally
 * series and labels clipped to the series bounds.
 */
package garvalor.mobile.platform.charts.internal;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import garvalor.mobile.platform.charts.IDockableLayoutItem;
import garvalor.mobile.platform.charts.TextMeasurer;
import garvalor.mobile.platform.charts.XYPlot;
import garvalor.mobile.platform.charts.appearance.BorderStyle;
import garvalor.mobile.platform.charts.appearance.FillMode;
import garvalor.mobile.platform.charts.appearance.FillStyle;
import garvalor.mobile.platform.charts.axes.Axis2D;
import garvalor.mobile.platform.charts.axes.AxisPosition;
import garvalor.mobile.platform.charts.axes.AxisTitle;
import garvalor.mobile.platform.charts.axes.AxisViewData;
import garvalor.mobile.platform.charts.draw.ClippingDrawCommand;
import garvalor.mobile.platform.charts.draw.ContainerDrawCommand;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.draw.SaveStateDrawCommand;
import garvalor.mobile.platform.charts.graphics.DrawColor;
import garvalor.mobile.platform.charts.series.Series;
import garvalor.mobile.platform.charts.series.SeriesPoint;
import garvalor.mobile.platform.charts.seriesview.SeriesLabelLayoutList;
import garvalor.mobile.platform.charts.seriesview.SeriesLayout;
import garvalor.mobile.platform.charts.seriesview.SeriesPointLayout;
import garvalor.mobile.platform.charts.seriesview.SeriesView;
import garvalor.mobile.platform.charts.seriesview.WholeSeiesLayout;
import garvalor.mobile.platform.charts.seriesview.XYSeriesView;

public class XYPlotViewData extends PlotViewData {

	/**
	 * Builds one AxisViewData per axis, X first and then Y; that list order is the order in which
	 * axes are trimmed, laid out and drawn.
	 */
	private static class AxisViewDataCalculator {
		private TextMeasurer textMeasurer;
		private XYPlot plot;

		private AxisViewDataCalculator(TextMeasurer textMeasurer, XYPlot plot) {
			super();
			this.textMeasurer = textMeasurer;
			this.plot = plot;
		}

		public static ArrayList<AxisViewData> calculate(TextMeasurer textMeasurer, XYPlot plot) {
			return new AxisViewDataCalculator(textMeasurer, plot).calculate();
		}

		private ArrayList<AxisViewData> calculate() {
			Axis2D[] allAxes = new Axis2D[] { plot.getAxisX(), plot.getAxisY() };
			ArrayList<AxisViewData> result = new ArrayList<AxisViewData>();
			for (final Axis2D axis : allAxes) {
				AxisViewData viewData = new AxisViewData(textMeasurer, axis);
				result.add(viewData);
			}
			return result;
		}
	}

	/**
	 * Label list bound to a single series layout; it adds nothing to its base type.
	 */
	private class ChartXYSeriesLabelLayoutList extends SeriesLabelLayoutList {
		public ChartXYSeriesLabelLayoutList(SeriesLayout seriesLayout) {
			super(seriesLayout);
		}
	}

	/**
	 * Holds the point layouts of one series whose view is an XYSeriesView, plus one layout for the
	 * series as a whole.
	 */
	private class XYPlotSeriesLayout extends SeriesLayout {

		/**
		 * Stays null until calculate runs or when the view returns null; createDrawCommand then
		 * skips the whole-series command.
		 */
		private WholeSeiesLayout wholeSeriesLayout;

		public XYPlotSeriesLayout(SeriesData seriesData) {
			super(seriesData);
		}

		@Override
		public WholeSeiesLayout wholeSeriesLayout() {
			return wholeSeriesLayout;
		}

		/**
		 * The cast holds because prepareSeriesLayoutList creates this layout only for series whose
		 * view is an XYSeriesView.
		 */
		protected XYSeriesView seriesView() {
			return (XYSeriesView) seriesData.getSeries().getSeriesView();
		}

		public void calculate() {
			seriesView().getChart().getPlot();
			final SeriesView sreiesView = seriesData.getSeries().getSeriesView();
			            
			// beginCalculate and endCalculate bracket every per-point and whole-series calculation
			// made on the view.
			sreiesView.beginCalculate();
			List<SeriesPointLayout> validPointLayout = new ArrayList<SeriesPointLayout>();
			int firstValidIndex = -1;
			int lastValidIndex = -1;
			int index = 0;
			for (SeriesPoint point : seriesData.getSeries().getActualPoints()) {

				SeriesPointLayout sereisPointLayout = seriesView().calculateSeriesPointLayout(point);
				// Points for which the view returns a null layout are dropped, and only non-null
				// layouts are kept.
				if (sereisPointLayout != null) {
					if (firstValidIndex == -1) {
						firstValidIndex = index;
					}
					validPointLayout.add(sereisPointLayout);
					lastValidIndex = index;
					index++;
				}
			}

			if (firstValidIndex >= 1) {
				firstValidIndex = firstValidIndex - 1;
			}

			// Copies the kept layouts from firstValidIndex through lastValidIndex into this list;
			// with no valid point both stay -1, so the loop runs from 0 to -1 and adds nothing.
			for (int i = Math.max(firstValidIndex, 0); i <= lastValidIndex; i++) {
				SeriesPointLayout sereisPointLayout = validPointLayout.get(i);
				this.add(sereisPointLayout);
			}

			// Computed only after the point layouts are added, because the view receives this list
			// as its input.
			wholeSeriesLayout = seriesView().calculateWholeSeriesLayout(this);
			
			sreiesView.endCalculate();
		}

		@Override
		public DrawCommand createDrawCommand() {
			DrawCommand container = new ContainerDrawCommand();
			// The whole-series command is added first, so every point command comes after it in
			// the container.
			if (wholeSeriesLayout != null) {
				DrawCommand wholeSeriesCommand = baseSeriesView().createWholeSeriesDrawCommand(wholeSeriesLayout());
				container.addChildCommand(wholeSeriesCommand);
			}
			for (SeriesPointLayout pointLayout : this) {
				DrawCommand pointCommand = baseSeriesView().createSereisPointDrawCommand(pointLayout,
						pointLayout.seriesPoint().getPointData().getDrawOptions());
				container.addChildCommand(pointCommand);
			}
			return container;
		}
	}

	/**
	 * Inner area left after axis titles and axes take their space; calculate sets it, and every
	 * later step reads it.
	 */
	private RectF seriesBounds;

	private ArrayList<AxisViewData> axisViewDataList;

	private ArrayList<XYPlotSeriesLayout> seriesLayoutList = new ArrayList<XYPlotViewData.XYPlotSeriesLayout>();

	private ArrayList<SeriesLabelLayoutList> seriesLabelLayoutLists = new ArrayList<SeriesLabelLayoutList>();

	public XYPlotViewData(TextMeasurer textMeasurer, XYPlot plot, RectF layoutBounds,
			ArrayList<SeriesData> seriesDataList) {
		super(textMeasurer, plot, layoutBounds, seriesDataList);
		axisViewDataList = AxisViewDataCalculator.calculate(textMeasurer, plot);

		// calculate must come first because layoutAxis, prepareSeriesLayoutList and
		// createDrawCommand all read seriesBounds.
		calculate();
		layoutAxis();
		prepareSeriesLayoutList();
		calculateSeriesLayout();
		calculateSeriesLabelsLayout();
    }

    private void calculate() {

    	// The titles of all axes are docked first, with a spacing of 10, and the axes then take
    	// space from the area that remains.
    	ArrayList<IDockableLayoutItem> layoutList = new ArrayList<IDockableLayoutItem>();
    	for (AxisViewData viewData : axisViewDataList){
    		layoutList.add(viewData.getAxis().getTitle());
    	}
    	
        RectF totalBounds = new RectF(bounds);
        totalBounds = DockableLayout.calculateLayout(layoutList.toArray(new AxisTitle[layoutList.size()]),
        			totalBounds, 10);
              
        float left = totalBounds.left;
        float top = totalBounds.top;
        float right = totalBounds.right;
        float bottom = totalBounds.bottom;

        // Each axis's length is cut from the side it sits on. Example: remaining bounds
        // 0,0,300,200 with a Left axis of 40 and a Bottom axis of 30 give series bounds
        // 40,0,300,170.
        for (AxisViewData axisViewData : axisViewDataList) {
            float dimension = axisViewData.calculateLength();
            AxisPosition position = axisViewData.getAxis().getAxisPosition();
            switch (position) {
                case Left:
                    left += dimension;
                    break;
                case Top:
                    top += dimension;
                    break;
                case Right:
                    right -= dimension;
                    break;
                case Bottom:
                    bottom -= dimension;
                    break;
            }
        }

        this.seriesBounds = new RectF(left, top, right, bottom);
        // The plot receives the same RectF instance this object stores.
        plot.setSeriesBounds(seriesBounds);
    }

    /**
     * Places each axis in the strip just outside the series bounds on its side. The cursors move
     * outward, so a second axis on the same side sits beyond the first. Example: seriesBounds.left
     * 40 and a Left axis of dimension 40 give the axis x from 0 to 40.
     */
    private void layoutAxis() {

        float left = seriesBounds.left;
        float top = seriesBounds.top;
        float right = seriesBounds.right;
        float bottom = seriesBounds.bottom;

        for (AxisViewData axisViewData : axisViewDataList) {
            AxisPosition position = axisViewData.getAxis().getAxisPosition();

            switch (position) {
                case Left:
                    axisViewData.layoutCartesian(left - axisViewData.getDimention(), seriesBounds.top, left,
                            seriesBounds.bottom);
                    left -= axisViewData.getDimention();
                    break;
                case Top:
                    axisViewData.layoutCartesian(seriesBounds.left, top - axisViewData.getDimention(), seriesBounds.right, top);
                    top -= axisViewData.getDimention();
                    break;
                case Right:
                    axisViewData.layoutCartesian(right, seriesBounds.top, right + axisViewData.getDimention(),
                            seriesBounds.bottom);
                    right += axisViewData.getDimention();
                    break;
                case Bottom:
                    axisViewData.layoutCartesian(seriesBounds.left, bottom, seriesBounds.right,
                            bottom + axisViewData.getDimention());
                    bottom += axisViewData.getDimention();
                    break;
            }
        }
    }

    private void prepareSeriesLayoutList() {

    	// Render contexts are set here, before calculateSeriesLayout asks the views for any point
    	// layout.
    	for (Series series : plot.getVisibleSeries()) {
    		series.getSeriesView().setRenderContext(new XYPlotRenderContext((XYSeriesView)series.getSeriesView(), this.seriesBounds));
		}
    	
        for (SeriesData seriesData : this.seriesDataList) {
            // Series whose view is not an XYSeriesView get no layout, so this plot neither lays
            // them out nor draws them.
            if (XYSeriesView.class.isInstance(seriesData.getSeries().getSeriesView())) {
                XYPlotSeriesLayout layout = new XYPlotSeriesLayout(seriesData);
                seriesLayoutList.add(layout);
            }
        }
    }

    private void calculateSeriesLayout() {

        for (XYPlotSeriesLayout layout : seriesLayoutList) {
            layout.calculate();
        }
    }

    private void calculateSeriesLabelsLayout() {

        // One label list is created per series layout, in the same order as the series layouts.
        for (SeriesLayout seriesLayout : seriesLayoutList) {
            ChartXYSeriesLabelLayoutList labelsLayoutList = new ChartXYSeriesLabelLayoutList(seriesLayout);
            seriesLabelLayoutLists.add(labelsLayoutList);
        }
    }

    @Override
    public DrawCommand createDrawCommand() {

        DrawCommand container = new ContainerDrawCommand();
        
        DrawColor backColor = plot.getChart().getAppearance().xyPlotAppearance().getBackColor();
        FillStyle fillStyle = plot.getChart().getAppearance().xyPlotAppearance().getFillStyle();
        // The background is filled only when the back color is non-empty, the chart's appearance
        // flag is set, and a fill style exists whose mode is not None.
        if(!DrawColor.isEmpty(backColor) && plot.getChart().isUseAppearanceBackColor() &&
        		fillStyle != null && fillStyle.getFillMode() != FillMode.None){
        	DrawCommand bkgdCmd = fillStyle.createDrawCommand(seriesBounds, backColor, fillStyle.getColor2());
        	container.addChildCommand(bkgdCmd);
        }
        
        DrawColor lineColor = plot.getChart().getAppearance().xyPlotAppearance().getBorderColor();
        // The border uses width 1 and is gated by the same appearance flag as the background.
        if (!DrawColor.isEmpty(lineColor) && plot.getChart().isUseAppearanceBackColor()) {
			DrawCommand borderCommand = BorderStyle.directCreateDrawCommand(seriesBounds, lineColor, 1);
			container.addChildCommand(borderCommand);
		}

        // Each axis command is followed directly by its title command.
        for (AxisViewData axisViewData : axisViewDataList) {
            DrawCommand axisCommand = axisViewData.createDrawCommand();
            container.addChildCommand(axisCommand);
			DrawCommand axisTitle = axisViewData.getAxis().getTitle().createDrawCommand();
            container.addChildCommand(axisTitle);
        }

        // Series and labels go into a save-state container whose first child clips to
        // seriesBounds, while the background, border and axes stay outside that container.
        DrawCommand seriesContainer = new SaveStateDrawCommand();
        ClippingDrawCommand clippingCommand = new ClippingDrawCommand(seriesBounds);
        seriesContainer.addChildCommand(clippingCommand);

        for (SeriesLayout seriesLayout : this.seriesLayoutList) {
            DrawCommand seriesCommand = seriesLayout.createDrawCommand();
            seriesContainer.addChildCommand(seriesCommand);
        }
        for (SeriesLabelLayoutList seriesLabelLayoutList : this.seriesLabelLayoutLists) {
            // For each series, connectors are added before its labels.
            DrawCommand connectorCommand = seriesLabelLayoutList.createConnectorDrawCommand();
            seriesContainer.addChildCommand(connectorCommand);
            DrawCommand labelCommand = seriesLabelLayoutList.createLabelDrawCommand();
            seriesContainer.addChildCommand(labelCommand);
        }

        container.addChildCommand(seriesContainer);
        
        return container;
    }
}
