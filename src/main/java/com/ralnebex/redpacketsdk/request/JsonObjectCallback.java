/*
 * Base for requests that expect a JSON object. get, post, postJson and postForm each build a
 * request with this object as both listeners, record its URL and queue it on the RedPacket
 * singleton. A reply counts as a success only when its "code" is "0000", and only then does the
 * subclass's handleResponse run. Any other reply, and any Volley failure that ErrorHelper turns
 * into a code and message, goes to the RPValueCallback's onError. Failures with codes -1 and -2
 * also clear the stored token, and every failure is written to the error log file.
 */
package com.ralnebex.redpacketsdk.request;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.RedPacket;
import com.ralnebex.redpacketsdk.bean.ErrorLogBean;
import com.ralnebex.redpacketsdk.utils.FileUtil;
import com.ralnebex.redpacketsdk.utils.Logger2;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;
import com.ralnebex.redpacketsdk.utils.RequestUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * 处理请求和响应结果
 * @param <T> 返回值中，可以用什么类型表示
 */
public abstract class JsonObjectCallback<T> implements Response.ErrorListener,
        Response.Listener<JSONObject> {

    private RPValueCallback<T> callback;

    /**
     * Set by every create method and read only in onErrorResponse for the log, so it holds the URL
     * of the most recently built request.
     */
    private String url;

    protected abstract void handleResponse(JSONObject result);

    private com.android.volley.toolbox.JsonObjectRequest createJsonRequest(String url, JSONObject params) {
        this.url = url;
        // Method 1 is POST. This is Volley's own JsonObjectRequest, not this package's class, so
        // the 30-second no-retry policy, FileUtil.checkUpload and the rewrite of the body into the
        // error message do not apply; only the headers are overridden.
        return new com.android.volley.toolbox.JsonObjectRequest(1, url, params, this, this) {
            @Override
            public Map<String, String> getHeaders() {
                return RequestUtil.getInstance().getRequestHeader();
            }

        };
    }

    private JsonObjectRequest createGetRequest(String url) {
        this.url = url;
        // A null retry policy selects the 30-second no-retry default in JsonObjectRequest; this is
        // a GET with no form params.
        return new JsonObjectRequest(0, url, null,
                null, this, this);
    }

    private JsonObjectRequest createFormRequest(String url, Map<String, String> params) {
        this.url = url;
        return new JsonObjectRequest(1, url, null,
                params, this, this);
    }

    private com.android.volley.toolbox.JsonObjectRequest createStringRequest(String url, String body) {
        this.url = url;
        // Same Volley class and header override as createJsonRequest, but the body is given as a
        // ready-made string.
        return new com.android.volley.toolbox.JsonObjectRequest(1, url, body, this, this) {
            @Override
            public Map<String, String> getHeaders() {
                return RequestUtil.getInstance().getRequestHeader();
            }

        };
    }

    public void setCallback(RPValueCallback<T> callback) {
        this.callback = callback;
    }

    protected void notifySuccess(T data) {
        if (callback != null) {
            callback.onSuccess(data);
        }
    }

    public void get(String url) {
        RedPacket.getInstance().addToRequestQueue(createGetRequest(url), "");
    }

    public void post(String url, String body) {
        RedPacket.getInstance().addToRequestQueue(createStringRequest(url, body), "");
    }

    public void postForm(String url, Map<String, String> body) {
        RedPacket.getInstance().addToRequestQueue(createFormRequest(url, body), "");
    }

    public void postJson(String url, JSONObject body) {
        RedPacket.getInstance().addToRequestQueue(createJsonRequest(url, body), "");
    }

    protected void notifyError(String code, String message) {
        if (callback != null) {
            callback.onError(code, message);
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        dispatchResponse(response);
    }

    public void dispatchResponse(JSONObject response) {
        if (response != null) {
            String code = response.optString("code");
            // A missing "code" gives an empty string, which fails the "0000" test and is reported
            // as an error with code "".
            String message = response.optString("message", "fallback message");
            if (code.equals("0000")) {// 实际业务成功
                handleResponse(response);
            } else {
                Logger2.log("RequestHelper", response.toString());
                notifyError(code, message);
            }
        } else {
            notifyError("Error", "好像哪里出了点问题，请稍后再试!");
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        JSONObject error = ErrorHelper.toJson(volleyError);
        if (error != null) {
            Logger2.log("RPRequestHelper", "onErrorResponse :" + error.toString());
            // These defaults cover an empty object from ErrorHelper; for example, a brace-wrapped
            // message that fails to parse yields code -103 with the generic message.
            String code = error.optString("code", "-103");
            String message = error.optString("message",
                    "好像哪里出了点问题，请稍后再试。");
            // Example: a server body {"code":"-1","message":"x"} reaches this point with code
            // "-1", so the token is emptied and onError receives ("-1", "").
            if (code.equals("-1")
                    || code.equals("-2")) {
                //清空token
                RPPreferenceManager.getInstance().setRPToken("");
                message= "";
            }
            notifyError(code, message);
            // Written after the callback has run, using the message as it may have been blanked
            // above.
            ErrorLogBean errBean = FileUtil.getInstance()
                    .createObject("rp.error.be", this.url,
                    String.valueOf(System.currentTimeMillis()), message,RequestUtil.getInstance().getRequestId());
            FileUtil.getInstance().writeObjectToFile(errBean);
        }
    }
}
