/*
 * Waits for the device to be shaken and then tells the web page. handle creates a ShakeDetector on
 * the host's activity and registers a listener that sends an empty Jmodel as JSON on each shake.
 * execute2 unregisters the detector and clears the field, and it is the call that ends listening.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.content.Intent;

import com.selrivo.youpu.app.checking.util.ShakeDetector;
import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import org.json.JSONObject;

public class CheckingHandler extends JsBridgeHandler {

    private ShakeDetector checker;

    public CheckingHandler(WVJBWebViewClient.WVJBResponseCallback callback) {
        super(callback);
    }

    @Override
    public void handle(final WebBrowserFragment fragment, JSONObject message) {
        // Each handle call stores a new detector here. execute2 only unregisters the detector held
        // in this field, which is the one made by the latest call.
        checker = new ShakeDetector(fragment.getActivity());
        checker.setOnShakeListener(new ShakeDetector.OnShakeListener() {
            @Override
            public void onShake() {
                final Jmodel result = new Jmodel();
                callback.callback(GsonUtils.toJson(result));
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void execute2() {
        if (checker != null) {
            checker.unregister();
            checker = null;
        }
    }
}
