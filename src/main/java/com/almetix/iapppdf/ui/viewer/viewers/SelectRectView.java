/*
 * Draws a text-selection highlight over a page and reports facts about the selection. Each
 * PageText in the selection list adds its screen rectangle to one path, which is filled with the
 * translucent lineColor. The first and last items each get a handle made of a circle and a
 * vertical bar at the outer edge. The same first and last items also drive the bounding
 * rectangles, in document and screen coordinates, and the centers computed from them.
 * setFirstPageText and setLastPageText must be called before a non-empty list is drawn, because
 * drawSelect passes both straight to drawPointBound.
 */
package com.almetix.iapppdf.ui.viewer.viewers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.almetix.iapppdf.common.settings.AppSettings;
import com.almetix.iapppdf.droids.mupdf.codec.PageText;

import java.util.LinkedList;

public class SelectRectView extends View {
	private Path path = new Path();
	private Paint paint = new Paint();
	private DisplayMetrics dm = new DisplayMetrics();

	/**
	 * The selection that is drawn and joined into text, kept in list order; when it is null or
	 * empty, drawSelect draws nothing.
	 */
	private LinkedList<PageText> select_text_list;
	/**
	 * The two ends of the selection; the handles and both bounding rectangles come only from these
	 * two, not from the list.
	 */
	private PageText firstPageText,lastPageText;
	private RectF doc_Rect;
	private RectF screent_rect;
	private float[] center_doc_xy;
	private float[] center_screent_xy;
	private String selectText;
	private float lineWidth;
	private float pointRadius;
	private int circleColor = Color.RED;
    private Paint boundPaint;

	/**
	 * 设置选框线条的颜色
	 */
	private int lineColor =  0x90FFFF00;

	public SelectRectView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SelectRectView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SelectRectView(Context context) {
		this(context, null);
	}

	/**
	 * Sizes scale with screen density: at density 2 the handle radius is 16px, lineWidth is 2px
	 * and the handle stroke is 4px.
	 */
	private void init() {
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);

		dm = getContext().getResources().getDisplayMetrics();
		pointRadius = 8 * dm.density;
		lineWidth = 1 * dm.density;

