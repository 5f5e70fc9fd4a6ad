package com.galnovex.uap.um.dsl.video.util;

import android.app.Activity;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import java.util.List;

/**
 * Camera sizes, rotation, zoom and focus for recording.
 */
public class CameraUtil {

	/** The rotation that makes the picture upright for the display's rotation. */
	public static void setRotationParameter(Activity activity, int cameraId, Camera.Parameters parameters) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int degrees;
		switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		default:
			degrees = 0;
		}
		int rotation = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? (info.orientation - degrees + 360) % 360
				: (info.orientation + degrees) % 360;
		parameters.setRotation(rotation);
	}

	/** The supported size closest in area to width x height. */
	private static Camera.Size closest(List<Camera.Size> sizes, int width, int height) {
		Camera.Size best = null;
		long target = (long) width * height;
		for (Camera.Size s : sizes) {
			if (best == null || Math.abs((long) s.width * s.height - target) < Math.abs((long) best.width * best.height - target)) {
				best = s;
			}
		}
		return best;
	}

	public static Camera.Size getSupportedPictureSize(Camera.Parameters parameters, int width, int height) {
		return closest(parameters.getSupportedPictureSizes(), width, height);
	}

	/** The largest preview size that fits the view (sides swapped for a 90/270 rotation). */
	public static Camera.Size getMaxSupportedPreviewSize(int rotation, int viewWidth, int viewHeight, Camera.Parameters parameters) {
		int w = rotation % 180 == 0 ? viewWidth : viewHeight;
		int h = rotation % 180 == 0 ? viewHeight : viewWidth;
		Camera.Size best = null;
		for (Camera.Size s : parameters.getSupportedPreviewSizes()) {
			boolean fits = (w <= 0 || s.width <= w) && (h <= 0 || s.height <= h);
			if (fits && (best == null || s.width * s.height > best.width * best.height)) {
				best = s;
			}
		}
		return best != null ? best : parameters.getPreviewSize();
	}

	public static Camera.Size getVideoSize(Camera.Parameters parameters, int width, int height) {
		List<Camera.Size> sizes = parameters.getSupportedVideoSizes();
		if (sizes == null) {
			sizes = parameters.getSupportedPreviewSizes();
		}
		return closest(sizes, width, height);
	}

	/** The highest supported preview frame rate, -1 when the camera names none. */
	public static int getSupportVideoRate(Camera.Parameters parameters) {
		List<Integer> rates = parameters.getSupportedPreviewFrameRates();
		int best = -1;
		if (rates != null) {
			for (Integer r : rates) {
				best = Math.max(best, r);
			}
		}
		return best;
	}

	public static float getFingerSpacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/** One zoom step in or out. */
	public static void handleZoom(boolean zoomIn, Camera camera) {
		Camera.Parameters params = camera.getParameters();
		if (!params.isZoomSupported()) {
			return;
		}
		int zoom = params.getZoom();
		if (zoomIn && zoom < params.getMaxZoom()) {
			zoom++;
		} else if (!zoomIn && zoom > 0) {
			zoom--;
		}
		params.setZoom(zoom);
		camera.setParameters(params);
	}

	/** The focus area (camera coordinates -1000..1000) around a touch on the view. */
	public static Rect calculateFocusArea(View view, float x, float y) {
		int w = Math.max(view.getWidth(), 1);
		int h = Math.max(view.getHeight(), 1);
		int cx = (int) (x / w * 2000 - 1000);
		int cy = (int) (y / h * 2000 - 1000);
		int half = 150;
		int left = Math.max(-1000, Math.min(1000 - 2 * half, cx - half));
		int top = Math.max(-1000, Math.min(1000 - 2 * half, cy - half));
		return new Rect(left, top, left + 2 * half, top + 2 * half);
	}
}
