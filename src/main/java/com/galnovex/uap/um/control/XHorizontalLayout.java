/*
 * A horizontal LinearLayout that works as a tab strip and can paint a centred title over its
 * children. Each child added through addView(View) gets a touch listener. When the finger lifts,
 * onTabClick fires "onchange" through the shared ThirdControl, stores the child's index in views
 * as the selected value, and calls any OnTabClickListener. Properties it does not handle itself,
 * along with events, init, setup and bulk attribute sets, go to mControl. getProperty answers
 * "type", "selectedIndex" and "title" locally.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.third.ThirdControl;

import java.util.ArrayList;

public class XHorizontalLayout extends LinearLayout implements UMControl {

	/**
	 * Receives the touched child and its index in views from onTabClick; while null, taps only
	 * fire the "onchange" event.
	 */
	private OnTabClickListener ontabclick = null;
	private int color = 0xff888888;
	private boolean isRound = false;
	private String borderTopColor;
	private String borderBottomColor;
	private String borderLeftColor;
	private String borderRightColor;
	private int linewidth;
	private int bordercolor;
	private int radius = 0;
	private int fontcolor = 0xffffffff;
	/**
	 * Base title size; onDraw paints at this value plus 2.
	 */
	private float fontsize = 17;
	/**
	 * Index of the last tapped tab as a string, returned for "selectedIndex". It stays null until
	 * the first tap and becomes "-1" when the tapped child is not in views.
	 */
	private String selectValue;

	protected ThirdControl mControl = new ThirdControl(this);
	/**
	 * Title text painted by onDraw; the empty string means no title is drawn.
	 */
	String value = "";
	Paint mPaint = new Paint();
	Rect targetRect = new Rect();

	public interface OnTabClickListener {
		public void onClick(View view, int position);
	}

	public XHorizontalLayout(Context context) {
		super(context);
		this.setBackgroundColor(Color.parseColor("#00000000"));
		this.setOrientation(HORIZONTAL);
	}

	@Override
	public void addView(View child) {
		setOnchange(child);
		super.addView(child);
	}

	private void setOnchange(View child) {
		// Only these two types are counted as tabs, but every child gets the listener. For
		// children [UMButton, TextView, UMImageButton], taps report 0, -1 and 1.
		if (child instanceof UMButton || child instanceof UMImageButton) {
			views.add(child);
		}
		child.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Reacts to ACTION_UP only. Returning false leaves the touch with the child, so
				// the child's own click handling still runs.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					onTabClick(v);
				}
				return false;
			}

		});

	}

	/**
	 * Tab children in the order they were added; indexOf on this list defines a tab's position.
	 */
	ArrayList<Object> views = new ArrayList<Object>();

	public void onTabClick(View view) {
		// The cast requires the view's context to be a UMActivity; any other context throws
		// ClassCastException here.
		UMEventArgs args = new UMEventArgs((UMActivity) getContext());
		// The event fires before selectValue is updated, so a handler that reads "selectedIndex"
		// while the event runs still sees the previous tab.
		mControl.onEvent("onchange", this, args);
		selectValue = views.indexOf(view) + "";
		if (ontabclick != null) {
			int index = views.indexOf(view);
			ontabclick.onClick(view, index);
		}
	}

	@Override
	public void setProperty(String name, String value) {

		// The name is lowercased first, so the equalsIgnoreCase checks below still match
		// mixed-case keys such as "panelStyle".
		name = name.toLowerCase();

		// "layout" and "context" are accepted and ignored.
		if (name.equals("layout") || name.equals("context")) {

		} else if (name.equalsIgnoreCase("font-size")) {
			fontsize = UMAttributeHelper.getSize(value);
		} else if (name.equalsIgnoreCase("color")) {
			// Color.parseColor throws IllegalArgumentException on a string it cannot parse.
			fontcolor = Color.parseColor(value);
		} else if (name.equalsIgnoreCase("title")) {
			if (getContext() instanceof UMActivity) {
				// A UMActivity context resolves expressions in the title through parseExpr.
				// invalidate then repaints with the new text.
				this.value = ((UMActivity) getContext()).parseExpr(value);
			} else {
				this.value = value;
			}
			invalidate();
		} else if (name.equalsIgnoreCase("panelStyle")) {
			// Only "round-div" sets isRound; any other value leaves it as it was.
			if (value.equalsIgnoreCase("round-div")) {
				isRound = true;
			}
		} else if (name.equalsIgnoreCase("disabled")) {
			if (value.equalsIgnoreCase("disabled")) {
				setUMImageButtonDisabled(value);
			} else {
				setUMImageButtonDisabled(value);
			}
		} else if (name.equalsIgnoreCase("roundstyle")) {
			// "circle" marks the layout round and repaints. Any other value replaces the
			// transparent background from the constructor with color, which defaults to
			// 0xff888888.
			if (value.equalsIgnoreCase("circle")) {
				isRound = true;
				invalidate();
			} else {
				isRound = false;
				setBackgroundColor(color);
			}
		} else {
			mControl.setProperty(name, value);
		}
	}

	/**
	 * Forwards the disabled value to each direct UMImageButton child. UMButton children and deeper
	 * descendants are not touched.
	 */
	private void setUMImageButtonDisabled(String value) {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof UMImageButton) {
				((UMImageButton) getChildAt(i)).setProperty("disabled", value);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!value.equals("")) {
			// The rectangle starts at the padding offset and spans the full measured width and
			// height.
			targetRect.left = getPaddingLeft();
			targetRect.top = getPaddingTop();
			targetRect.right = getMeasuredWidth() + getPaddingLeft();
			targetRect.bottom = getPaddingTop() + getMeasuredHeight();

			// A transparent fill leaves nothing visible on the canvas.
			mPaint.setColor(Color.TRANSPARENT);
			canvas.drawRect(targetRect, mPaint);

			mPaint.setColor(fontcolor);
			// With the default size of 17, text is drawn at 19.
			mPaint.setTextSize(fontsize + 2);

			Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();
			// Centres the text vertically. Example: height 100, metrics top -20 and bottom 5 give
			// (100 - 25) / 2 - (-20) = 57, so the glyphs span 37 to 62.
			int baseline = targetRect.top
					+ (targetRect.bottom - targetRect.top - fontMetrics.bottom + fontMetrics.top)
					/ 2 - fontMetrics.top;

			mPaint.setTextAlign(Paint.Align.CENTER);
			// CENTER alignment makes x the text midpoint. That midpoint is half the measured
			// width, without the left padding.
			canvas.drawText(value, getMeasuredWidth() / 2, baseline, mPaint);
		}
	}

	@Override
	public void setProperty(UMAttributeSet attributes) {
		mControl.setProperty(attributes);
	}

	/**
	 * Border widths must be plain integers, so a value like "2px" makes parseInt throw
	 * NumberFormatException. Absent keys leave the defaults in place.
	 */
	private void setDrawParams(UMAttributeSet attributes) {
		if (attributes.containsKey("border-top-width")) {
			topwidth = Integer.parseInt(attributes.get("border-top-width"));
		}
		if (attributes.containsKey("border-bottom-width")) {
			bottomwidth = Integer
					.parseInt(attributes.get("border-bottom-width"));
		}
		if (attributes.containsKey("border-left-width")) {
			leftwidth = Integer.parseInt(attributes.get("border-left-width"));
		}
		if (attributes.containsKey("border-right-width")) {
			rightwidth = Integer.parseInt(attributes.get("border-right-width"));
		}

		if (attributes.containsKey("border-top-color")) {
			borderTopColor = attributes.get("border-top-color");
			topcolor = Color
					.parseColor(new String(attributes.get("border-top-color")));
		}
		if (attributes.containsKey("border-bottom-color")) {
			borderBottomColor = attributes.get("border-bottom-color");
			bottomcolor = Color.parseColor(new String(attributes
					.get("border-bottom-color")));
		}
		if (attributes.containsKey("border-left-color")) {
			borderLeftColor = attributes.get("border-left-color");
			leftcolor = Color.parseColor(new String(attributes
					.get("border-left-color")));
		}
		if (attributes.containsKey("border-right-color")) {
			borderRightColor = attributes.get("border-right-color");
			rightcolor = Color.parseColor(new String(attributes
					.get("border-right-color")));
		}
		if (attributes.containsKey("border-radius")) {
			radius = Integer
					.parseInt(new String(attributes.get("border-radius")));
		}
	}

	/**
	 * Per-side border widths and colours, defaulting to 0 and transparent.
	 */
	int topwidth = 0;
	int leftwidth = 0;
	int bottomwidth = 0;
	int rightwidth = 0;
	int topcolor = Color.parseColor("#00000000");
	int leftcolor = Color.parseColor("#00000000");
	int bottomcolor = Color.parseColor("#00000000");
	int rightcolor = Color.parseColor("#00000000");

	@Override
	public void setEvent(String name, OnEventListener listener) {
		mControl.setEvent(name, listener);
	}

	@Override
	public void init() {
		mControl.init();
	}

	@Override
	public void setup() {
		mControl.setup();
	}

	@Override
	public String getProperty(String name) {
		// Reports "hbox" as its type.
		if (name.equalsIgnoreCase("type"))
			return "hbox";
		else if (name.equalsIgnoreCase("selectedIndex"))
			return selectValue;
		else if (name.equalsIgnoreCase("title"))
			return value;
		else
			return mControl.getProperty(name);
	}

	@Override
	public String getAllProperty() {
		return mControl.toString();
	}

	Canvas canvas;

}
