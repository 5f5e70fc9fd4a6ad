/*
 * A vertical LinearLayout control that reports "div" as its name and starts with a transparent
 * background. setProperty handles panel style, border flag, disabled state and round style locally
 * and sends other names to the shared ThirdControl. The bulk setProperty applies any panelStyle or
 * roundstyle keys first, then hands the whole set to mControl. onDraw adds per-side borders
 * through UMCommon.drawLinewithBorder whenever any side width is positive.
 */
package com.galnovex.uap.um.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.LinearLayout;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.third.Nameable;
import com.galnovex.uap.um.third.ThirdControl;
import com.galnovex.uap.um.util.UMCommon;

import java.util.Iterator;

public class XVerticalLayout extends LinearLayout implements UMControl, Nameable {

	/**
	 * White by default. A non-"circle" roundstyle sets the background to this colour.
	 */
	private int color = 0xffffffff;
	private boolean isRound = false;
	private boolean hasBorder = false;
	private String borderTopColor;
	private String borderBottomColor;
	private String borderLeftColor;
	private String borderRightColor;
	private int linewidth;
	private int bordercolor = 0xffffffff;
	private int radius;

	/**
	 * Per-side widths and colours used by onDraw. All widths start at 0, so no border is drawn
	 * until one becomes positive.
	 */
	int topwidth = 0;
	int leftwidth = 0;
	int bottomwidth = 0;
	int rightwidth = 0;
	int topcolor = Color.parseColor("#00000000");
	int leftcolor = Color.parseColor("#00000000");
	int bottomcolor = Color.parseColor("#00000000");
	int rightcolor = Color.parseColor("#00000000");

	public XVerticalLayout(Context context) {
		super(context);
		this.setBackgroundColor(Color.parseColor("#00000000"));
		this.setOrientation(VERTICAL);
	}

	@Override
	public String getName() {
		return "div";
	}

	@Override
	public void setProperty(String name, String value) {
		// Lowercased first, so mixed-case keys such as "panelStyle" still match below.
		name = name.toLowerCase();

		if (name.equals("layout") || name.equals("context")) {

		} else if (name.equalsIgnoreCase("panelStyle")) {
			// "round-div" adds a border radius of 10 through mControl. Other values are ignored.
			if (value.equalsIgnoreCase("round-div")) {
				mControl.setProperty("border-radius", "10");
				isRound = true;
			}
		} else if (name.equalsIgnoreCase("border")) {
			// Only "true" sets the flag, and nothing here clears it again.
			if (value.equalsIgnoreCase("true")) {
				this.hasBorder = true;
			}
		} else if (name.equalsIgnoreCase("disabled")) {
			// Only "disabled" turns the layout off; no other value re-enables it here.
			if (value.equalsIgnoreCase("disabled")) {
				setClickable(false);
				setEnabled(false);
			}
		} else if (name.equalsIgnoreCase("roundstyle")) {
			// "circle" marks it round and repaints. Any other value replaces the transparent
			// background with color.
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

	@Override
	public void setProperty(UMAttributeSet attributes) {
		Iterator<String> keys = attributes.keySet().iterator();
		while (keys.hasNext()) {
			String key = keys.next();
			// Keys match case-insensitively, but the value is read with the set's own key. These
			// keys are not removed, so mControl receives them again below.
			if (key.equalsIgnoreCase("panelStyle")) {
				setProperty("panelStyle", attributes.get(key));
			}
			if (key.equalsIgnoreCase("roundstyle")) {
				setProperty("roundstyle", attributes.get(key));
			}
		}

		mControl.setProperty(attributes);
	}

	/**
	 * Widths must be plain integers for parseInt. The radius goes through
	 * UMAttributeHelper.getSize instead, so it accepts size strings.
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
			topcolor = Color.parseColor(new String(attributes
					.get("border-top-color")));
		}
		if (attributes.containsKey("border-bottom-color")) {
			bottomcolor = Color.parseColor(new String(attributes
					.get("border-bottom-color")));
		}
		if (attributes.containsKey("border-left-color")) {
			leftcolor = Color.parseColor(new String(attributes
					.get("border-left-color")));
		}
		if (attributes.containsKey("border-right-color")) {
			rightcolor = Color.parseColor(new String(attributes
					.get("border-right-color")));
		}
		if (attributes.containsKey("border-radius")) {
			radius = UMAttributeHelper.getSize(attributes.get("border-radius"));
		}
	}

	protected ThirdControl mControl = new ThirdControl(this);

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
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// One positive side is enough; for example, topwidth 2 with the others at 0 still triggers
		// the call, with the other widths passed as 0.
		if (this.topwidth > 0 || this.leftwidth > 0
				|| this.bottomwidth > 0 || this.rightwidth > 0) {
			UMCommon.drawLinewithBorder(canvas, this, color, topcolor, topwidth, 0,
					leftcolor, leftwidth, 0, bottomcolor, bottomwidth, 0, rightcolor,
					rightwidth, 0);
		}

	}

	@Override
	public String getProperty(String name) {
		// Reports "hbox" as its type.
		if (name.equalsIgnoreCase("type"))
			return "hbox";
		else
			return mControl.getProperty(name);
	}

	@Override
	public String getAllProperty() {
		return mControl.toString();
	}

}
