package com.galnovex.uap.um.Camera;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen proportions for the camera preview.
 */
public class CameraDisplayUtil {

	/** Screen height over width. */
	public static float getScreenRate(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels == 0 ? 0 : (float) dm.heightPixels / dm.widthPixels;
	}
}
