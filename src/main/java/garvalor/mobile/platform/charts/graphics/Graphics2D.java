/*
 * Draws chart graphics onto an Android Canvas and measures text for the chart layout. setGraphics
 * must be called first, because every drawing, clipping and transform call goes to the stored
 * canvas. Each shape call fills with a brush and then strokes with a pen, using either the
 * arguments or the current brush and pen. The textSize and textBounds fields are scratch objects
 * that the measuring and drawing methods reuse, so a measured value is only valid until the next
 * text call.
 */
package garvalor.mobile.platform.charts.graphics;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import garvalor.mobile.platform.charts.Alignment;
import garvalor.mobile.platform.charts.Dimension;

public class Graphics2D implements IGraphics
{
	public View hostView;
	
	protected ChartFont font = new ChartFont();
	/**
	 * Scratch size, overwritten by measureString and drawString on every text call.
	 */
	private Dimension textSize = new Dimension();
	/**
	 * Scratch rectangle that Paint.getTextBounds fills; shared by the text methods.
	 */
	private Rect textBounds = new Rect();
	private Canvas canvas;
	/**
	 * Near leaves x unchanged in drawString, so text starts at the given x by default.
	 */
	private Alignment textAlign = Alignment.Near;

	private ChartBrush brush = new ChartBrush();
	private ChartPen pen = new ChartPen();
	
	/**
	 * The transient polygon data.
	 */
	private final transient Path polyPath = new Path();

	/* (non-Javadoc)
	 * @see garvalor.mobile.platform.charts.graphics.IGraphics#getBrush()
	 */
	public ChartBrush getBrush()
	{
		return brush;
	}

	/* (non-Javadoc)
	 * @see garvalor.mobile.platform.charts.graphics.IGraphics#setBrush(garvalor.mobile.platform.charts.graphics.ChartBrush)
	 */
	public void setBrush(ChartBrush brush)
	{
		this.brush = brush;
	}

	/* (non-Javadoc)
	 * @see garvalor.mobile.platform.charts.graphics.IGraphics#setGraphics(java.lang.Object)
	 */
	public void setGraphics(Object graphics)
	{
		// The argument must be a Canvas, or the cast throws ClassCastException.
		this.canvas = (Canvas)graphics;
		// Turn on anti-aliasing and bitmap filtering for everything drawn on the canvas
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
	}
	
	/* (non-Javadoc)
	 * @see garvalor.mobile.platform.charts.graphics.IGraphics#getGraphics()
	 */
	public Object getGraphics()
	{
		return canvas;
	}

	/* (non-Javadoc)
	 * @see garvalor.mobile.platform.charts.graphics.IGraphics#getFont()
	 */
	public ChartFont getFont()
	{
		return font;
	}

	/* (non-Javadoc)
	 * @see garvalor.mobile.platform.charts.graphics.IGraphics#setFont(garvalor.mobile.platform.charts.graphics.ChartFont)
	 */
	public void setFont(ChartFont font)
	{
		this.font = font;
	}

	/* (non-Javadoc)
	 * @see garvalor.mobile.platform.charts.graphics.IGraphics#saveState()
	 */
	public void saveState()
	{
		canvas.save();
	}

	/* (non-Javadoc)
	 * @see garvalor.mobile.platform.charts.graphics.IGraphics#restoreState()
	 */
	public void restoreState()
	{
		canvas.restore();
	}

	/* (non-Javadoc)
	 * @see garvalor.mobile.platform.charts.graphics.IGraphics#clipToRect(android.graphics.RectF)
	 */
	public void clipToRect(RectF rect)
	{
		canvas.clipRect(rect);
	}

	/* (non-Javadoc)
	 * @see garvalor.mobile.platform.charts.graphics.IGraphics#translateCTM(float, float)
	 */
	public void translateCTM(float dx, float dy)
	{
		canvas.translate(dx, dy);
	}

	/* (non-Javadoc)
	 * @see garvalor.mobile.platform.charts.graphics.IGraphics#textOut(float, float, java.lang.String)
	 */
	public void textOut(float x, float y, String text)
	{
		drawString(x, y, text, getFont().getBrush());
	}

