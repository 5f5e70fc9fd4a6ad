/*
 * Opens an app by the app_id the page passes, delegating to UnifyAppManager with the hosting
 * activity. No reply goes back through the callback.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.app.Activity;
import android.content.Intent;

import com.selrivo.youpu.app.UnifyAppManager;
import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class OpenAppHandler2 extends JsBridgeHandler {

    public OpenAppHandler2(WVJBWebViewClient.WVJBResponseCallback callback) {
        super(callback);
    }

    @Override
    public void handle(WebBrowserFragment fragment, JSONObject data) {
        JSONObject parameters = data.optJSONObject("parameters");
        String appId = parameters.optString("app_id");
        // The activity is wrapped in a WeakReference, so the manager's hold on it does not keep it
        // alive. The second argument is always an empty string and the last is null.
        UnifyAppManager.getInstance().openApp(appId, "", new WeakReference<Activity>(fragment.getActivity()),null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void execute2() {

    }
}
