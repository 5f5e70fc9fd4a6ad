/*
 * Closes the hosting activity when the page asks, handing the page's id and status back to the
 * previous screen as a RESULT_OK result.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.app.Activity;
import android.content.Intent;

import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;

import org.json.JSONObject;

public class FinishActivityHandler extends JsBridgeHandler {


    public FinishActivityHandler(WVJBWebViewClient.WVJBResponseCallback callback) {
        super(callback);
    }

    @Override
    public void handle(WebBrowserFragment fragment, JSONObject data) {
        JSONObject param = data.optJSONObject("parameters");

        Intent intent = new Intent();
        // A missing id or status becomes 0 through optInt, so the result always carries both
        // extras.
        int id = param.optInt("id");
        int status = param.optInt("status");
        intent.putExtra("id", id);
        intent.putExtra("status", status);

        // The result is set before finish() so that it is part of the activity's result when it
        // closes.
        fragment.getActivity().setResult(Activity.RESULT_OK, intent);
        fragment.getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void execute2() {

    }
}
