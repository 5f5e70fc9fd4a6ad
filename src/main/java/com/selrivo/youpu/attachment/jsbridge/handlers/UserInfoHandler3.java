/*
 * Answers the web page with the session's access token, version code, qz id and user id, wrapped
 * in a Jmodel with error code "0" and a success description.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.content.Intent;

import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserInfoHandler3 extends JsBridgeHandler {

    public UserInfoHandler3(WVJBWebViewClient.WVJBResponseCallback callback) {
        super(callback);
    }

    @Override
    public void handle(WebBrowserFragment host, JSONObject message) {
        Jmodel jmodel = new Jmodel();
        Map data = new HashMap();
        // The ids are made into strings, so the page receives "123" rather than 123. If any step
        // throws, a reply is still sent. Error code "0", already set, stays, and only the
        // description changes to a failure text.
        try {
            jmodel.setError_description("成功");
            jmodel.setError_code("0");
            data.put("access_token", UserInfoManager.getInstance().getAccessToken());
            data.put("vercode", ESNConstants.VERCODE);
            data.put("qz_id", "" + UserInfoManager.getInstance().getQzId());
            data.put("muid", "" + UserInfoManager.getInstance().getMuserId());
            jmodel.setData(data);
            callback.callback(jmodel.toJson());
        } catch (Exception e) {
            e.printStackTrace();
            jmodel.setError_description("未能获取到相关信息");
            callback.callback(jmodel.toJson());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void execute2() {

    }
}
