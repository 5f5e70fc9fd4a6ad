/*
 * Opens AppMarketActivity from the host fragment whenever the page calls this bridge action. The
 * request parameters are ignored and no reply goes through the callback.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.content.Intent;

import com.selrivo.youpu.app.AppMarketActivity;
import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;

import org.json.JSONObject;

/**
 * 打开应用中心
 */
public class OpenAppMarketHandler extends JsBridgeHandler {
    public OpenAppMarketHandler(WVJBWebViewClient.WVJBResponseCallback callback) {
        super(callback);
    }

    @Override
    public void handle(WebBrowserFragment host, JSONObject json) {
        // It is started without a request code, so this handler's onActivityResult never receives
        // anything for it.
        host.startActivity(new Intent(host.getActivity(), AppMarketActivity.class));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

	@Override
	public void execute2(){}
}
