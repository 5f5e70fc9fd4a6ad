package garvalor.mobile.platform.charts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import garvalor.mobile.platform.charts.appearance.FillMode;
import garvalor.mobile.platform.charts.appearance.FillStyle;
import garvalor.mobile.platform.charts.axes.AxisGridTextAndValues;
import garvalor.mobile.platform.charts.axes.AxisTextItem;
import garvalor.mobile.platform.charts.draw.DrawCommand;
import garvalor.mobile.platform.charts.graphics.DrawColor;
import garvalor.mobile.platform.charts.graphics.Graphics2D;
import garvalor.mobile.platform.charts.graphics.Image;
import garvalor.mobile.platform.charts.series.Series;
import garvalor.mobile.platform.charts.series.SeriesPoint;
import garvalor.mobile.platform.charts.series.SeriesViewType;
import garvalor.mobile.platform.charts.seriesview.AnimationPieView;

@RunWith(RobolectricTestRunner.class)
public class ChartViewTest {
	private ChartView view;

	@Before
	public void setUp() {
		view = new ChartView(RuntimeEnvironment.getApplication());
		view.getChart().setHitTestEnabled(true);
	}

	private Series addSeries(SeriesViewType type, double... values) {
		Series series = new Series("s" + view.getChart().getDataSeries().size(), type);
		view.getChart().getDataSeries().add(series);
		for (int i = 0; i < values.length; i++) {
			series.getPoints().add(new SeriesPoint("p" + i, new double[] { values[i] }));
		}
		return series;
	}

	private void draw() {
		Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		DrawCommand command = view.getChart().createDrawCommand(new RectF(0, 0, 400, 300));
		Graphics2D graphics = new Graphics2D();
		graphics.setGraphics(new Canvas(bitmap));
		graphics.hostView = view;
		command.execute(graphics);
	}

	@Test
	public void chartWithoutSeriesDrawsAndHitsNothing() {
		draw();
		assertEquals(0, view.getChart().hitTest(200, 150).length);
	}

	@Test
	public void barChartLaysOutBarsOnAnXYPlotAndHitsThem() {
		addSeries(SeriesViewType.Bar, 10, 30, 20);
		draw();
		XYPlot plot = (XYPlot) view.getChart().getPlot();
		RectF bounds = plot.getSeriesBounds();
		assertTrue(bounds.width() > 0 && bounds.height() > 0);
		// Each bar is a hit region; the tallest one (30) reaches highest.
		assertEquals(3, plot.getRegions().size());
		RectF tallest = null;
		for (RectF region : plot.getRegions().keySet()) {
			if (tallest == null || region.top < tallest.top) {
				tallest = region;
			}
		}
		SeriesPoint hit = view.getChart().bestMatchPointInSeries(null, tallest.centerX(), tallest.centerY());
		assertEquals("p1", hit.getArgument());
	}

	@Test
	public void argumentAxisShowsPointArgumentsAndValueAxisNumbers() {
		addSeries(SeriesViewType.Line, 1.5, 4, 2);
		draw();
		XYPlot plot = (XYPlot) view.getChart().getPlot();
		StringBuilder arguments = new StringBuilder();
		for (AxisTextItem item : new AxisGridTextAndValues(plot.getAxisX()).getGridTexts().getItems()) {
			arguments.append(item.getText()).append(' ');
		}
		assertEquals("p0 p1 p2 ", arguments.toString());
		for (AxisTextItem item : new AxisGridTextAndValues(plot.getAxisY()).getGridTexts().getItems()) {
			assertEquals(String.valueOf((int) item.getValue()), item.getText());
		}
		assertEquals(0, new AxisGridTextAndValues(plot.getAxisY()).getGridTexts().getItems().get(0).getValue(), 0);
	}

	@Test
	public void pieChartUsesTheSimplePlotAndPercentLabels() {
		Series series = addSeries(SeriesViewType.Pie, 1, 3);
		draw();
		assertTrue(view.getChart().getPlot() instanceof SimplePlot);
		assertEquals("75.00%(3)", series.getLabel().getSeriesPointLable(series.getPoints().get(1)));
	}

	@Test
	public void pieSectorViewDrawsOnItsCanvas() {
		addSeries(SeriesViewType.Pie, 1, 3);
		draw();
		AnimationPieView pie = (AnimationPieView) view.getChildAt(view.getChildCount() - 1);
		Canvas canvas = new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
		pie.draw(canvas);
		assertEquals(1, canvas.getSaveCount());
	}

	@Test
	public void pieWithoutPointsDrawsItsEmptySectorView() {
		addSeries(SeriesViewType.Pie);
		draw();
		AnimationPieView pie = (AnimationPieView) view.getChildAt(view.getChildCount() - 1);
		pie.draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
		assertEquals(0, pie.mDegrees.size());
	}

	@Test
	public void legendWithAGradientFillAndASecondColorIsDrawnAsAGradient() {
		FillStyle fill = view.getChart().getLegend().getFillStyle();
		fill.setFillMode(FillMode.Gradient);
		fill.setColor2(DrawColor.SILVER);
		addSeries(SeriesViewType.Line, 1, 2);
		final boolean[] gradient = new boolean[1];
		DrawCommand command = view.getChart().createDrawCommand(new RectF(0, 0, 400, 300));
		Graphics2D graphics = new Graphics2D();
		graphics.setGraphics(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawRect(RectF rect, Paint paint) {
				gradient[0] |= paint.getShader() != null;
			}
		});
		graphics.hostView = view;
		command.execute(graphics);
		assertTrue(gradient[0]);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void centeredTextIsCenteredOnItsWholeWidth() {
		final float[] drawnX = new float[1];
		Graphics2D graphics = new Graphics2D();
		graphics.setGraphics(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				drawnX[0] = x;
			}
		});
		graphics.setTextAlign(Alignment.Center);
		graphics.textOut(200, 10, "Quarterly total");
		assertEquals(200 - graphics.textWidth("Quarterly total") / 2, drawnX[0], 0.01);
	}

	@Test
	public void savingAnImageToAFileLetsGoOfTheFile() throws Exception {
		File file = File.createTempFile("chart", ".png");
		new Image(40, 30).save(file.getPath(), "png", null);
		for (File fd : new File("/proc/self/fd").listFiles()) {
			assertNotEquals(file.getCanonicalPath(), fd.getCanonicalPath());
		}
	}

	@Test
	public void funnelPyramidAndRadarChartsDraw() {
		for (SeriesViewType type : new SeriesViewType[] { SeriesViewType.Funnel, SeriesViewType.Pyramid,
				SeriesViewType.RadarArea, SeriesViewType.StackedBar, SeriesViewType.StackedArea, SeriesViewType.Bubble }) {
			view.getChart().getDataSeries().clear();
			addSeries(type, 5, 3, 2);
			draw();
			assertNotNull(type.name(), view.getChart().getPlot().getSeriesBounds());
		}
	}
}
