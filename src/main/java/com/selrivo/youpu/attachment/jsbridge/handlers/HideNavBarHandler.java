/*
 * Hides the host fragment's navigation bar when the page asks for it. It records the hidden state
 * in the static WebBrowserFragment.navMenuHidden flag, which NavBarHandler sets back to false when
 * it shows the bar. Nothing is sent back through the callback.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.content.Intent;
import android.view.View;

import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;

import org.json.JSONObject;

/**
 * 隐藏NavBar
 */
public class HideNavBarHandler extends JsBridgeHandler {
    public HideNavBarHandler(WVJBWebViewClient.WVJBResponseCallback callback) {
        super(callback);
    }

    @Override
    public void handle(WebBrowserFragment host, JSONObject json) {
        // When the host has no nav bar, neither the bar nor the flag is changed.
        if (host.getNavBar() != null) {
            host.getNavBar().setVisibility(View.GONE);
            WebBrowserFragment.navMenuHidden = true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

	@Override
	public void execute2(){}
}
