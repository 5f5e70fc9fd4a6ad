/*
 * Parses the "parameters" string into AppData with Gson and starts MainActivity with it as the
 * "appData" extra. Nothing is sent back through the callback.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.content.Intent;

import com.selrivo.youpu.MainActivity;
import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;
import com.selrivo.youpu.vo.AppData;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.galnovex.chaoke.base.esn.util.GsonUtils;

import org.json.JSONObject;

/**
 * 打开应用
 */
public class OpenAppHandler extends JsBridgeHandler {
    public OpenAppHandler(WVJBWebViewClient.WVJBResponseCallback callback) {
        super(callback);
    }

    @Override
    public void handle(WebBrowserFragment host, JSONObject json) {
        String params = json.optString("parameters");
        // Whatever GsonUtils.toObject returns is put into the intent unchanged.
        AppData appData = GsonUtils.toObject(params, AppData.class);
        openMainActivity(host, appData);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

	@Override
	public void execute2(){}


    private void openMainActivity(WebBrowserFragment host, AppData appData) {
        // The intent takes its context from host.getActivity() and is started through the
        // fragment.
        Intent openMainActivityIntent = new Intent(host.getActivity(), MainActivity.class);
        openMainActivityIntent.putExtra("appData", appData);
        host.startActivity(openMainActivityIntent);
    }
}
