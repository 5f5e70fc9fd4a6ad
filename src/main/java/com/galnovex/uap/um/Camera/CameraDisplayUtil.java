package com.galnovex.uap.um.Camera;

import android.content.Context;

public class CameraDisplayUtil {
	public static float getScreenRate(Context arg0) {
		return 0;
	}
}
