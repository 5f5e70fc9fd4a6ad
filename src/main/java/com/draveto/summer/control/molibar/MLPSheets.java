package com.draveto.summer.control.molibar;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.LinearLayout;

/**
 * The bar of the molibar tab buttons (one per sheet); buttons share the width equally.
 */
public class MLPSheets extends LinearLayout {
	private static final int DEFAULT_HEIGHT_DP = 50;

	public MLPSheets(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public int getDefaultHeight() {
		return (int) (DEFAULT_HEIGHT_DP * getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setThemeConfigure(String color) {
		if (!TextUtils.isEmpty(color)) {
			try {
				setBackgroundColor(Color.parseColor(color));
			} catch (IllegalArgumentException e) {
				// not a colour: the bar keeps its background
			}
		}
	}

	public void bindItem(MLTabbarButton button) {
		button.setTabbar(this);
		addView(button, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
	}
}
