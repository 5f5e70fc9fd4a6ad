/*
 * Encrypts or decrypts each value of a JSON "data" object for a web page and answers through the
 * bridge callback. The action fixed at construction picks the direction in handle. Both paths
 * build a key-to-result map. They report it through sendResult, or report any exception through
 * sendError, as a Jmodel JSON string. Actions other than the two known ones get no reply at all.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.content.Intent;

import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.galnovex.chaoke.base.esn.util.AESUtil;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class CryptoHandler extends JsBridgeHandler {
    /**
     * Set once in the constructor. Only "encrypt" and "decrypt" lead to any work or reply.
     */
    private String action;
    public CryptoHandler(WVJBWebViewClient.WVJBResponseCallback callback, String action) {
        super(callback);
        this.action=action;
    }

    @Override
    public void handle(WebBrowserFragment fragment, JSONObject obj) {
        JSONObject p = obj.optJSONObject("parameters");
        if ("encrypt".equals(action))
            encryptData(p, fragment);
        else if ("decrypt".equals(action))
            decryptData(p, fragment);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void execute2() {

    }

    /**
     * Keys keep their names. Each non-empty value is replaced by its AES-decoded form, and empty
     * or null values map to "". One failing value aborts the whole loop, so the page gets an error
     * rather than a partial map. For example, {"a":"","b":X} yields {"a":"","b":decode(X)}.
     */
    private void decryptData(JSONObject obj, WebBrowserFragment fragment){
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            JSONObject data = obj.optJSONObject("data");
            Iterator<String> it = data.keys();
            while (it.hasNext()) {// 遍历JSONObject
                String key = it.next();
                String value = data.optString(key);
                if(!StringUtil.isEmptyOrNull(value))
                    params.put(key, AESUtil.aesDecode("YOUR_AES_KEY",value));
                else
                    params.put(key,"");
            }
            sendResult(params);
        }catch (Exception e){e.printStackTrace();sendError(e.getMessage());}
    }

    /**
     * Mirrors decryptData but calls AESUtil.aesEncode with the same key argument. Empty values
     * again map to "" rather than being encrypted.
     */
    private void encryptData(JSONObject obj, WebBrowserFragment fragment){
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            JSONObject data = obj.optJSONObject("data");
            Iterator<String> it = data.keys();
            while (it.hasNext()) {// 遍历JSONObject
                String key = it.next();
                String value = data.optString(key);
                if(!StringUtil.isEmptyOrNull(value))
                    params.put(key, AESUtil.aesEncode("YOUR_AES_KEY",value));
                else
                    params.put(key,"");
            }
            sendResult(params);
        }catch (Exception e){e.printStackTrace();sendError(e.getMessage());}
    }

    /**
     * Success envelope with error_code "0" and a fixed description. The data field holds the Gson
     * JSON text of the map, already serialized to a string, not the map object itself.
     */
    private void sendResult(Object result) {
        Jmodel jsonModel = new Jmodel();
        jsonModel.setError_code("0");
        jsonModel.setError_description("成功");
        jsonModel.setData(GsonUtils.toJson(result));
        callback.callback(jsonModel.toJson());
    }

    /**
     * Failure envelope with error_code "1". A null exception message becomes "", so the
     * description is never null.
     */
    private void sendError(String message) {
        Jmodel jsonModel = new Jmodel();
        jsonModel.setError_code("1");
        jsonModel.setError_description(message == null ? "" : message);
        callback.callback(jsonModel.toJson());
    }
}
