/*
 * Opens the QR scanner in the configurable style, passing the page's callback name, title, message
 * and scan type as intent extras. It uses startActivity rather than startActivityForResult, so no
 * scan result returns through this handler's onActivityResult.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.content.Intent;

import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.galnovex.chaoke.zxing.CaptureActivity;
import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;

import org.json.JSONObject;

/**
 * 根据配置扫描二维码
 */
public class ScanStyleHandler extends JsBridgeHandler {
	
	public ScanStyleHandler(WVJBWebViewClient.WVJBResponseCallback callback) {
		super(callback);
	}

	@Override
	public void handle(final WebBrowserFragment host, JSONObject json) {
		// parameters must be present; missing strings go as empty strings and a missing type as 0.
		JSONObject jsonObject = json.optJSONObject("parameters");
		Intent intent = new Intent();
		intent.setClass(host.getActivity(), CaptureActivity.class);
		intent.putExtra("SCAN_STYLE", "scanQRCodeBasedConfigurable");
		intent.putExtra("callback", jsonObject.optString("callback"));
		intent.putExtra("title", jsonObject.optString("title"));
		intent.putExtra("message", jsonObject.optString("message"));
		intent.putExtra("scantype", jsonObject.optInt("type"));
		host.startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void execute2() {
	}
}
