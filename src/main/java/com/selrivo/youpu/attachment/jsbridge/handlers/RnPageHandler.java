/*
 * Opens a React Native page described by a url from the web page. handle registers the callback
 * with SummerAppManager and answers an empty or missing url with an error reply. Otherwise it
 * calls openRnPage, which takes bundleName, moduleName and appid from the url's query and packs
 * every other query parameter into an extendInfo JSON string for RnActivity.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;
import com.selrivo.youpu.cache2.SummerAppManager;
import com.selrivo.youpu.rn.RnActivity;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import java.util.Set;

import org.json.JSONObject;

/**
 * description: 打开 react-native 界面
 */
public class RnPageHandler extends JsBridgeHandler {
    /**
     * Set in handle and used by openRnPage for the Context, so handle must run before openRnPage
     * is called directly.
     */
    private WebBrowserFragment host;

    public RnPageHandler(WVJBWebViewClient.WVJBResponseCallback callback) {
        super(callback);
    }

    @Override
    public void handle(WebBrowserFragment fragment, JSONObject data) {
        host = fragment;

        SummerAppManager.getInstance().setResponseCallback(callback);

        JSONObject parameters = data.optJSONObject("parameters");
        // A missing parameters object is treated like an empty url and leads to error_code 4.
        String url = parameters == null ? "" : parameters.optString("url");


        if (TextUtils.isEmpty(url)) {
            Jmodel jmodel = new Jmodel();
            jmodel.setError_code(String.valueOf(4));
            jmodel.setError_description("参数错误");
            callback.callback(jmodel.toJson());
        } else {
            openRnPage(url);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void execute2() {

    }

    public void openRnPage(String url) {
        Uri source = Uri.parse(url);
        String bundleName = "";
        String moduleName = "";
        String appid = "";
        Bundle bundle = new Bundle();
        try {
            // For example, ?bundleName=b&moduleName=m&appid=7&x=1 gives bundleName b, moduleName
            // m, appid 7 and extendInfo {"x":"1"}.
            Set<String> nameSet = source.getQueryParameterNames();
            // 其余参数作为 extendInfo 传递
            JSONObject extendInfo = new JSONObject();
            for (String name : nameSet) {
                // For a repeated name, getQueryParameter gives only the first value.
                String value = source.getQueryParameter(name);
                if (name.equals("bundleName")) {
                    bundleName = value;
                } else if (name.equals("moduleName")) {
                    moduleName = value;
                } else if (name.equals("appid")) {
                    appid = value;
                } else {
                    extendInfo.put(name, value);
                }
            }
            bundle.putString("extendInfo", extendInfo.toString());
            bundle.putString("appid", appid);
        } catch (Exception ignore) {
        }
        RnActivity.launch(host.getContext(), bundleName, moduleName, bundle);
    }

}
