/*
 * Cordova plugin that gives the web layer string get and set access to three stores: the plugin's
 * Cordova preferences (window context), SharedPreferencesHelper (configuration) and the
 * YYMYApplication instance (application context). execute maps each action to one store and reads
 * key, and value for writes, from the first args object.
 */
package com.draveto.summer.plugin;

import com.draveto.summer.application.YYMYApplication;
import com.draveto.summer.util.SharedPreferencesHelper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 缓存存储
 */

public class YYStorage extends CordovaPlugin {
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Unknown actions return false; writes reply with an empty success after storing the
        // value.
        boolean result = true;
        if("getApplicationContext".equals(action)){
            callbackContext.success(getApplicationContext(args.getJSONObject(0)));
        }else if("writeApplicationContext".equals(action)){
            writeApplicationContext(args.getJSONObject(0));
            callbackContext.success();
        }else if("writeConfigure".equals(action)){
            writeConfigure(args.getJSONObject(0));
            callbackContext.success();
        }else if("getConfigure".equals(action)){
            callbackContext.success(getConfigure(args.getJSONObject(0)));
        }else if("writeWindowContext".equals(action)){
            writeWindowContext(args.getJSONObject(0));
            callbackContext.success();
        }else if("getWindowContext".equals(action)){
            callbackContext.success(getWindowContext(args.getJSONObject(0)));
        }else {
            result = false;
        }
        return result;
    }

    private String getWindowContext(JSONObject jsonObject){
        String key = jsonObject.optString("key");
        // Reads the value set by writeWindowContext on this plugin's Cordova preferences object; a
        // missing key gives an empty string.
        return preferences.getString(key,"");
    }


    private void writeWindowContext(JSONObject jsonObject){
        String key = jsonObject.optString("key");
        // optString turns a missing value into an empty string, so that is what gets stored.
        String value = jsonObject.optString("value");
        preferences.set(key,value);
    }

    private String getConfigure(JSONObject jsonObject){
        String key = jsonObject.optString("key");
        // The cast assumes the value under key is a String, which writeConfigure ensures for the
        // keys it writes; a missing key gives an empty string.
        String result = (String) SharedPreferencesHelper.getData(cordova.getActivity(),key,"");
        return result;
    }

    private void writeConfigure(JSONObject jsonObject){
        String key = jsonObject.optString("key");
        String value = jsonObject.optString("value");
        SharedPreferencesHelper.saveData(cordova.getActivity(),key,value);
    }

    private void writeApplicationContext(JSONObject jsonObject){
        String key = jsonObject.optString("key");
        String value = jsonObject.optString("value");
        // Stored on the object returned by YYMYApplication.getInstance, which
        // getApplicationContext reads back.
        YYMYApplication.getInstance().setValue(key,value);
    }

    private String getApplicationContext(JSONObject jsonObject){
        String key = jsonObject.optString("key");
        return YYMYApplication.getInstance().getValue(key);
    }

}
