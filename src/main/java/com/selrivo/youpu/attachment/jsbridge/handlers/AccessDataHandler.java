/*
 * Stores or reads a string for the web page in shared preferences, chosen by the "type" parameter
 * of the bridge call. handle takes the "parameters" object and passes it to accessData. Each path
 * through accessData ends in exactly one callback carrying a Jmodel as JSON: error code "0" on
 * success, "4" when the key or value is missing, and "1" when a read finds nothing. Every key is
 * prefixed with "accessData_", so page values sit apart from other preferences.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.content.Intent;

import com.selrivo.youpu.R;
import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 访问数据
 */
public class AccessDataHandler extends JsBridgeHandler {
    public AccessDataHandler(WVJBWebViewClient.WVJBResponseCallback callback) {
        super(callback);
    }

    @Override
    public void handle(WebBrowserFragment host, JSONObject json) {
        JSONObject parameters = json.optJSONObject("parameters");
        accessData(host, parameters);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
	public void execute2(){}

    /**
     * 访问缓存数据
     */
    private void accessData(WebBrowserFragment host , JSONObject parameters) {
        // Type 0 means write, and any other value, such as 1 or -1, means read. A missing "type"
        // defaults to 0, so a call without it is treated as a write.
        int type = parameters.optInt("type", 0);
        String key = parameters.optString("key", "");
        Jmodel model = new Jmodel() ;
        if(type==0) {
            String value = parameters.optString("data", "");
            // An empty value is rejected, so a write never stores "". This keeps it consistent
            // with the read side, which treats "" as absent.
            if (StringUtil.isEmptyOrNull(key) || StringUtil.isEmptyOrNull(value)) {
                model.setError_code(String.valueOf(4)) ;
                model.setError_description("参数错误");
                callback.callback(model.toJson());
                return;
            }
            // Key "token" is stored as "accessData_token". The read branch builds the same name,
            // so both branches must keep the same prefix.
            String _key = "accessData_" + key;
            SharedPreferencesUtil.saveString(host.getActivity(), _key, value);
            model.setError_code("0");
        }
        else{
            if (StringUtil.isEmptyOrNull(key)) {
                model.setError_code(String.valueOf(4)) ;
                model.setError_description("参数错误");
                callback.callback(model.toJson());
                return;
            }
            String _key = "accessData_" + key ;
            // The default "" marks a missing entry, and the check below then answers with code
            // "1".
            String value = SharedPreferencesUtil.getString(host.getActivity(), _key, "");
            if(StringUtil.isEmptyOrNull(value)){
                model.setError_code("1");
                model.setError_description(host.getResources().getString(R.string.not_data));
                callback.callback(model.toJson());
                return;
            }
            model.setError_code("0");
            // The value is wrapped as {"data": value} and set as a string, so the page gets the
            // data as JSON text inside the model.
            JSONObject del = new JSONObject();
            try {
                del.put("data", value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            model.setData(del.toString());
        }
        callback.callback(model.toJson());

    }

}
