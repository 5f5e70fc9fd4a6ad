/*
 * Opens a url from the page in a new in-app browser activity. It passes along the page's
 * orientation setting and the current left-navigation mode, and sends no reply through the
 * callback.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.content.Intent;
import android.text.TextUtils;

import com.selrivo.youpu.attachment.WebBrowserActivity;
import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;

import org.json.JSONObject;

public class WebBrowserHandler extends JsBridgeHandler {
    public WebBrowserHandler(WVJBWebViewClient.WVJBResponseCallback callback) {
        super(callback);
    }

    @Override
    public void handle(WebBrowserFragment fragment, JSONObject data) {
        JSONObject parameters = data.optJSONObject("parameters");
        String orientation = parameters.optString("orientation");
        // An empty or missing orientation defaults to "0". The value is passed on as a string
        // under supportHorizontal.
        if (TextUtils.isEmpty(orientation)) {
            orientation = "0";
        }

        String url = parameters.optString("url");

        Intent intent = new Intent(fragment.getActivity(), WebBrowserActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("supportHorizontal", orientation);
        // navLeftMode is read from a static field, so the new browser gets whatever mode that
        // field holds at this moment.
        intent.putExtra("nav_left_mode", WebBrowserFragment.navLeftMode);
        // The activity is started with request code 0x0102; this handler's onActivityResult does
        // nothing with the result.
        fragment.startActivityForResult(intent, 0x0102);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void execute2() {

    }
}
