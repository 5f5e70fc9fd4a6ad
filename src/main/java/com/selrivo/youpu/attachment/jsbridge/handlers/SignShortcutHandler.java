/*
 * Creates a home-screen shortcut to SignMainActivity when the handler's action is
 * "generateSignShortcut". The action is fixed at construction. Other actions and a detached
 * fragment do nothing, and no reply is ever sent to the page.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.selrivo.youpu.R;
import com.selrivo.youpu.app.checking.SignMainActivity;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.galnovex.chaoke.base.esn.util.WindowScreenUtils;
import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;

import org.json.JSONObject;

public class SignShortcutHandler extends JsBridgeHandler {

    private String action;

    public SignShortcutHandler(WVJBWebViewClient.WVJBResponseCallback callback, String action) {
        super(callback);
        this.action = action;
    }

    @Override
    public void handle(WebBrowserFragment fragment, JSONObject obj) {
        FragmentActivity activity = fragment.getActivity();
        // getActivity returns null when the fragment is not attached. Returning early keeps the
        // shortcut call from getting a null context.
        if (activity == null) {
            return;
        }
        if ("generateSignShortcut".equals(action)) {
            WindowScreenUtils.createShortCut(activity, R.drawable.public_account_icon,
                    "签到2.0", activity, SignMainActivity.class);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void execute2() {

    }
}
