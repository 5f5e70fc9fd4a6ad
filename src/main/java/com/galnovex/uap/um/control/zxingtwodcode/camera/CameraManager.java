package com.galnovex.uap.um.control.zxingtwodcode.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The camera of the code scanner: opens it on the preview surface, hands preview frames and
 * auto-focus results to a handler, and knows the scan frame: width x height (0: two thirds of
 * the preview's shorter side), centred unless frameleft/frametop place it.
 */
public final class CameraManager {
	public static int width;
	public static int height;
	public static int frameleft = -1;
	public static int frametop = -1;

	private static CameraManager instance;

	private final Context context;
	private final int previewWidth;
	private final int previewHeight;
	private Camera camera;
	private boolean previewing;

	private CameraManager(Context context, int previewWidth, int previewHeight) {
		this.context = context;
		this.previewWidth = previewWidth;
		this.previewHeight = previewHeight;
	}

	public static void init(Context context, int previewWidth, int previewHeight) {
		if (instance != null) {
			instance.closeDriver();
		}
		instance = new CameraManager(context, previewWidth, previewHeight);
	}

	/** The manager made by the last init, or null before any. */
	public static CameraManager get() {
		return instance;
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no camera");
			}
			camera.setPreviewDisplay(holder);
		}
	}

	public void closeDriver() {
		stopPreview();
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.stopPreview();
			previewing = false;
		}
	}

	/** The next preview frame goes to the handler as message what: obj the data, arg1/arg2 its size. */
	public void requestPreviewFrame(final Handler handler, final int what) {
		if (camera == null || !previewing) {
			return;
		}
		camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
			@Override
			public void onPreviewFrame(byte[] data, Camera cam) {
				Camera.Size size = cam.getParameters().getPreviewSize();
				handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
			}
		});
	}

	/** The result of an auto focus goes to the handler as message what (obj: success). */
	public void requestAutoFocus(final Handler handler, final int what) {
		if (camera == null || !previewing) {
			return;
		}
		camera.autoFocus(new Camera.AutoFocusCallback() {
			@Override
			public void onAutoFocus(boolean success, Camera cam) {
				handler.sendMessageDelayed(handler.obtainMessage(what, success), 1500);
			}
		});
	}

	public Rect getFramingRect() {
		int side = Math.min(previewWidth, previewHeight) * 2 / 3;
		int w = width > 0 ? width : side;
		int h = height > 0 ? height : side;
		int left = frameleft >= 0 ? frameleft : (previewWidth - w) / 2;
		int top = frametop >= 0 ? frametop : (previewHeight - h) / 2;
		return new Rect(left, top, left + w, top + h);
	}

	public Context getContext() {
		return context;
	}

	/** The open camera, or null before openDriver. */
	public Camera getCamera() {
		return camera;
	}
}
