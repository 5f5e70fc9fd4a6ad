package com.galnovex.uap.um.dsl.video.util;

import android.graphics.Rect;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.widget.VideoView;

public class CameraUtil {
	public static float getFingerSpacing(MotionEvent arg0) {
		return 0;
	}

	public static void handleZoom(boolean arg0, Camera arg1) {
	}

	public static Rect calculateFocusArea(VideoView arg0, float arg1, float arg2) {
		return null;
	}

	public static void setRotationParameter(VideoCameraRecorderBaseActivity arg0, int arg1, Camera.Parameters arg2) {
	}

	public static String getSupportedPictureSize(Camera.Parameters arg0, int arg1, int arg2) {
		return null;
	}

	public static String getMaxSupportedPreviewSize(int arg0, int arg1, int arg2, Camera.Parameters arg3) {
		return null;
	}

	public static String getVideoSize(Camera.Parameters arg0, int arg1, int arg2) {
		return null;
	}

	public static String getSupportVideoRate(Camera.Parameters arg0) {
		return null;
	}
}
