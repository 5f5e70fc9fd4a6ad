/*
 * Turns a Volley failure into a JSON object with "code" and "message" keys, which both request
 * callbacks read when reporting errors. The checks run in order: timeout, then server or auth
 * failure, then network failure, then everything else, so an error matching several branches takes
 * the first. Codes -100 to -103 are set locally, while a server or auth error that has a response
 * carries the HTTP status as an integer code. A JSONException is printed and the object built so
 * far is returned, so the result is never null.
 */
package com.ralnebex.redpacketsdk.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import com.ralnebex.redpacketsdk.utils.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

class ErrorHelper {

    public static JSONObject toJson(VolleyError error) {
        JSONObject json = new JSONObject();
        try {
            if (error instanceof TimeoutError) {
                json.put("code", "-100");
                json.put("message", "服务器太忙或请求超时");
            } else if (isServerOrAuthError(error)) {
                json = buildServerErrorJson(error);
            } else if (isNetworkError(error)) {
                json.put("code", "-101");
                json.put("message", "未连接到网络，请稍后重试");
            } else {
                Logger2.log("RPErrorHelper", error.getMessage());
                // 错误信息本身是JSON时直接解析
                if(error.getMessage().startsWith("{") && error.getMessage().endsWith("}")){
                    // If parsing throws, json keeps the empty object created above, and that empty
                    // object is returned.
                    json = new JSONObject(error.getMessage());
                }else {
                    json.put("code", "-103");
                    json.put("message", "好像哪里出了点问题，请稍后再试。");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private static boolean isNetworkError(VolleyError error) {
        return error instanceof NetworkError;
    }

    private static boolean isServerOrAuthError(VolleyError error) {
        return error instanceof ServerError || error instanceof AuthFailureError;
    }

    private static JSONObject buildServerErrorJson(VolleyError error) {
        JSONObject json = new JSONObject();
        try {
            NetworkResponse response = error.networkResponse;
            if (response != null) {
                json.put("code", response.statusCode);
                json.put("message", error.getMessage());
            } else {
                json.put("code", "-102");
                json.put("message", "连接服务器失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

}
