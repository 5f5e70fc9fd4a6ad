/*
 * Opens the live-stream settings screen for the page. The request data is ignored and nothing is
 * sent back through the callback.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.content.Intent;

import com.live.LiveSettingActivity;
import com.selrivo.youpu.YouPuApplication;
import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;

import org.json.JSONObject;

public class LiveSettingHandler extends JsBridgeHandler {

    public LiveSettingHandler(WVJBWebViewClient.WVJBResponseCallback callback) {
        super(callback);
    }

    @Override
    public void handle(final WebBrowserFragment fragment, JSONObject data) {
        // Posting to the main handler moves startActivity onto the main thread, whatever thread
        // handle is called on.
        YouPuApplication.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(fragment.getActivity(), LiveSettingActivity.class);
                fragment.startActivity(intent);
            }
        });

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void execute2() {

    }
}
