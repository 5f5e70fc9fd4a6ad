package com.galnovex.uap.um.Camera;

import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceView;

import com.galnovex.uap.um.control.UMCamera1;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The camera of the camera control: opened once, previewed in the control's surface, pictures
 * saved as JPEG in the app's "camera" folder and handed to the control (setArgs).
 */
public class CameraInterface {
	private static final String TAG = "CameraInterface";
	private static CameraInterface instance;

	public interface CamOpenOverCallback {
		void cameraHasOpened();
	}

	private Camera mCamera;
	private Camera.Parameters mParams;
	private SurfaceView mView;
	private boolean previewing;

	public static synchronized CameraInterface getInstance() {
		if (instance == null) {
			instance = new CameraInterface();
		}
		return instance;
	}

	public void doOpenCamera(CamOpenOverCallback callback) {
		if (mCamera == null) {
			try {
				mCamera = Camera.open();
			} catch (RuntimeException e) {
				Log.w(TAG, "camera not available: " + e.getMessage());
				return;
			}
		}
		if (callback != null) {
			callback.cameraHasOpened();
		}
	}

	/** Starts the preview in view; previewRate (height/width of the screen) picks nothing here. */
	public void doStartPreview(SurfaceView view, float previewRate, int rotation) {
		if (mCamera == null) {
			return;
		}
		mView = view;
		try {
			if (previewing) {
				mCamera.stopPreview();
			}
			mParams = mCamera.getParameters();
			mParams.setPictureFormat(ImageFormat.JPEG);
			mCamera.setParameters(mParams);
			mCamera.setDisplayOrientation(rotation);
			mCamera.setPreviewDisplay(view.getHolder());
			mCamera.startPreview();
			previewing = true;
			if (view instanceof UMCamera1) {
				((UMCamera1) view).setParams(mParams);
			}
		} catch (IOException e) {
			Log.w(TAG, "preview failed: " + e.getMessage());
		}
	}

	public void doStopCamera() {
		if (mCamera != null) {
			if (previewing) {
				mCamera.stopPreview();
			}
			mCamera.release();
			mCamera = null;
			previewing = false;
		}
	}

	/** Applies changed parameters (zoom) to the running camera. */
	public void resart(Camera.Parameters params) {
		if (mCamera != null && params != null) {
			mParams = params;
			mCamera.setParameters(params);
		}
	}

	public void autoFours() {
		if (mCamera != null && previewing) {
			try {
				mCamera.autoFocus(null);
			} catch (RuntimeException e) {
				// focusing is best effort
			}
		}
	}

	public void onConfiguration(Configuration config) {
		if (mCamera != null) {
			mCamera.setDisplayOrientation(config.orientation == Configuration.ORIENTATION_PORTRAIT ? 90 : 0);
		}
	}

	public void doTakePicture() {
		if (mCamera == null || !previewing) {
			return;
		}
		previewing = false;
		mCamera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				String path = save(data);
				camera.startPreview();
				previewing = true;
				if (path != null && mView instanceof UMCamera1) {
					((UMCamera1) mView).setArgs(path);
				}
			}
		});
	}

	private String save(byte[] data) {
		if (mView == null || data == null) {
			return null;
		}
		File base = mView.getContext().getExternalFilesDir(null);
		if (base == null) {
			base = mView.getContext().getFilesDir();
		}
		File dir = new File(base, "camera");
		dir.mkdirs();
		File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(data);
			return file.getAbsolutePath();
		} catch (IOException e) {
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// written already
				}
			}
		}
	}
}
