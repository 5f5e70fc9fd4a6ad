package com.galnovex.chaoke.zxing;

import android.app.Activity;

/**
 * Holds the handlers that take over a scan result which the scan screen itself does not handle:
 * one for any code, one for codes that open an H5 page. The H5 one is ScanResultDispatcher until
 * another is set.
 */
public class ScanHandlerManager {

	public interface ScanResultHandler {
		void handleScanResult(Activity activity, String qrContent, CaptureActivityHandler handler);
	}

	public interface H5ScanHandler {
		void handleH5ScanResult(Activity activity, String qrContent, CaptureActivityHandler handler, String code);
	}

	private static final ScanHandlerManager INSTANCE = new ScanHandlerManager();

	private ScanResultHandler scanResultHandler;
	private H5ScanHandler h5ScanHandler = ScanResultDispatcher.getInstance();

	public static ScanHandlerManager getInstance() {
		return INSTANCE;
	}

	public ScanResultHandler getScanResultHandler() {
		return scanResultHandler;
	}

	public void setScanResultHandler(ScanResultHandler scanResultHandler) {
		this.scanResultHandler = scanResultHandler;
	}

	public H5ScanHandler getH5ScanHandler() {
		return h5ScanHandler;
	}
}
