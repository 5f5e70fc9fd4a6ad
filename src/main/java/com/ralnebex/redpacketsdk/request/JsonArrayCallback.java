/*
 * Base for GET requests whose reply is a JSON array. get builds a JsonArrayRequest with this
 * object as both listeners and queues it on the RedPacket singleton. A received array goes
 * straight to the subclass's handleResponse with no business-code check, while a failure is turned
 * by ErrorHelper into a code and message for the RPValueCallback.
 */
package com.ralnebex.redpacketsdk.request;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.RedPacket;

import com.ralnebex.redpacketsdk.utils.Logger2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonArrayCallback<T> implements Response.ErrorListener,
        Response.Listener<JSONArray> {
    /**
     * Set through setCallback before get is called; while it is null, notifySuccess and
     * notifyError do nothing and results are dropped.
     */
    private RPValueCallback<T> callback;

    protected abstract void handleResponse(JSONArray response);

    private JsonArrayRequest createRequest(String url) {
        // Method 0 is Volley's GET, and params is null, so no form body is sent.
        return new JsonArrayRequest(0, url, null, this, this);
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
        RedPacket.getInstance().addToRequestQueue(createRequest(url), "");
    }

    protected void notifyError(String code, String message) {
        if (callback != null) {
            callback.onError(code, message);
        }
    }

    public void dispatchResponse(JSONArray response) {
        handleResponse(response);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // The error was already written to the log file in JsonArrayRequest.parseNetworkError, so
        // only the console log is added here.
        JSONObject error = ErrorHelper.toJson(volleyError);
        if (error != null) {
            Logger2.log("RPRequestHelper", error.toString());
            try {
                // Both keys are read strictly here. If either is missing, getString throws and the
                // error is passed on with whichever of the two is present.
                notifyError(error.getString("code"), error.getString("message"));
            } catch (JSONException e) {
                e.printStackTrace();
                notifyError(error.optString("code"), error.optString("message"));
            }
        }
    }

    @Override
    public void onResponse(JSONArray response) {
        dispatchResponse(response);
    }
}
