package com.galnovex.emm.util;

import android.content.Context;

/**
 * dp to px for the EMM views.
 */
public class DensityUtil {

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
