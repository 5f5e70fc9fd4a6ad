package com.draveto.summer.control.tabbar;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.LinearLayout;

/**
 * The horizontal bar of the summer tab buttons; buttons share the width equally.
 */
public class YYPTabbar extends LinearLayout {
	private static final int DEFAULT_HEIGHT_DP = 50;

	public YYPTabbar(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	/** The bar's height in px. */
	public int getDefaultHeight() {
		return (int) (DEFAULT_HEIGHT_DP * getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setBackgroundDefaulDrawable(String color) {
		if (!TextUtils.isEmpty(color)) {
			try {
				setBackgroundColor(Color.parseColor(color));
			} catch (IllegalArgumentException e) {
				// not a colour: the bar keeps its background
			}
		}
	}

	public void setThemeConfigure(String color) {
		setBackgroundDefaulDrawable(color);
	}

	public void bindItem(YYTabbarButton button) {
		addView(button, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
	}
}
