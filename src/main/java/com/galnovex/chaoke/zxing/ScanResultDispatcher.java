package com.galnovex.chaoke.zxing;

import android.app.Activity;
import android.content.Context;

/**
 * Hands the result of a scan that an H5 page asked for to the page's callback, set by the web
 * screen that started the scan.
 */
public class ScanResultDispatcher implements ScanHandlerManager.H5ScanHandler {

	public interface ScanCallback {
		void onScanResult(Context context, String qrString, CaptureActivityHandler handler, String code);
	}

	private static final ScanResultDispatcher INSTANCE = new ScanResultDispatcher();

	private ScanCallback scanCallback;

	public static ScanResultDispatcher getInstance() {
		return INSTANCE;
	}

	public void setScanCallback(ScanCallback scanCallback) {
		this.scanCallback = scanCallback;
	}

	@Override
	public void handleH5ScanResult(Activity activity, String qrContent, CaptureActivityHandler handler, String code) {
		if (scanCallback != null) {
			scanCallback.onScanResult(activity, qrContent, handler, code);
		}
	}
}
