/*
 * Opens a native page from a url supplied by the web page, through SummerAppManager. The handler's
 * callback is registered with the manager before anything else, so the manager holds it whichever
 * branch runs. An empty url gets an immediate error reply instead of opening anything.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.content.Intent;
import android.text.TextUtils;

import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;
import com.selrivo.youpu.cache2.SummerAppManager;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import org.json.JSONObject;

public class OpenNativeUrlHandler extends JsBridgeHandler {

    private WebBrowserFragment host;

    public OpenNativeUrlHandler(WVJBWebViewClient.WVJBResponseCallback callback) {
        super(callback);
    }

    @Override
    public void handle(WebBrowserFragment fragment, JSONObject data) {
        this.host = fragment;

        SummerAppManager.getInstance().setResponseCallback(callback);

        JSONObject parameters = data.optJSONObject("parameters");
        String url = parameters.optString("url");

        // A missing url becomes "" through optString. It is answered with error_code 4 and a
        // parameter-error description.
        if (TextUtils.isEmpty(url)) {
            Jmodel jmodel = new Jmodel();
            jmodel.setError_code(String.valueOf(4));
            jmodel.setError_description("参数错误");
            callback.callback(jmodel.toJson());
        } else {
            SummerAppManager.getInstance().openFromUri(url);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void execute2() {

    }

}
