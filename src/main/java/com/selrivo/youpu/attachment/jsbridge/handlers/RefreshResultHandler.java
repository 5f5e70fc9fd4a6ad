/*
 * Sets the hosting activity's result to RESULT_OK, carrying a refresh method name and data from
 * the page. The activity is not finished here, so the previous screen receives these values once
 * this screen closes.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.app.Activity;
import android.content.Intent;

import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.galnovex.chaoke.base.esn.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RefreshResultHandler extends JsBridgeHandler {


    public RefreshResultHandler(WVJBWebViewClient.WVJBResponseCallback callback) {
        super(callback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * parameters: refreshMethod 与 data，作为结果回传给上一个界面
     */
    @Override
    public void handle(WebBrowserFragment fragment, JSONObject data) {
        JSONObject jsonObject = data.optJSONObject("parameters");
        try {
            // getString throws when refreshMethod is missing, and an empty value skips the block.
            // Either way no result is set and any earlier result stays.
            if (StringUtil.isNotEmptyOrNull(jsonObject.getString("refreshMethod"))) {
                Intent intent = new Intent();
                intent.putExtra("refreshMethod", jsonObject.getString("refreshMethod"));
                // data must also be present, since getString throws before setResult runs. Its
                // value is passed as text under the refreshData key.
                intent.putExtra("refreshData", jsonObject.getString("data"));
                fragment.getActivity().setResult(Activity.RESULT_OK, intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void execute2() {

    }
}
