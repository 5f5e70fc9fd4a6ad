/*
 * Volley request that expects a JSON array, used by JsonArrayCallback. Each instance gets a
 * 30-second timeout with no retries, headers from RequestUtil and the caller's form params.
 * Results and failures go straight to the listeners given to the constructor, and every network
 * error is first written to the error log file.
 */
package com.ralnebex.redpacketsdk.request;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ralnebex.redpacketsdk.bean.ErrorLogBean;
import com.ralnebex.redpacketsdk.utils.FileUtil;
import com.ralnebex.redpacketsdk.utils.RequestUtil;

import java.util.Map;

import org.json.JSONArray;

class JsonArrayRequest extends Request<JSONArray> {

    private Listener<JSONArray> listener;
    private Map<String, String> params;
    private Response.ErrorListener errorListener;
    private String url;

    JsonArrayRequest(int method, String url, Map<String, String> params,
                            Listener<JSONArray> reponseListener, Response.ErrorListener errorListener) {

        super(method, url, errorListener);
        // 30000 ms timeout, 0 retries and a backoff multiplier of 1.0 give one attempt only, so a
        // slow server produces a TimeoutError after 30 seconds.
        this.setRetryPolicy(
                new DefaultRetryPolicy(30000,
                        0,
                        1.0F));
        this.params = params;
        this.listener = reponseListener;
        this.errorListener = errorListener;
        this.url = url;
        // Runs on every construction and passes the current time to FileUtil.checkUpload.
        FileUtil.getInstance().checkUpload(System.currentTimeMillis());
    }

    protected void deliverJsonArray(JSONArray response) {
        listener.onResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        errorListener.onErrorResponse(error);
    }

    @Override
    protected void deliverResponse(JSONArray response) {
        deliverJsonArray(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return RequestUtil.getInstance().getRequestHeader();
    }

    @Override
    public Map<String, String> getParams() throws AuthFailureError {
        // Volley encodes this map as the form body; null, which JsonArrayCallback passes, means no
        // body.
        return params;
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
            // The typed error is replaced by a plain VolleyError whose message is the body,
            // decoded with the platform default charset, so ErrorHelper handles it by content
            // rather than by type.
            volleyError = new VolleyError(new String(volleyError.networkResponse.data));
        }
        // The record holds the URL, the current time in milliseconds, the message (possibly
        // replaced above) and the request id from RequestUtil.
        ErrorLogBean errBean = FileUtil.getInstance()
                .createObject("rp.error.be", this.url,
                String.valueOf(System.currentTimeMillis()), volleyError.getMessage(),
                        RequestUtil.getInstance().getRequestId());

        FileUtil.getInstance().writeObjectToFile(errBean);
        return volleyError;
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        Response<JSONArray> parsed;
        try {
            // Decoded as UTF-8 whatever the headers say; any failure, including text that is not a
            // JSON array, becomes a ParseError.
            String jsonString = new String(response.data, "UTF-8");
            parsed = Response.success(new JSONArray(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            parsed = Response.error(new ParseError(e));
        }
        return parsed;

    }
}
