package com.galnovex.sns.im.http.utils.callback;

import com.galnovex.sns.im.http.Request;
import com.galnovex.sns.im.http.Response;

/**
 * Receives the body of an HTTP answer as text.
 */
public abstract class StringCallback {

    public abstract void onError(Request request, Throwable e);

    public abstract void onSuccess(String response);

    public String parseNetworkResponse(Response response) {
        return response == null ? null : response.getBody();
    }
}
