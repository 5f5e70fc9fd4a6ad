/*
 * Requests a code from the app's data layer and passes it to the web page through the bridge
 * callback as JSON. handle starts the asynchronous fetch. Its completion listener parses the
 * response into a Jmodel whose data is a string map. On error code "0" it passes the map's "code"
 * entry to sendAuthCode; otherwise it logs what it can and passes an empty string. sendAuthCode
 * builds every reply and marks an empty code with error code "-1000".
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.selrivo.youpu.app.AppDataManager;
import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AuthCodeHandler extends JsBridgeHandler {

    public AuthCodeHandler(WVJBWebViewClient.WVJBResponseCallback callback) {
        super(callback);
    }

    @Override
    public void handle(final WebBrowserFragment host, JSONObject message) {
        // The reply is sent from onPostExecute rather than from handle, so the page gets its
        // answer only after the fetch finishes. onPreExecute does nothing.
        AppDataManager.getInstance().fetchQrCode(new MAsyncTask.OnTaskListener() {
            @Override
            public void onPreExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface) {
            }

            @Override
            public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface, String resultBuff) {
                Type mapType = new TypeToken<Map<String, String>>() {}.getType();
                Jmodel jmodel = null;
                // A parse failure leaves jmodel null, which falls into the empty-code branch
                // below, so the page still gets a reply.
                try {
                    jmodel = GsonUtils.getJmodel(resultBuff, mapType);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                if (jmodel != null && "0".equals(jmodel.getError_code())) {
                    Map map = (Map) jmodel.getData();
                    String code = (String) map.get("code");
                    sendAuthCode(code);
                } else {
                    if (jmodel != null) {
                        MLog.e("AuthCodeHandler", "get code error error_code: " + jmodel.getError_code() + " error_des: " + jmodel.getError_description());
                    }
                    sendAuthCode("");
                }

            }
        });

    }

    /**
     * Example: for "abc" the reply carries data {"code":"abc"} and no error code is set here. For
     * null or "" it carries error code "-1000" and a "code" entry holding that same value.
     */
    public void sendAuthCode(String authCode) {
        Jmodel jmodel = new Jmodel();
        if (TextUtils.isEmpty(authCode)) {
            jmodel.setError_code("-1000");
        }

        Map<String, String> data = new HashMap<>();
        data.put("code", authCode);
        jmodel.setData(data);
        if (callback != null)
            callback.callback(GsonUtils.toJson(jmodel));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void execute2() {

    }
}
