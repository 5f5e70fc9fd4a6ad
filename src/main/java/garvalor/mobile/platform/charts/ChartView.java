/*
 * An Android view that hosts a ChartControl. A child view fills it and, on each onDraw, asks the
 * control for a draw command and runs it on a Graphics2D over the canvas. As IHostView it passes
 * custom-draw and point-hit callbacks to optional listeners, and as a UMControl it routes event
 * wiring through a ThirdControl. A touch listener scrolls XY plots along x, or along y when
 * rotated, and on release selects the nearest series point, highlights it and reports it.
 */
package garvalor.mobile.platform.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.RelativeLayout;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.third.ThirdControl;

import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.graphics.Graphics2D;
import garvalor.mobile.platform.charts.series.SeriesPoint;
import garvalor.mobile.platform.charts.utils.CommonUtils;

public class ChartView extends RelativeLayout implements UMControl,
		IHostView {
	private ChartPainterView _chartPainterView;
	private OnDidSeriesPointHitedListener _didSeriesPointHitedListener;
	private OnDidDrawChartListener _didDrawChartListener;
	private OnCustomDrawSeriesListener _customDrawSeriesListener;
	private OnCustomDrawSeriesPointListener _customDrawSeriesPointListener;

	private ChartControl chart;

	private SurfaceHolder holder;

	/**
	 * start and lastOffset persist across touch events; the applied offset stays between -(visual
	 * width - series width) and 0.
	 */
	private View.OnTouchListener _chartOnTouchListener = new View.OnTouchListener() {

		float start = 0;
		float lastOffset = 0;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			ChartView chartView = (ChartView) v;
			float newOffset = lastOffset;
			// 只在 xyplot时才会有拖动的事件
			if (chartView.getChart().getPlot() instanceof XYPlot) {
				XYPlot plot = (XYPlot) chartView.getChart().getPlot();
				float offset = 0;
				// A rotated plot scrolls along y instead of x.
				if (plot.isRotated()) {
					offset = event.getY() - start;
				} else {
					offset = event.getX() - start;
				}
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					// Returning true on ACTION_DOWN makes Android deliver the following move and
					// up events to this listener.
					start = plot.isRotated() ? event.getY() : event.getX();
					return true;
				}
				case MotionEvent.ACTION_MOVE: {
					if (!plot.isEnableScrolling()) {
						return true;
					}
					// During a drag the distance is added to the last committed offset without
					// committing it.
					newOffset = lastOffset + offset;
					break;
				}
				case MotionEvent.ACTION_UP: {
					if (plot.isEnableScrolling()) {
						// The drag is committed only on release.
						lastOffset = lastOffset + offset;
					}
					newOffset = lastOffset;
					chart.removeAllPointHighlighting();
					SeriesPoint seriesPoint = chartView.getChart()
							.bestMatchPointInSeries(null, event.getX(),
									event.getY());
					if (seriesPoint != null) {
						UMEventArgs ue=new UMEventArgs((UMActivity) mContext);
						ue.put("argument", seriesPoint.getArgument());
						ue.put("values", seriesPoint.getValues());
						ue.put("id", seriesPoint.getId());
						// The selected point's argument, values and id go out as an "onselect"
						// event through mControl.
						mControl.onEvent("onselect", ChartView.this,ue);
						chart.setPointHighlighting(seriesPoint, true);
						chartView.didSeriesPointHited(seriesPoint);
					}
					break;
				}
				}
				RectF seriesBounds = plot.getSeriesBounds();
				RectF visualSeriesBounds = plot.getVisualSeriesBounds();
				// Clamps scrolling: a positive offset resets to 0, and scrolling past the end
				// stops at the overflow. Example: series width 300 and visual width 800 with
				// newOffset -600 gives 600 + 300 >= 800, so the offset becomes -500.
				if (newOffset >= 0) {
					newOffset = 0;
					lastOffset = 0;
				} else if ((Math.abs(newOffset) + seriesBounds.width()) >= visualSeriesBounds
								.width()) {
					newOffset = 0 - Math.abs(visualSeriesBounds.width()
							- seriesBounds.width());
					lastOffset = newOffset;
				}
				// Casting to int truncates the offset toward zero.
				plot.setScrollOffset((int) newOffset);
				chartView.invalidate();
			} else {
				// Other plots do not scroll: a press clears highlighting and a release highlights
				// the nearest point.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					chart.removeAllPointHighlighting();
					return true;
				}
				case MotionEvent.ACTION_UP: {
					SeriesPoint seriesPoint = chartView.getChart()
							.bestMatchPointInSeries(null, event.getX(),
									event.getY());
					chart.removeAllPointHighlighting();

					if (seriesPoint != null) {
						chart.setPointHighlighting(seriesPoint, true);
						chartView.didSeriesPointHited(seriesPoint);
					}
					break;
				}
				}
				chartView.invalidate();
			}
			return true;
		}
	};
	
	private Context mContext=null;
	public ThirdControl mControl=new ThirdControl(this);


	public ChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	public ChartView(Context context){
		super(context);
		mContext=context;
		CommonUtils.setContext(mContext);
		initView();
	}

	/**
	 * The control is created before the painter view, which reads it on every draw.
	 */
	private void initView() {
		chart = new ChartControl(this);
		_chartPainterView = new ChartPainterView(getContext(), this);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		addView(_chartPainterView, params);
		this.setOnTouchListener(_chartOnTouchListener);
	}

	public void setOnDidSeriesPointHitedListener(
			OnDidSeriesPointHitedListener listener) {
		this._didSeriesPointHitedListener = listener;
	}

	public OnDidSeriesPointHitedListener getOnDidSeriesPointHitedListener() {
		return this._didSeriesPointHitedListener;
	}

	public OnDidDrawChartListener getDidDrawChartListener() {
		return _didDrawChartListener;
	}

	public void setDidDrawChartListener(OnDidDrawChartListener listener) {
		_didDrawChartListener = listener;
	}

	public OnCustomDrawSeriesListener getCustomDrawSeriesListener() {
		return _customDrawSeriesListener;
	}

	public void setCustomDrawSeriesListener(
			OnCustomDrawSeriesListener listener) {
		_customDrawSeriesListener = listener;
	}

	public OnCustomDrawSeriesPointListener getCustomDrawSeriesPointListener() {
		return _customDrawSeriesPointListener;
	}

	public void setCustomDrawSeriesPointListener(
			OnCustomDrawSeriesPointListener listener) {
		_customDrawSeriesPointListener = listener;
	}

	public ChartControl getChart() {
		return chart;
	}

	@Override
	public void didSeriesPointHited(SeriesPoint seriesPoint) {
		if (_didSeriesPointHitedListener != null) {
			_didSeriesPointHitedListener.onDidSeriesPointHited(this,
					seriesPoint);
		}
	}

	public interface OnDidSeriesPointHitedListener {
		public void onDidSeriesPointHited(ChartView chartView,
				SeriesPoint seriesPoint);
	}

	public interface OnDidDrawChartListener {
		void onDidDrawChart(ChartView chartView);
	}

	public interface OnCustomDrawSeriesListener {
		public void onCustomDrawSeries(ChartView chartView,
				CustomDrawSeriesEventArgs args);
	}

	public interface OnCustomDrawSeriesPointListener {
		public void onCustomDrawSeriesPoint(ChartView chartView,
				CustomDrawSeriesPointEventArgs args);
	}

	class ChartPainterView extends View {
		private ChartView _chartView;

		public ChartPainterView(Context context, ChartView chartView) {
			super(context);
			this._chartView = chartView;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if (canvas != null) {
				// Bounds are rebuilt from this child's current size and padding on every frame.
				RectF rectF = new RectF(getPaddingLeft(), getPaddingBottom(),
						getWidth() - getPaddingLeft() - getPaddingRight(),
						getHeight() - getPaddingTop() - getPaddingBottom());
				DrawCommand drawCommand = _chartView.chart
						.createDrawCommand(rectF);
				if (drawCommand != null) {
					Graphics2D g = new Graphics2D();
					g.setGraphics(canvas);
					g.hostView = _chartView;
					drawCommand.execute(g);

				}
				if (_didDrawChartListener != null) {
					_didDrawChartListener.onDidDrawChart(_chartView);
				}

				// Invalidating at the end of each draw schedules another draw, so the chart
				// redraws continuously.
				this.invalidate();
			}

		}
	}

	@Override
	public void didInvalidate() {
		this.invalidate();
	}

	@Override
	public void customDrawSeries(CustomDrawSeriesEventArgs args) {
		if (_customDrawSeriesListener != null) {
			_customDrawSeriesListener.onCustomDrawSeries(this, args);
		}
	}

	@Override
	public void customDrawSeriesPoint(CustomDrawSeriesPointEventArgs args) {
		if (_customDrawSeriesPointListener != null) {
			_customDrawSeriesPointListener.onCustomDrawSeriesPoint(this, args);
		}
	}

	@Override
	public void init() {
		
	}

	@Override
	public void setup() {
		
	}

	@Override
	public void setProperty(String property, String value) {
		
	}

	@Override
	public void setProperty(UMAttributeSet attributeSet) {
		
	}

	/**
	 * Property setters do nothing and getProperty returns null.
	 */
	@Override
	public String getProperty(String property) {
		return null;
	}

	@Override
	public void setEvent(String event, OnEventListener listener) {
		// Listeners registered here receive the "onselect" events fired by the touch handler.
		mControl.setEvent(event,listener);
	}

	@Override
	public String getAllProperty() {
		return mControl.toString();
	}
}
