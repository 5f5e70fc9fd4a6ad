package com.galnovex.chaoke.zxing;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.galnovex.chaoke.base.esn.events.CloseScanQrEvent;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.esn.scan.ScanResult;
import com.galnovex.chaoke.zxing.camera.open.CameraFacing;
import com.galnovex.chaoke.zxing.camera.open.CameraInfo;
import com.google.zxing.Result;

import de.greenrobot.event.EventBus;

import java.io.IOException;

/**
 * The scan screen: shows the back camera's preview, decodes it with CaptureActivityHandler and
 * hands the first code found to ScanResult, which acts on it (the intent's "scan" and "scantype"
 * extras tell ScanResult who asked). A screen that finishes the job for the code (the QR mail
 * login) closes it with CloseScanQrEvent.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback {

	private CameraInfo cameraInfo;
	private CaptureActivityHandler handler;
	private SurfaceView surfaceView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		surfaceView = new SurfaceView(this);
		setContentView(surfaceView);
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	public void onEventMainThread(CloseScanQrEvent event) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		cameraInfo = openCamera();
		if (cameraInfo == null) {
			ToastUtil.showToast(this, "无法打开相机");
			finish();
			return;
		}
		SurfaceHolder holder = surfaceView.getHolder();
		holder.addCallback(this);
		if (holder.getSurface() != null && holder.getSurface().isValid()) {
			surfaceCreated(holder);
		}
	}

	@Override
	protected void onPause() {
		surfaceView.getHolder().removeCallback(this);
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		if (cameraInfo != null) {
			cameraInfo.getCamera().release();
			cameraInfo = null;
		}
		super.onPause();
	}

	private CameraInfo openCamera() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
			Camera.getCameraInfo(id, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				try {
					return new CameraInfo(id, Camera.open(id), CameraFacing.BACK, info.orientation);
				} catch (RuntimeException e) {
					return null;
				}
			}
		}
		return null;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (cameraInfo == null || handler != null) {
			return;
		}
		try {
			cameraInfo.getCamera().setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		handler = new CaptureActivityHandler(this, cameraInfo);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	public CaptureActivityHandler getHandler() {
		return handler;
	}

	/** A code was found: ScanResult acts on it. */
	public void handleDecode(Result result) {
		ScanResult.INSTANCE.jumpScan(result.getText(), handler, this);
	}
}
