/*
 * Volley request that expects a JSON object, built by JsonObjectCallback for GET and form POST
 * calls. The caller may pass a retry policy; otherwise one attempt with a 30-second timeout is
 * used. Headers come from RequestUtil and the body from the form params. Results and errors go
 * straight to the constructor's listeners, and errors are not logged here, because
 * JsonObjectCallback.onErrorResponse writes the log.
 */
package com.ralnebex.redpacketsdk.request;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ralnebex.redpacketsdk.utils.FileUtil;
import com.ralnebex.redpacketsdk.utils.RequestUtil;

import java.util.Map;

import org.json.JSONObject;

class JsonObjectRequest extends Request<JSONObject> {
    private Listener<JSONObject> listener;
    private Map<String, String> params;
    private ErrorListener errorListener;
    private String url;

    JsonObjectRequest(int method, String url, RetryPolicy retryPolicy, Map<String, String> params,
                      Listener<JSONObject> reponseListener, ErrorListener errorListener) {
        super(method, url, errorListener);
        if (retryPolicy != null) {
            this.setRetryPolicy(retryPolicy);
        } else {
            // 30000 ms timeout, 0 retries and a backoff of 1.0, used whenever retryPolicy is null,
            // as it is for both JsonObjectCallback callers.
            this.setRetryPolicy(
                    new DefaultRetryPolicy(30000,
                            0,
                            1.0F));
        }
        this.params = params;
        this.listener = reponseListener;
        this.errorListener = errorListener;
        this.url = url;
        FileUtil.getInstance().checkUpload(System.currentTimeMillis());

    }

    protected void deliverJsonObject(JSONObject response) {
        listener.onResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        errorListener.onErrorResponse(error);
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        deliverJsonObject(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return RequestUtil.getInstance().getRequestHeader();
    }

    @Override
    public Map<String, String> getParams() throws AuthFailureError {
        // Encoded as the form body for postForm; the GET path passes null, so no body is sent.
        return params;
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
            // A received body replaces the error with a plain VolleyError carrying that body as
            // its message, which ErrorHelper parses as JSON when it is wrapped in braces.
            volleyError = new VolleyError(new String(volleyError.networkResponse.data));
        }
        return volleyError;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> parsed;
        try {
            // Always decoded as UTF-8; invalid JSON or any other failure becomes a ParseError,
            // which is delivered through deliverError.
            String jsonString = new String(response.data, "UTF-8");
            parsed = Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            parsed = Response.error(new ParseError(e));
        }
        return parsed;
    }

}
