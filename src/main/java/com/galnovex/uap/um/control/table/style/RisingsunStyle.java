package com.galnovex.uap.um.control.table.style;

import android.graphics.Color;

/**
 * Orange table style (see BandedTableStyle).
 */
public class RisingsunStyle extends BandedTableStyle{
	public final static int mBlackouColor = Color.WHITE;
	public final static int mBlackjiColor = Color.parseColor("#FBD4B4");
	public final static int mBg = Color.parseColor("#E36C09");

	public RisingsunStyle() {
		super(mBlackjiColor, mBg);
	}
}