		boundPaint = new Paint();
		boundPaint.setAntiAlias(true);
		boundPaint.setStrokeWidth(2 * lineWidth);

	}

    /**
     * The list is kept by reference, and invalidate schedules a redraw that uses it.
     */
    public void setSelectTextList(LinkedList<PageText> selectTextList) {
		select_text_list = selectTextList;
		SelectRectView.this.invalidate();
	}

	public void reset() {
		path.reset();
	}

	@Override
	protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
		drawSelect(canvas);

	}

	/**
	 * Colors are reapplied on every draw, so changes made through the setters show on the next
	 * redraw.
	 */
	private void drawSelect(Canvas canvas) {
		if (select_text_list == null || select_text_list.isEmpty()) {
			return;
		}
		paint.setColor(lineColor);
		boundPaint.setColor(circleColor);
		PageText[] pageTexts = select_text_list.toArray(new PageText[select_text_list.size()]);
		// The path is rebuilt from scratch on each draw so that rectangles from an earlier
		// selection do not remain.
		path.reset();

		for (PageText pageText : pageTexts) {
			RectF rectF = pageText.getScreen_rect();
			// Each rectangle is an open subpath of three edges; with the FILL style the fill
			// closes it, so the whole rectangle is covered.
			path.moveTo(rectF.left, rectF.top);
			path.lineTo(rectF.right, rectF.top);
			path.lineTo(rectF.right, rectF.bottom);
			path.lineTo(rectF.left, rectF.bottom);
			paint.setStrokeWidth(rectF.height());
		}

		// The handles are drawn first, so the translucent highlight paints over them where they
		// overlap.
		drawPointBound(canvas, firstPageText, lastPageText);
		canvas.drawPath(path, paint);

	}


	/**
	 * The first circle is centered one radius above the rectangle's top, so it touches the top
	 * edge, and its bar runs down the left side, moved out by lineWidth; the last handle mirrors
	 * this below the bottom-right corner. Example at density 2, with the first rect at left 100
	 * and top 50: the circle's center is (98, 34) with radius 16, and the bar is at x 98, running
	 * from y 50 to the bottom.
	 */
	private void drawPointBound(Canvas canvas, PageText firstPageText,
			PageText lastPageText) {

		RectF firstRectF = firstPageText.getScreen_rect();
		canvas.drawCircle(firstRectF.left - lineWidth,
				firstRectF.top - pointRadius, pointRadius, boundPaint);
        canvas.drawLine(firstRectF.left - lineWidth, firstRectF.top, firstRectF.left-lineWidth, firstRectF.bottom, boundPaint);

		RectF lastRectF = lastPageText.getScreen_rect();
		canvas.drawCircle(lastRectF.right + lineWidth, lastRectF.bottom
                + pointRadius, pointRadius, boundPaint);
		canvas.drawLine(lastRectF.right + lineWidth, lastRectF.top, lastRectF.right + lineWidth, lastRectF.bottom, boundPaint);

	}

	/**
	 * Builds a Region covering the path's area, clipped to the path's bounds cast to int; the cast
	 * truncates, so a bounds right of 20.9 clips at 20.
	 */
	public Region computeRegion(Path path) {
		// Path的实际范围
		RectF rectf = new RectF();
		Region region = new Region();
		// 获取Path的实际RectF
		path.computeBounds(rectf, true);
		// 设置Region的范围为Path的实际RectF
		region.setPath(path, new Region((int) rectf.left, (int) rectf.top,
				(int) rectf.right, (int) rectf.bottom));
		return region;
	}


	public void setFirstPageText(PageText firstPageText) {
		this.firstPageText = firstPageText;
	}

	public void setLastPageText(PageText lastPageText) {
		this.lastPageText = lastPageText;
	}

	public LinkedList<PageText> getSelect_text_list() {
		return select_text_list;
	}

	/**
	 * Left and right are ordered so left never exceeds right: a first left of 300 and a last right
	 * of 120 give left 120 and right 300. Top comes from the first item and bottom from the last.
	 * When either end is unset, null is both stored and returned.
	 */
	public RectF getDoc_Rect() {
		RectF rect = null;
		if (firstPageText != null && lastPageText != null) {
			rect = new RectF();
			if (firstPageText.getLeft() < lastPageText.getRight()) {
				rect.left = firstPageText.getLeft();
				rect.right = lastPageText.getRight();
			} else {
				rect.right = firstPageText.getLeft();
				rect.left = lastPageText.getRight();
			}
			rect.top = firstPageText.getTop();
			rect.bottom = lastPageText.getBottom();
		}
		setDoc_Rect(rect);
		return doc_Rect;
	}

	public void setDoc_Rect(RectF doc_Rect) {
		this.doc_Rect = doc_Rect;
	}

	/**
	 * Follows the same rule as getDoc_Rect but uses the screen rectangles, and stores the result
	 * in screent_rect.
	 */
	public RectF getScreent_rect() {
		RectF rect = null;
		if (firstPageText != null && lastPageText != null) {
			rect = new RectF();
			if (firstPageText.getScreen_rect().left < lastPageText
					.getScreen_rect().right) {
				rect.left = firstPageText.getScreen_rect().left;
				rect.right = lastPageText.getScreen_rect().right;
			} else {
				rect.right = firstPageText.getScreen_rect().left;
				rect.left = lastPageText.getScreen_rect().right;
			}
			rect.top = firstPageText.getScreen_rect().top;
			rect.bottom = lastPageText.getScreen_rect().bottom;
		}
		setScreent_rect(rect);
		return screent_rect;
	}

	public void setScreent_rect(RectF screent_rect) {
		this.screent_rect = screent_rect;
	}

	/**
	 * Takes the center of getDoc_Rect: the rect (120, 40, 300, 80) gives (210, 60). An empty rect,
	 * such as one whose top is at or below its bottom, leaves (0, 0).
	 */
	public float[] getSelectCenter_doc_xy() {
		float[] center_xy = new float[2];
		RectF rect = getDoc_Rect();
		if (!rect.isEmpty()) {
			center_xy[0] = rect.left + rect.width() / 2;
			center_xy[1] = rect.top + rect.height() / 2;
		}
		setCenter_doc_xy(center_xy);
		return center_doc_xy;
	}

	public void setCenter_doc_xy(float[] center_xy) {
		this.center_doc_xy = center_xy;
	}

	/**
	 * Screen counterpart of getSelectCenter_doc_xy; its result is also stored.
	 */
	public float[] getSelectCenter_screent_xy() {
		float[] center_xy = new float[2];
		RectF rect = getScreent_rect();
		if (!rect.isEmpty()) {
			center_xy[0] = rect.left + rect.width() / 2;
			center_xy[1] = rect.top + rect.height() / 2;
		}
		setCenter_screent_xy(center_xy);
		return center_screent_xy;
	}

	public void setCenter_screent_xy(float[] center_xy) {
		this.center_screent_xy = center_xy;
	}

	/**
	 * Recomputed from the current list on every call, overwriting the stored value.
	 */
	public String getSelectText() {
		setSelectText(calcSelectText());
		return selectText;
	}

	public void setSelectText(String selectText) {
		this.selectText = selectText;
	}

	/**
	 * Joins each item's code value with no separator; an empty list gives an empty string.
	 */
	private String calcSelectText() {
		String selectText = "";
		if (!select_text_list.isEmpty()) {
			StringBuilder s = new StringBuilder();
			PageText[] pageTexts = select_text_list.toArray(new PageText[select_text_list.size()]);
			for (int i = 0; i < pageTexts.length; i++) {
				s.append(pageTexts[i].getCodeValue());
			}
			selectText = s.toString();

		}
		return selectText;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public int getCircleColor() {
		return circleColor;
	}

	/**
	 * Neither this setter nor the size setters call invalidate; the change shows on the next
	 * redraw.
	 */
	public void setCircleColor(int circleColor) {
		this.circleColor = circleColor;
	}

	public int getLineColor() {
		return lineColor;
	}

	/**
	 * Also saves the color to the app settings; the view itself is not invalidated here.
	 */
	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
		// 保存到系统对象
		AppSettings.current().setSelectTextColor(lineColor);
	}

	public float getPointRadius() {
		return pointRadius;
	}

	public void setPointRadius(float pointRadius) {
		this.pointRadius = pointRadius;
	}

}
