package com.galnovex.uap.um.control.table.style;

import android.graphics.Color;

/**
 * Dark grey table style (see BandedTableStyle).
 */
public class WerewolfStyle extends BandedTableStyle{
	public final static int mBlackouColor = Color.WHITE;
	public final static int mBlackjiColor = Color.parseColor("#D9D9D9");
	public final static int mBg = Color.parseColor("#404040");

	public WerewolfStyle() {
		super(mBlackjiColor, mBg);
	}
}
