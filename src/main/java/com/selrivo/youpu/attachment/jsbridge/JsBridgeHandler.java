/*
 * Base for bridge handlers: each keeps the page's response callback and does its work in handle.
 * Subclasses may override isAsync, isBlocking and onPause, whose defaults are false, false and
 * doing nothing.
 */
package com.selrivo.youpu.attachment.jsbridge;

import android.content.Intent;

import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;

import org.json.JSONObject;

public abstract class JsBridgeHandler {
    protected WVJBWebViewClient.WVJBResponseCallback callback;
    public JsBridgeHandler(WVJBWebViewClient.WVJBResponseCallback responseCallback){
        callback = responseCallback;
    }

    public abstract void handle(WebBrowserFragment webView, JSONObject jsonObject);

    protected boolean isAsync(){
        return false;
    }

    /**
     * Invoked by the dispatcher's destroy, just before the callback is detached.
     */
    public abstract void execute2();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public void onPause(){

    }

    public boolean isBlocking(){
        return false;
    }
}
