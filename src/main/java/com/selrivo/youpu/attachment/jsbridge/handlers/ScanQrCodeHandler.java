/*
 * Opens the QR scanner screen with the scan type the page asked for, under request code 35. The
 * page's callback name goes into a static field on WebBrowserFragment, not into this handler, and
 * this handler's onActivityResult does nothing with the scan result.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.content.Intent;

import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.galnovex.chaoke.zxing.CaptureActivity;
import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;

import org.json.JSONObject;

/**
 * 扫描二维码
 * 
 */
public class ScanQrCodeHandler extends JsBridgeHandler {
	
	public ScanQrCodeHandler(WVJBWebViewClient.WVJBResponseCallback callback) {
		super(callback);
	}

	@Override
	public void handle(final WebBrowserFragment host, JSONObject json) {
		JSONObject jsonObject = json.optJSONObject("parameters");
		Intent intent = new Intent();
		intent.setClass(host.getActivity(), CaptureActivity.class);
		int aType=jsonObject.optInt("type");
		// Static, so a later scan request overwrites the stored name.
		WebBrowserFragment.qrCallbackFunction=jsonObject.optString("callback");
		intent.putExtra("scan", 35);
		intent.putExtra("scantype",aType);
		host.startActivityForResult(intent,35);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	public void execute2() {
	}
}
