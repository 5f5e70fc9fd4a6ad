/*
 * Answers a JS bridge call with the signed-in user's access token. The token is wrapped in a
 * Jmodel as data {"token": ...} and serialized to JSON for the response callback. The
 * activity-result and execute2 hooks do nothing.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.content.Intent;

import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 获取esntoken
 *
 */
public class AccessTokenHandler extends JsBridgeHandler {

    public AccessTokenHandler(WVJBWebViewClient.WVJBResponseCallback callback) {
        super(callback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void handle(WebBrowserFragment fragment, JSONObject data) {
        Jmodel jsondd = new Jmodel();
        Map<String, String> token = new HashMap<>();
        token.put("token", UserInfoManager.getInstance().getAccessToken());
        jsondd.setData(token);
        // Replies at once on the calling thread; the fragment and request JSON are not read.
        callback.callback(jsondd.toJson());

    }

    @Override
    public void execute2() {

    }

}
