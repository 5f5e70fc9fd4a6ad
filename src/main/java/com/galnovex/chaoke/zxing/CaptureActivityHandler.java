package com.galnovex.chaoke.zxing;

import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.galnovex.chaoke.base.esn.R;
import com.galnovex.chaoke.zxing.camera.open.CameraInfo;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * Runs a scan for CaptureActivity: one preview frame at a time is decoded with zxing on a worker
 * thread; a frame without a code asks for the next, a code goes to the activity and decoding
 * stops until R.id.restart_preview is sent (by whoever handled the code and wants to go on
 * scanning).
 */
public final class CaptureActivityHandler extends Handler {
	private static final int MSG_DECODE = 1;
	private static final int MSG_DECODE_SUCCEEDED = 2;
	private static final int MSG_DECODE_FAILED = 3;
	private static final int MSG_QUIT = 4;

	private final CaptureActivity activity;
	private final CameraInfo cameraInfo;
	private final HandlerThread decodeThread;
	private final Handler decodeHandler;
	private final MultiFormatReader reader = new MultiFormatReader();
	private boolean running = true;

	public CaptureActivityHandler(CaptureActivity activity, CameraInfo cameraInfo) {
		super(Looper.getMainLooper());
		this.activity = activity;
		this.cameraInfo = cameraInfo;
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_DECODE) {
					decode((byte[]) msg.obj, msg.arg1, msg.arg2);
				} else if (msg.what == MSG_QUIT) {
					Looper.myLooper().quit();
				}
			}
		};
		cameraInfo.getCamera().startPreview();
		requestFrame();
	}

	private void decode(byte[] data, int width, int height) {
		Result result = null;
		if (data != null && width > 0 && height > 0) {
			try {
				result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
						new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false))));
			} catch (ReaderException e) {
				result = null;
			} finally {
				reader.reset();
			}
		}
		if (result != null) {
			obtainMessage(MSG_DECODE_SUCCEEDED, result).sendToTarget();
		} else {
			sendEmptyMessage(MSG_DECODE_FAILED);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		if (!running) {
			return;
		}
		if (msg.what == MSG_DECODE_SUCCEEDED) {
			activity.handleDecode((Result) msg.obj);
		} else if (msg.what == MSG_DECODE_FAILED || msg.what == R.id.restart_preview) {
			requestFrame();
		}
	}

	/** The next preview frame goes to the decode thread with its size. */
	private void requestFrame() {
		cameraInfo.getCamera().setOneShotPreviewCallback(new Camera.PreviewCallback() {
			@Override
			public void onPreviewFrame(byte[] data, Camera camera) {
				Camera.Size size = camera.getParameters().getPreviewSize();
				if (running) {
					decodeHandler.obtainMessage(MSG_DECODE, size.width, size.height, data).sendToTarget();
				}
			}
		});
	}

	public void quitSynchronously() {
		running = false;
		cameraInfo.getCamera().stopPreview();
		decodeHandler.sendEmptyMessage(MSG_QUIT);
		try {
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		removeMessages(MSG_DECODE_SUCCEEDED);
		removeMessages(MSG_DECODE_FAILED);
	}
}