	/* (non-Javadoc)
	 * @see garvalor.mobile.platform.charts.graphics.IGraphics#drawString(float, float, java.lang.String, garvalor.mobile.platform.charts.graphics.ChartBrush)
	 */
	public void drawString(float x, float y, String s, ChartBrush brush)
	{
		Paint paint = font.getPaint();
		// Must run before getTextBounds on s, because getFontHeight measures "W" into the same
		// textBounds and would otherwise overwrite the bounds of s.
		textSize.height = getFontHeight();
		paint.getTextBounds(s, 0, s.length(), textBounds);
		// The 2 pixels of padding match the padding measureString adds.
		textSize.width = textBounds.width() + 2;
		
		Alignment textAlign = this.getTextAlign();
		
		if (textAlign == Alignment.Center)
		{
			// Example: a text width of 40 moves x left by 20, so the text is centred on the given
			// x.
			x -= textSize.width / 2;
		}
		else
		if (textAlign == Alignment.Far)
		{
			x -= textSize.width;
		}
		
		// The given y is used as the top of the text, and drawText expects the baseline. Example:
		// a "W" bounds height of 20 gives a font height of 24, so the baseline is drawn at y + 22.
		canvas.drawText(s, x, y + textSize.height - 2, paint);
	}

	/* (non-Javadoc)
	 * @see garvalor.mobile.platform.charts.graphics.IGraphics#rectangle(android.graphics.RectF)
	 */
	public void rectangle(RectF rect)
	{
		rectangle(rect, this.brush, this.pen);
	}

	/* (non-Javadoc)
	 * @see garvalor.mobile.platform.charts.graphics.IGraphics#rectangle(android.graphics.RectF, garvalor.mobile.platform.charts.graphics.ChartBrush, garvalor.mobile.platform.charts.graphics.ChartPen)
	 */
	public void rectangle(RectF rect, ChartBrush brush, ChartPen pen)
	{
		// A copy of the rectangle is drawn, so the caller's RectF is not the one handed to the
		// canvas calls.
		RectF localRect = new RectF(rect.left, rect.top, rect.right, rect.bottom);

		if (brush != null && brush.isVisible())
		{
			Image image = brush.getImage();

			if (image != null)
			{
				// A null source rectangle takes the whole bitmap, which is stretched to fill the
				// rectangle; the brush paint is not used for images.
				canvas.drawBitmap(image.bitmap, null, localRect, null);
			}
			else
			{
				// The brush receives the rectangle so it can build its paint for these bounds.
				canvas.drawRect(localRect, brush.getPaint(rect));
			}
		}

		if (pen != null && pen.isVisible())
		{
			// The outline is drawn after the fill so it stays visible on top of it.
			canvas.drawRect(localRect, pen.getPaint());
		}
	}

	/* (non-Javadoc)
	 * @see garvalor.mobile.platform.charts.graphics.IGraphics#polygon(android.graphics.PointF[])
	 */
	public void polygon(PointF[] points)
	{
		// The shared path is reset and rebuilt on each call; points must hold at least one point,
		// or points[0] throws.
		this.polyPath.reset();
		this.polyPath.moveTo(points[0].x, points[0].y);

		for (int i = 1; i < points.length; ++i)
		{
			this.polyPath.lineTo(points[i].x, points[i].y);
		}

		// Uses the current brush and pen fields, not arguments, and gives the brush the points to
		// build its paint from.
		if (brush.isVisible())
		{
			canvas.drawPath(polyPath, brush.getPaint(points));
		}
		
		if (pen.isVisible())
		{
			canvas.drawPath(polyPath, pen.getPaint());
		}
	}
	/* (non-Javadoc)
	 * @see garvalor.mobile.platform.charts.graphics.IGraphics#drawPath(android.graphics.Path, garvalor.mobile.platform.charts.graphics.ChartBrush, garvalor.mobile.platform.charts.graphics.ChartPen)
	 */
	public void drawPath(Path path, ChartBrush brush, ChartPen pen)
	{
		RectF bounds = new RectF();
		// The bounds are computed only so that the brush can build its paint for the path's area.
		path.computeBounds(bounds, false);

		if (brush != null && brush.isVisible())
		{
			canvas.drawPath(path, brush.getPaint(bounds));
		}

		if (pen != null && pen.isVisible())
		{
			canvas.drawPath(path, pen.getPaint());
		}
	}


