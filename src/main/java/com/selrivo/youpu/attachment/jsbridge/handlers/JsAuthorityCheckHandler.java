/*
 * Checks which JS bridge APIs the page may use. handle copies the page's signature fields, plus
 * the url given at construction, into a request and starts an async JS_AUTHORITY_CHECK call with
 * itself as listener. onPostExecute parses the reply and stores the usable API names in shared
 * preferences under "jsapipermission". It then tells the page the outcome through the callback, as
 * a Jmodel JSON with error_code 0 or 1. The fragment is kept in host so the reply can reach its
 * activity, so handle must run before the reply arrives.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsAuthorityCheckHandler extends JsBridgeHandler implements MAsyncTask.OnTaskListener {

    /**
     * Set by handle and read in onPostExecute, which needs the activity to save the permission
     * set.
     */
    private WebBrowserFragment host;

    public JsAuthorityCheckHandler(String url, WVJBWebViewClient.WVJBResponseCallback callback) {
        super(callback);
        this.url = url;
    }

    /**
     * Page url sent as the url request parameter; it is fixed for the life of this handler.
     */
    private String url;

    @Override
    public void handle(WebBrowserFragment fragment, JSONObject data) {
        host = fragment;
        JSONObject parameters = data.optJSONObject("parameters");
        String corpId = parameters.optString("corpId");
        String nonceStr = parameters.optString("nonceStr");
        String signature = parameters.optString("jssdkSignature");
        long timeStamp = parameters.optLong("timeStamp");
        int agentId = parameters.optInt("agentId");
        JSONArray jsApiList = parameters.optJSONArray("jsApiList");

        try {
            Map<String, String> params = new HashMap<>();
            //请求网页授权需要的参数
            params.put("corpId", corpId);
            params.put("nonceStr", nonceStr);
            // Numbers are sent as decimal strings, so a missing timeStamp or agentId is sent as
            // "0".
            params.put("timeStamp", timeStamp + "");
            params.put("jssdkSignature", signature);
            params.put("agentId", agentId + "");
            params.put("url", url);
            // The API list is sent as its JSON text form.
            params.put("jsApiList", jsApiList.toString());
            MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.APP, ESNConstants.RequestInterface.JS_AUTHORITY_CHECK, params, this);
        } catch (Exception e) {
            e.printStackTrace();
            sendFailure("失败");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void execute2() {

    }

    /**
     * Replies with error_code 0 and a success description; the data argument is not put into the
     * reply.
     */
    private void sendSuccess(Object data) {
        Jmodel jmodel = new Jmodel();
        jmodel.setError_code("0");
        jmodel.setError_description("成功");
        callback.callback(jmodel.toJson());
    }

    private void sendFailure(String description) {
        Jmodel jmodel = new Jmodel();
        jmodel.setError_code("1");
        jmodel.setError_description(description);
        callback.callback(jmodel.toJson());
    }

    @Override
    public void onPreExecute(MAsyncTask.TaskMessage message, ESNConstants.RequestInterface requestInterface) {

    }

    @Override
    public void onPostExecute(MAsyncTask.TaskMessage message, ESNConstants.RequestInterface requestInterface, String content) {
        FragmentActivity activity = host.getActivity();
        // When the activity is gone, the reply is dropped and the page gets no callback at all.
        if (activity != null) {
            try {
                JSONObject contentJson = new JSONObject(content);
                // A reply with no error_code counts as a failure, because the default passed here
                // is 1.
                if (contentJson.optInt("error_code", 1) == 0) {
                    JSONObject dataObj = contentJson.optJSONObject("data");
                    if (requestInterface == ESNConstants.RequestInterface.JS_AUTHORITY_CHECK) {
                        //可用接口
                        JSONArray usable = dataObj.optJSONArray("usable");
                        JSONArray unusable = dataObj.optJSONArray("unusable");
                        Set<String> jsPermission = new HashSet<>();
                        for (int i = 0; i < usable.length(); i++) {
                            jsPermission.add(usable.optString(i));
                        }

                        // An empty usable list leaves the stored permissions as they were.
                        // Otherwise the stored set ends up holding exactly the names just
                        // received.
                        if (!jsPermission.isEmpty()) {
                            //保存到本地
                            SharedPreferencesUtil.saveSet(activity, "jsapipermission", new HashSet<String>());
                            SharedPreferencesUtil.saveSet(activity, "jsapipermission", jsPermission);
                        }

                        sendSuccess(null);
                    }
                } else {
                    sendFailure("失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
                sendFailure("失败");
            }
        }
    }

}
