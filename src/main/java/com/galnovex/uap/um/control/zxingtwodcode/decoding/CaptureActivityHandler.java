package com.galnovex.uap.um.control.zxingtwodcode.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.galnovex.uap.um.control.UMTwoDCode;
import com.galnovex.uap.um.control.zxingtwodcode.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Vector;

/**
 * Runs a scan for the code scanner control: preview frames are decoded with zxing on a worker
 * thread until one holds a code, which goes to the control's handleDecode; a frame without one
 * asks for the next.
 */
public final class CaptureActivityHandler extends Handler {
	private static final int MSG_DECODE = 1;
	private static final int MSG_DECODE_SUCCEEDED = 2;
	private static final int MSG_DECODE_FAILED = 3;
	private static final int MSG_AUTO_FOCUS = 4;
	private static final int MSG_QUIT = 5;

	private final UMTwoDCode scanner;
	private final HandlerThread decodeThread;
	private final Handler decodeHandler;
	private final MultiFormatReader reader = new MultiFormatReader();
	private boolean running = true;

	public CaptureActivityHandler(UMTwoDCode scanner, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		super(Looper.getMainLooper());
		this.scanner = scanner;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats == null || decodeFormats.isEmpty()
				? EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.EAN_13, BarcodeFormat.CODE_128)
				: decodeFormats);
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		reader.setHints(hints);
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
		if (CameraManager.get() != null) {
			CameraManager.get().startPreview();
		}
		restartPreviewAndDecode();
	}

	private void decode(byte[] data, int width, int height) {
		Result result = null;
		Bitmap barcode = null;
		if (data != null && width > 0 && height > 0) {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			try {
				result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
				barcode = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
						source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
			} catch (ReaderException e) {
				result = null;
			} finally {
				reader.reset();
			}
		}
		if (result != null) {
			obtainMessage(MSG_DECODE_SUCCEEDED, new Object[] { result, barcode }).sendToTarget();
		} else {
			sendEmptyMessage(MSG_DECODE_FAILED);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		if (!running || CameraManager.get() == null) {
			return;
		}
		switch (msg.what) {
		case MSG_AUTO_FOCUS:
			CameraManager.get().requestAutoFocus(this, MSG_AUTO_FOCUS);
			break;
		case MSG_DECODE_SUCCEEDED:
			Object[] found = (Object[]) msg.obj;
			scanner.handleDecode((Result) found[0], (Bitmap) found[1]);
			break;
		case MSG_DECODE_FAILED:
			CameraManager.get().requestPreviewFrame(decodeHandler, MSG_DECODE);
			break;
		default:
			break;
		}
	}

	/** Asks for a frame to decode and for focus, and redraws the scan frame. */
	public void restartPreviewAndDecode() {
		if (CameraManager.get() != null) {
			CameraManager.get().requestPreviewFrame(decodeHandler, MSG_DECODE);
			CameraManager.get().requestAutoFocus(this, MSG_AUTO_FOCUS);
		}
		scanner.drawViewfinder();
	}

	public void quitSynchronously() {
		running = false;
		if (CameraManager.get() != null) {
			CameraManager.get().stopPreview();
		}
		decodeHandler.sendEmptyMessage(MSG_QUIT);
		try {
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		removeMessages(MSG_DECODE_SUCCEEDED);
		removeMessages(MSG_DECODE_FAILED);
		removeMessages(MSG_AUTO_FOCUS);
	}
}