	/* (non-Javadoc)
	 * @see garvalor.mobile.platform.charts.graphics.IGraphics#rotate(float)
	 */
	public void rotate(float degrees)
	{
		canvas.rotate(degrees);
	}
	  
	public void measureString(Dimension size, ChartFont font, String text)
	{
		Paint paint = font.getPaint();
		paint.getTextBounds(text, 0, text.length(), textBounds);
		// Both sides get 2 pixels of padding added to the tight glyph bounds.
		size.width = textBounds.width() + 2;
		size.height = textBounds.height() + 2;
	}

	/* (non-Javadoc)
	 * @see garvalor.mobile.platform.charts.graphics.IGraphics#textHeight(garvalor.mobile.platform.charts.graphics.ChartFont, java.lang.String)
	 */
	public float textHeight(ChartFont font, String text)
	{
		// The result is read back from the shared textSize, so a later text call overwrites it.
		measureString(textSize, font, text);
		return textSize.height;
	}

	/* (non-Javadoc)
	 * @see garvalor.mobile.platform.charts.graphics.IGraphics#textWidth(garvalor.mobile.platform.charts.graphics.ChartFont, java.lang.String)
	 */
	public float textWidth(ChartFont font, String text)
	{
		this.measureString(textSize, font, text);
		return textSize.width;
	}

	/* (non-Javadoc)
	 * @see garvalor.mobile.platform.charts.graphics.IGraphics#textHeight(java.lang.String)
	 */
	public float textHeight(String text)
	{
		return textHeight(font, text);
	}
	
	/* (non-Javadoc)
	 * @see garvalor.mobile.platform.charts.graphics.IGraphics#textWidth(java.lang.String)
	 */
	public float textWidth(String text)
	{
		return textWidth(font, text);
	}

	/* (non-Javadoc)
	 * @see garvalor.mobile.platform.charts.graphics.IGraphics#getFontHeight()
	 */
	public float getFontHeight()
	{
		// Uses the height of "W" as a line height, plus 2 more pixels; a "W" bounds height of 20
		// gives 22 from textHeight and 24 here.
		return textHeight("W") + 2;
	}

	/* (non-Javadoc)
	 * @see garvalor.mobile.platform.charts.graphics.IGraphics#getTextAlign()
	 */
	public Alignment getTextAlign()
	{
		return textAlign;
	}

	/* (non-Javadoc)
	 * @see garvalor.mobile.platform.charts.graphics.IGraphics#setTextAlign(garvalor.mobile.platform.charts.Alignment)
	 */
	public void setTextAlign(Alignment textAlign)
	{
		this.textAlign = textAlign;
	}

	/* (non-Javadoc)
	 * @see garvalor.mobile.platform.charts.graphics.IGraphics#drawLine(android.graphics.PointF, android.graphics.PointF, garvalor.mobile.platform.charts.graphics.ChartPen)
	 */
	public void drawLine(PointF start, PointF end, ChartPen chartPen)
	{
		Paint paint = chartPen.getPaint();
		canvas.drawLine(start.x, start.y, end.x, end.y, paint);
	}

	/* (non-Javadoc)
	 * @see garvalor.mobile.platform.charts.graphics.IGraphics#dashedLine(android.graphics.PointF, android.graphics.PointF, garvalor.mobile.platform.charts.graphics.ChartPen)
	 */
	public void dashedLine(PointF start, PointF end, ChartPen chartPen)
	{
		Paint paint = chartPen.getPaint();
		Path path = new Path();
		path.moveTo(start.x, start.y);
		path.lineTo(end.x, end.y);
		// Sets a pattern of 5 pixels drawn and 5 skipped with a phase of 1 on the Paint the pen
		// returns, then draws a single straight segment.
		paint.setPathEffect(new DashPathEffect(new float[] {5, 5, 5, 5}, 1));
		canvas.drawPath(path, paint);
	}
}
