package garvalor.mobile.platform.charts.graphics;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import garvalor.mobile.platform.charts.Alignment;
import garvalor.mobile.platform.charts.Dimension;

/**
 * The drawing surface that draw commands run against.
 */
public interface IGraphics {
	ChartBrush getBrush();

	void setBrush(ChartBrush brush);

	void setGraphics(Object graphics);

	Object getGraphics();

	ChartFont getFont();

	void setFont(ChartFont font);

	void saveState();

	void restoreState();

	void clipToRect(RectF rect);

	void translateCTM(float dx, float dy);

	void textOut(float x, float y, String text);

	void drawString(float x, float y, String s, ChartBrush brush);

	void rectangle(RectF rect);

	void rectangle(RectF rect, ChartBrush brush, ChartPen pen);

	void polygon(PointF[] points);

	void drawPath(Path path, ChartBrush brush, ChartPen pen);

	void rotate(float degrees);

	void measureString(Dimension size, ChartFont font, String text);

	float textHeight(ChartFont font, String text);

	float textWidth(ChartFont font, String text);

	float textHeight(String text);

	float textWidth(String text);

	float getFontHeight();

	Alignment getTextAlign();

	void setTextAlign(Alignment textAlign);

	void drawLine(PointF start, PointF end, ChartPen chartPen);

	void dashedLine(PointF start, PointF end, ChartPen chartPen);
}
