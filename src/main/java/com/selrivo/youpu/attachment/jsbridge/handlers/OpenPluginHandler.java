/*
 * Opens a plugin by the plugin_id the page passes, via UnifyAppManager with a weak reference to
 * the hosting activity. Nothing is sent back through the callback.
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

public class OpenPluginHandler extends JsBridgeHandler {

    public OpenPluginHandler(WVJBWebViewClient.WVJBResponseCallback callback) {
        super(callback);
    }

    @Override
    public void handle(WebBrowserFragment fragment, JSONObject data) {
        JSONObject parameters = data.optJSONObject("parameters");
        String pluginId = parameters.optString("plugin_id");
        // The second argument is 0 for every request.
        UnifyAppManager.getInstance().openPlugin(pluginId,0,new WeakReference<Activity>(fragment.getActivity()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void execute2() {

    }
}
